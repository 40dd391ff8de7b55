/**
 * A screen that adds a Layer and a CommandBar as children in init. When children are entered, it
 * takes an item list and the layer's root group from the reader context. On exit it passes the
 * title and the text layout's scroll flag to the layer.
 */
public final class MapScreen extends Unit {
    public CommandBar commandBar;
    public ItemListView itemList;

    public Layer layer;

    public final void init(byte phase, int slot, int titleEntry, int textEntry, int leftCommand, int leftTextIndex,
                     int rightCommand, int rightTextIndex) {
        super.init(phase, slot, titleEntry, textEntry, leftCommand, leftTextIndex, rightCommand, rightTextIndex);
        layer = new Layer(true, true);
        addChild(layer);
        commandBar = new CommandBar(this, leftCommand, rightCommand, leftTextIndex, rightTextIndex);
        addChild(commandBar);
    }

    public final void enterChildren() {
        super.enterChildren();
        ObjectReader r = context;
        // Context values 1 and 2 are read after super.enterChildren. layer must already exist from
        // init, or the root assignment fails.
        itemList = ItemListView.asListView(r.getValue(1));
        layer.root = WidgetGroup.asGroup(r.getValue(2));
    }

    public final void exitChildren() {
        super.exitChildren();
        layer.setText(title);
        // The layer's secondary part is shown exactly when textLayout.needsScroll is true.
        layer.setSecondaryVisible(textLayout.needsScroll);
    }

    public final void release() {
        super.release();
        itemList = null;
    }

    public final boolean onEvent(Widget source, int type, int value) {
        // A key the itemList handles is not passed on. After release the itemList is null and only the
        // base class sees events.
        if (itemList != null)
            if (itemList.handleKey(source, type, value))
                return true;

        return super.onEvent(source, type, value);
    }
}
