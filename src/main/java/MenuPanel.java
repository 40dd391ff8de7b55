/**
 * Builds four panels in root, each with one controller: 0 header (DialogScreen), 1 footer
 * (BorderPanel), 2 border (BorderDrawer) and 3 preview (PreviewPanel). Header and footer are
 * hidden when their flags are false, and layoutPanels sizes all four from root's size on
 * construction and on every tick. onTick forwards to all four controllers, and clear resets and
 * detaches each.
 */
public final class MenuPanel extends Subscriber {
   public MenuPanel(WidgetGroup root, boolean hasHeader, boolean hasFooter) {
      this.root = root;
      this.hasHeader = hasHeader;
      this.hasFooter = hasFooter;
      this.panels = new WidgetGroup[4];
      this.controllers = new BaseSprite[4];
      WidgetGroup[] panels = this.panels;
      BaseSprite[] controllers = this.controllers;
      WidgetGroup header = new WidgetGroup();
      header.setVisible(hasHeader);
      panels[0] = header;
      WidgetGroup footer = new WidgetGroup();
      footer.setVisible(hasFooter);
      panels[1] = footer;
      WidgetGroup preview = new WidgetGroup();
      panels[3] = preview;
      WidgetGroup border = new WidgetGroup();
      panels[2] = border;
      // All four panels must exist first, since layoutPanels sets bounds on each.
      this.layoutPanels();
      controllers[0] = new DialogScreen(header);
      controllers[1] = new BorderPanel(footer);
      controllers[3] = new PreviewPanel(preview);
      controllers[2] = new BorderDrawer(border);

      for(int index = 0; index < 4; ++index) {
         controllers[index].refreshAll();
         Widget panel = panels[index];
         panel.setContainer(root);
         panel.moveToBack();
      }

   }

   public WidgetGroup root;
   public WidgetGroup[] panels = null;
   public BaseSprite[] controllers = null;
   public boolean hasHeader;
   public boolean hasFooter;

   /**
    * Root 176 by 208 with both parts: header (12, 0, 152, 22), footer (66, 192, 44, 16), and
    * preview and border at y 11 with height 208 - (22 + 16) / 2 = 189.
    */
   private void layoutPanels() {
      Widget root = this.root;
      short width = root.width;
      int headerHeight = 0;
      if (this.hasHeader) {
         headerHeight = 22;
         this.panels[0].setBounds((short)12, (short)0, (short)(width - 24), (short)22);
      }

      short height = root.height;
      int footerWidth = 0;
      int footerHeight = 0;
      short footerX = 0;
      short footerY = 0;
      if (this.hasFooter) {
         footerWidth = 44;
         footerHeight = 16;
         footerX = (short)((width - 44) / 2);
         footerY = (short)(height - 16);
      }

      // Set even without a footer, giving it zero size at (0, 0).
      this.panels[1].setBounds(footerX, footerY, (short)footerWidth, (short)footerHeight);
      Widget preview = this.panels[3];
      short contentY = (short)(headerHeight / 2);
      short contentHeight = (short)(height - (headerHeight + footerHeight) / 2);
      preview.setBounds((short)0, contentY, width, contentHeight);
      this.panels[2].setBounds((short)0, contentY, width, contentHeight);
   }

   public final void showText(TextBuffer text, TreeDrawer drawer) {
      // showText, showSelected and showItems go only to controller 0.
      this.controllers[0].showText(text, drawer);
   }

   public final void onTick(int time, int elapsed) {
      // Re-layout on every tick so changes in root size are picked up.
      this.layoutPanels();

      for(int index = 0; index < 4; ++index) {
         this.controllers[index].onTick(time, elapsed);
      }

   }

   /**
    * The null checks let clear run more than once; afterwards the arrays hold nulls, so other
    * methods must not be called.
    */
   public final void clear() {
      for(int index = 0; index < 4; ++index) {
         BaseSprite controller = this.controllers[index];
         if (controller != null) {
            controller.reset();
            this.controllers[index] = null;
         }

         Widget panel = this.panels[index];
         if (panel != null) {
            panel.setContainer(null);
            this.panels[index] = null;
         }
      }

   }

   public final void showSelected() {
      this.controllers[0].showSelected();
   }

   public final void showItems(TextBuffer[] texts, int count, TreeDrawer drawer, MenuList list, int command) {
      this.controllers[0].showItems(texts, count, drawer, list, command);
   }

   public final void setFooterVisible(boolean visible) {
      this.panels[1].setVisible(visible);
   }

   /**
    * Moves preview, border, header and footer behind child, in that order.
    */
   public final void moveBehind(Widget child) {
      this.panels[3].moveBehind(child);
      this.panels[2].moveBehind(child);
      this.panels[0].moveBehind(child);
      this.panels[1].moveBehind(child);
   }

   public final void moveHeaderToFront() {
      this.panels[0].moveToFront();
   }
}
