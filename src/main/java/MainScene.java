/**
 * Screen -14 (slot 14): a titled page whose scrolling text is built from reader values 4 and 5,
 * the version string, two line breaks, then values 6 and 7. Reader value 2 is the layer's group
 * and value 3 its title.
 */
public final class MainScene extends GameStateScreen {
    public Layer layer;
    public RowLayouter textLayout;

    public MainScene() {
        this.layer = new Layer(true, true);
        addChild(this.layer);
        addChild(new CommandBar(this, 0, -96, 2, 1));
        this.textLayout = new RowLayouter();
    }

    public final void enterChildren() {
        super.enterChildren();
        this.layer.root = WidgetGroup.asGroup(this.context.getValue(2));
        this.layer.setText(TextBuffer.asBuffer(this.context.getValue(3)));
    }

    public final void exitChildren() {
        super.exitChildren();
        TextBuffer text = new TextBuffer();
        text.appendData(TextBuffer.asBuffer(this.context.getValue(4)));
        text.appendData(TextBuffer.asBuffer(this.context.getValue(5)));
        text.appendData(ByteUtil.stringToBytes(" "));
        text.appendData(Game2.getVersionString());
        text.appendData(TextBuffer.fromByte((byte) 13));
        text.appendData(TextBuffer.fromByte((byte) 13));
        text.appendData(TextBuffer.asBuffer(this.context.getValue(6)));
        text.appendData(TextBuffer.asBuffer(this.context.getValue(7)));
        this.textLayout.bind(this.menu, text, true);
        this.layer.setSecondaryVisible(this.textLayout.needsScroll);
    }
}
