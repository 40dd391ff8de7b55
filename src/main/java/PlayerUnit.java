/**
 * A type-19 holder whose widgets come from fixed entries 39 to 42 of the slot data.
 */
public final class PlayerUnit extends ComponentHolder {

    public Layer movement;

    public MenuList sprite;

    public ItemListView portrait;

    public TextLayout panel;

    public PlayerUnit() {
        super(19);
        movement = new Layer(false, false);
        addChild(movement);
    }

    public final Widget getFocusTarget() {
        return sprite;
    }

    /**
     * Requires updateChildren to have run first, because sprite, panel and portrait are only
     * assigned there. Entries 43 and 44 give the two actors that receive the colour indices.
     */
    public final void applyPalette(int textId, byte colorIndex1, byte colorIndex2) {
        ObjectReader reader = data;
        Actor actorA = Actor.from(reader.getValue(43));
        Actor actorB = Actor.from(reader.getValue(44));
        actorA.layer2 = colorIndex1;
        actorB.layer2 = colorIndex2;
        RowLayout layout = new RowLayout();
        layout.layoutButtons(sprite);
        TextBuffer text = TextBuffer.asBuffer(data.getValue(textId));
        panel.setText(new TextBuffer(text));
        portrait.scrollIntoView();
    }

    public final void updateChildren() {
        super.updateChildren();
        model = WidgetGroup.asGroup(data.getValue(39));
        portrait = ItemListView.asListView(data.getValue(40));
        panel = TextLayout.asText(data.getValue(42));
        sprite = MenuList.cast(data.getValue(41));
        // portrait is assigned above, so the movement layer is bound to the freshly read widget.
        movement.root = portrait;
    }

    public final void dispose() {
        // Subclass widget references are cleared before the base release drops the shared data.
        portrait = null;
        panel = null;
        sprite = null;
        super.dispose();
    }
}
