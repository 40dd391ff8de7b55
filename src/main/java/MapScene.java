/**
 * Shows one level's map. updateChildren must run before attachModel, because it fills the map and
 * object layer that attachModel reads.
 */
public final class MapScene extends ComponentHolder
{
    public int levelId;
    public TextBuffer map;
    public TextLayout objectLayer;
    public Layer viewport;

    public final void attachModel(WidgetGroup group)
    {
        super.attachModel(group);

        TextBuffer text = new TextBuffer(this.map);
        this.objectLayer.setText(text);
        // The object layer is sized to its whole container.
        this.objectLayer.setBounds((short) 0, (short) 0, this.objectLayer.container.width, this.objectLayer.container.height);
    }

    public MapScene(int levelId)
    {
        super(24);

        this.levelId = levelId;
        this.viewport = new Layer(false, false);
        addChild(this.viewport);
    }

    public final void updateChildren()
    {
        super.updateChildren();
        ObjectReader reader = this.data;
        // levelId is used directly as a reader slot. Slots 0 and 1 hold the model and object layer
        // here.
        this.map = TextBuffer.asBuffer(reader.getValue(this.levelId));
        this.objectLayer = TextLayout.asText(reader.getValue(1));
        this.model = WidgetGroup.asGroup(reader.getValue(0));
        this.viewport.root = this.model;
    }

    public final void dispose()
    {
        this.objectLayer = null;
        this.map = null;

        super.dispose();
    }
}
