/**
 * Shows one text of its slot, such as the start-of-day notice. updateChildren must run before
 * attachModel, because it fills the text and text layout that attachModel reads.
 */
public final class MapScene extends ComponentHolder
{
    public int textId;
    public TextBuffer text;
    public TextLayout textLayout;
    public Layer layer;

    public final void attachModel(WidgetGroup group)
    {
        super.attachModel(group);

        this.textLayout.setText(new TextBuffer(this.text));
        // The text layout is sized to its whole container.
        this.textLayout.setBounds((short) 0, (short) 0, this.textLayout.container.width, this.textLayout.container.height);
    }

    public MapScene(int textId)
    {
        super(24);

        this.textId = textId;
        this.layer = new Layer(false, false);
        addChild(this.layer);
    }

    public final void updateChildren()
    {
        super.updateChildren();
        ObjectReader reader = this.data;
        // textId is used directly as a reader slot. Slots 0 and 1 hold the model and text layout
        // here.
        this.text = TextBuffer.asBuffer(reader.getValue(this.textId));
        this.textLayout = TextLayout.asText(reader.getValue(1));
        this.model = WidgetGroup.asGroup(reader.getValue(0));
        this.layer.root = this.model;
    }

    public final void dispose()
    {
        this.textLayout = null;
        this.text = null;

        super.dispose();
    }
}
