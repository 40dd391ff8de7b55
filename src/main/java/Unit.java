public class Unit extends GameStateScreen {

    public RowLayouter equipment;

    public int fieldF;
    public int fieldG;
    public int fieldH;
    public int fieldI;
    public int fieldJ;
    public int fieldK;

    public TextBuffer sprite;

    public Unit() {
        equipment = new RowLayouter();
    }

    /**
     * The parameter order differs from the field order. fieldI and fieldF are the data entries
     * read in exitChildren.
     */
    public void init
    (byte phase, int step, int fieldI, int fieldF, int fieldK, int fieldH, int fieldJ, int fieldG) {
        super.setPhase(phase, step);
        this.fieldI = fieldI;
        this.fieldF = fieldF;
        this.fieldK = fieldK;
        this.fieldJ = fieldJ;
        this.fieldH = fieldH;
        this.fieldG = fieldG;
    }

    public void exitChildren() {
        super.exitChildren();
        SkillTree loader = GameApp.getInstance().assetLoader;
        // Slot 32 is held only for these two reads and is released before returning.
        Slot slot = loader.acquire(32);
        ObjectReader reader = slot.data;
        sprite = TextBuffer.asBuffer(reader.getValue(fieldI));
        setSprite(TextBuffer.asBuffer(reader.getValue(fieldF)));
        loader.release(slot);
    }

    public final void setSprite(TextBuffer sprite) {
        equipment.bind(menu, sprite, true);
    }

    public final void restartLevel() {
        // no-op
    }
}
