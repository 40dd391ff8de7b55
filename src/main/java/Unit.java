/**
 * Screen that briefly loads slot 32 when its children exit and reads a title and a body text from
 * it using the configured entries. It keeps the title and binds the body to the menu through the
 * row layouter. init stores those entries and the command-bar settings along with the phase and
 * slot.
 */
public class Unit extends GameStateScreen {

    public RowLayouter textLayout;

    public int textEntry;
    public int rightTextIndex;
    public int leftTextIndex;
    public int titleEntry;
    public int rightCommand;
    public int leftCommand;

    public TextBuffer title;

    public Unit() {
        textLayout = new RowLayouter();
    }

    /**
     * The parameter order differs from the field order. titleEntry and textEntry are the entries of
     * slot 32 read in exitChildren; the other four are the command bar's.
     */
    public void init
    (byte phase, int slot, int titleEntry, int textEntry, int leftCommand, int leftTextIndex,
     int rightCommand, int rightTextIndex) {
        super.setPhase(phase, slot);
        this.titleEntry = titleEntry;
        this.textEntry = textEntry;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        this.leftTextIndex = leftTextIndex;
        this.rightTextIndex = rightTextIndex;
    }

    public void exitChildren() {
        super.exitChildren();
        SkillTree loader = GameApp.getInstance().assetLoader;
        // The slot is held only for these reads and is released before the method returns.
        Slot slot = loader.acquire(32);
        ObjectReader reader = slot.data;
        title = TextBuffer.asBuffer(reader.getValue(titleEntry));
        setText(TextBuffer.asBuffer(reader.getValue(textEntry)));
        loader.release(slot);
    }

    public final void setText(TextBuffer text) {
        // setText can also be called directly to bind other text to the menu.
        textLayout.bind(menu, text, true);
    }

    public final void acquireSecondaryStream() {
        // no-op
    }
}
