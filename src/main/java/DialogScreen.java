public final class DialogScreen extends BaseSprite {
   public TextLayout contentView;
   public MenuList pageList;
   public AutoMoveSprite scroller;

   public DialogScreen(WidgetGroup parent) {
      super(parent);
   }

   /**
    * Shows one text in a clipped 136x13 area inset 4 pixels. Any earlier text or page list is
    * cleared first.
    */
   public final void showText(TextBuffer text, TreeDrawer drawer) {
      WidgetGroup group = new WidgetGroup(this.container);
      group.setBounds((short)4, (short)4, (short)136, (short)13);
      group.clipping = true;
      this.clearViews();
      this.contentView = new TextLayout(group, drawer, text, (short)0, (short)0, (short)136, (short)13, (byte)1);
      this.showPage(this.contentView);
   }

   /**
    * Builds one active 108x13 actor for each text, tags it with command and puts a clipped
    * TextLayout inside it. The items are then laid out as a row of buttons. texts must hold at
    * least count entries.
    */
   public final void showItems(TextBuffer[] texts, int count, TreeDrawer drawer, MenuList list, int command) {
      this.clearViews();
      this.pageList = list;
      this.pageList.setCapacity(count);
      this.pageList.itemCount = count;

      for(int index = 0; index < count; ++index) {
         Actor item = new Actor();
         item.setActive(true);
         item.setSize((short)108, (short)13);
         item.command = (byte)command;
         item.setLayer(3);
         WidgetGroup group = new WidgetGroup(item);
         group.setBounds((short)0, (short)0, (short)108, (short)13);
         group.clipping = true;
         new TextLayout(group, drawer, new TextBuffer(texts[index]), (short)0, (short)0, (short)108, (short)13, (byte)1);
         this.pageList.setItem(index, item);
      }

      (new RowLayout()).layoutButtons(this.pageList);
   }

   /**
    * Each call drops the earlier scroller and makes a new AutoMoveSprite. It gets the parent
    * through setLevel only when the layout is too wide to be centered.
    */
   private void showPage(TextLayout layout) {
      this.clearScroll();
      this.scroller = new AutoMoveSprite(false);
      WidgetGroup parent = layout.container;
      GameUtil.fitWidthToText(layout);
      short width = layout.width;
      // round the width up to an even value
      layout.setSize((short)(width + width % 2), layout.height);
      // The fit check uses the width from before rounding. An odd width equal to the parent's,
      // such as 137 in 137, still counts as fitting, even though it has been widened to 138.
      if (width <= parent.width) {
         layout.centerIn((short)0, (short)0, parent.width, parent.height);
         this.scroller.setLevel(null);
      } else {
         layout.setPosition((short)0, (short)0);
         this.scroller.setLevel(parent);
      }
   }

   /**
    * The layout is reached as child 0 of child 0 of the selected item, which is the nesting
    * showItems builds.
    */
   public final void showSelected() {
      if (this.pageList != null) {
         int selectedIndex = this.pageList.selected;
         this.showPage((TextLayout)((WidgetGroup)this.pageList.getActor(selectedIndex).getChildAt(0)).getChildAt(0));
      }
   }

   /**
    * Three nested fills: the full frame, a 3-pixel inset, and an inner panel at (4,5). For a
    * 144x60 panel the inner one is 136x48.
    */
   public final void paint(Sprite canvas) {
      short height = RectUtil.getHeight(this.getBoundsArray());
      short width = RectUtil.getWidth(this.getBoundsArray());
      canvas.drawRect((short)0, (short)0, width, height, true, 222, 222, 220);
      canvas.drawRect((short)3, (short)3, (short)(width - 6), (short)(height - 6), true, 49, 77, 148);
      canvas.drawRect((short)4, (short)5, (short)(width - 6 - 2), (short)(height - 6 - 6), true, 74, 121, 189);
   }

   public final void reset() {
      this.clearViews();
      super.reset();
   }

   private void clearScroll() {
      if (this.scroller != null) {
         this.scroller.setLevel(null);
         this.scroller = null;
      }
   }

   /**
    * Views are detached before their references are dropped. The page list is emptied with
    * setItemCount(0), and only this class's reference to it is cleared.
    */
   private void clearViews() {
      this.clearScroll();
      if (this.contentView != null) {
         this.contentView.setContainer(null);
         this.contentView = null;
      }

      if (this.pageList != null) {
         for(int index = 0; index < this.pageList.getItemCount(); ++index) {
            this.pageList.getActor(index).setContainer(null);
         }

         this.pageList.setItemCount(0);
         this.pageList = null;
      }

   }
}
