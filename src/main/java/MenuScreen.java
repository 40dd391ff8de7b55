/**
 * Six-slot menu screen. On entry it reads widgets and text from context values 1 to 17, builds
 * each slot title as the value-4 prefix, " - " and the slot's own title, and keeps the following
 * value as that slot's label. The titles feed the Layer list view, while ScrollLayout lays the
 * selected slot's label into the ItemListView header. Action 1 reruns refreshSelection, which does
 * this only when the selection differs from the cached one (initially -1) and shows the secondary
 * part when the text needs scrolling. On exit selection returns to slot 0. Keys reach the header
 * before the parent.
 */
public final class MenuScreen extends MenuListScreen {
   public TextBuffer[] slots = null;
   public TextBuffer[] labels = null;
   public MenuList pageView;
   public ItemListView header;
   public ScrollLayout model;
   public Layer listView;
   public int selected;
   public Pickup infoPanel;

   private void refreshSelection() {
      int index = this.list.selected;
      if (index != this.selected) {
         this.selected = index;
         this.model.prepareLayout(this.header, this.labels[index], true);
         this.listView.setSecondaryVisible(this.model.needsScroll);
         this.listView.activate();
      }

   }

   public MenuScreen() {
      super();
      this.selected = -1;
      this.slots = new TextBuffer[6];
      this.labels = new TextBuffer[6];
      this.model = new ScrollLayout();

      for(int index = 0; index < 6; ++index) {
         this.slots[index] = new TextBuffer();
      }

      this.listView = new Layer(true, true);
      this.addChild(this.listView);
      this.addChild(new CommandBar(this, 0, -96, 2, 1));
      this.infoPanel = new Pickup();
      this.addChild(this.infoPanel);
   }

   public final boolean handleAction(Actor source, int action) {
      boolean handled = false;
      if (action == 1) {
         this.refreshSelection();
         handled = true;
      }

      if (handled || super.handleAction(source, action)) {
         return true;
      }

      return false;
   }

   public final boolean onEvent(Widget source, int key, int action) {
      return this.header != null && this.header.handleKey(source, key, action) || super.onEvent(source, key, action);
   }

   public final void enterChildren() {
      super.enterChildren();
      this.pageView = MenuList.cast(this.context.getValue(1));
      this.header = ItemListView.asListView(this.context.getValue(2));
      TextBuffer prefix = TextBuffer.asBuffer(this.context.getValue(4));

      // entries 5..16 hold a title and a label for each of the six slots
      for(int index = 0; index < 6; ++index) {
         TextBuffer entry = new TextBuffer(prefix);
         entry.appendData(ByteUtil.stringToBytes(" - "));
         entry.appendData(TextBuffer.asBuffer(this.context.getValue(5 + index * 2)));
         this.slots[index].set(entry);
         this.labels[index] = TextBuffer.asBuffer(this.context.getValue(5 + index * 2 + 1));
      }

      WidgetGroup listContainer = WidgetGroup.asGroup(this.context.getValue(3));
      this.listView.root = listContainer;
      WidgetGroup infoItem = WidgetGroup.asGroup(this.context.getValue(17));
      this.infoPanel.item = infoItem;
      this.listView.setItems(this.slots, 6, this.pageView);
   }

   public final void exitChildren() {
      super.exitChildren();
      this.setSelectedIndex(0);
      this.model.bind(this.header, this.labels[0], true);
      this.refreshSelection();
   }

   public final void release() {
      this.pageView = null;
      this.header = null;
      super.release();
   }
}
