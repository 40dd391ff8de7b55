public final class ScoreScreen extends BaseScreen
{
    public Layer panel = new Layer(true, true);

    public ScoreScreen()
    {
        addChild(this.panel);
        addChild(new CommandBar(this, 0, -96, 9, 1));
    }

    public final void exitChildren()
    {
        super.exitChildren();

        this.panel.setSecondaryVisible(this.listLayout.overflow);
    }

    /**
     * Binds the panel to the group in reader slot 2 and its text to slot 3. exitChildren later
     * shows the panel's scroll arrows when the list layout overflows, after the parent's work.
     */
    public final void enterChildren()
    {
        super.enterChildren();

        ObjectReader reader = this.context;

        WidgetGroup group = WidgetGroup.asGroup(reader.getValue(2));

        this.panel.root = group;

        TextBuffer text = TextBuffer.asBuffer(reader.getValue(3));
        this.panel.setText(text);
    }
}
