/**
 * A type-19 holder whose widgets come from fixed entries 39 to 42 of the slot data.
 */
public final class PlayerUnit extends ComponentHolder {

    public Layer listLayer;

    public MenuList buttons;

    public ItemListView listView;

    public TextLayout textLayout;

    public PlayerUnit() {
        super(19);
        listLayer = new Layer(false, false);
        addChild(listLayer);
    }

    public final Widget getFocusTarget() {
        return buttons;
    }

    /**
     * Requires updateChildren to have run first, because buttons, textLayout and listView are only
     * assigned there. Entries 43 and 44 give the two actors that receive the commands.
     */
    public final void setButtons(int textId, byte firstCommand, byte secondCommand) {
        ObjectReader reader = data;
        Actor actorA = Actor.from(reader.getValue(43));
        Actor actorB = Actor.from(reader.getValue(44));
        actorA.command = firstCommand;
        actorB.command = secondCommand;
        RowLayout layout = new RowLayout();
        layout.layoutButtons(buttons);
        TextBuffer text = TextBuffer.asBuffer(data.getValue(textId));
        textLayout.setText(new TextBuffer(text));
        listView.scrollIntoView();
    }

    public final void updateChildren() {
        super.updateChildren();
        model = WidgetGroup.asGroup(data.getValue(39));
        listView = ItemListView.asListView(data.getValue(40));
        textLayout = TextLayout.asText(data.getValue(42));
        buttons = MenuList.cast(data.getValue(41));
        // listView is assigned above, so the list layer is bound to the freshly read widget.
        listLayer.root = listView;
    }

    public final void dispose() {
        // Subclass widget references are cleared before the base release drops the shared data.
        listView = null;
        textLayout = null;
        buttons = null;
        super.dispose();
    }
}
