/**
 * Unit holding a layer and a command bar; key events go to the item list first.
 */
public final class MapScreen extends Unit {
    public CommandBar gridView;
    public ItemListView group;

    public Layer layer;

    public final void init(byte zIndex, int anchorX, int anchorY, int width, int height, int offsetX, int offsetY,
                     int useRelativePos) {
        super.init(zIndex, anchorX, anchorY, width, height, offsetX, offsetY, useRelativePos);
        layer = new Layer(true, true);
        addChild(layer);
        gridView = new CommandBar(this, fieldK, fieldJ, fieldH, fieldG);
        addChild(gridView);
    }

    public final void enterChildren() {
        super.enterChildren();
        ObjectReader r = context;
        // Values 1 and 2 are read only after the base class has entered its children.
        group = ItemListView.asListView(r.getValue(1));
        layer.root = WidgetGroup.asGroup(r.getValue(2));
    }

    public final void exitChildren() {
        super.exitChildren();
        layer.setText(sprite);
        layer.setSecondaryVisible(equipment.needsScroll);
    }

    public final void release() {
        super.release();
        group = null;
    }

    public final boolean onEvent(Widget subMonster, int commandId, int entityType) {
        // A key the group handles is not passed on. After release the group is null and only the
        // base class sees events.
        if (group != null)
            if (group.handleKey(subMonster, commandId, entityType))
                return true;

        return super.onEvent(subMonster, commandId, entityType);
    }
}
