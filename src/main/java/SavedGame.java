/**
 * Save-slot view. Its widgets are filled from the asset loaded under id 25 and cleared again by
 * clear.
 */
public final class SavedGame extends BaseNode {
    public WidgetGroup header;
    public ObjectReader assets;
    public TextBuffer[] slotTexts;
    public TextLayout setting;
    public WidgetGroup board;
    public PaletteWidget meter;
    public TextLayout bar;
    public Slot slot;
    public BlinkTimer renderer;

    public final void setLevel(int val) {
        this.setting.setText(GameUtil.formatCount(val));
    }

    public SavedGame() {
        this.slotTexts = null;
        // Twelve slot texts, matching the loop in restore and cycles % 12 in refresh.
        this.slotTexts = new TextBuffer[12];
    }

    public final void clear() {
        this.bar = null;
        this.meter = null;
        this.header = null;
        if (this.renderer != null) {
            this.renderer.finish();
            this.renderer = null;
        }

        if (this.board != null) {
            this.board.setContainer(null);
            this.board = null;
        }

        for(int i = 0; i < this.slotTexts.length; ++i) {
            this.slotTexts[i] = null;
        }

        // The loader slot is released before the references are dropped.
        GameApp.getInstance().assetLoader.release(this.slot);
        this.assets = null;
        this.slot = null;
    }

    public final boolean hasResources() {
        return this.assets != null && this.assets.isDone();
    }

    public final void refresh() {
        this.setBounds((short)0, (short)0, this.board.width, this.board.height);
        PlayerStats stats = GameApp.getInstance().world.stats;
        // cycles % 12 picks one of the twelve slot texts, index 0 to 11.
        this.showSlot(stats.cycles % 12);
        this.updateMeter(stats.tickCount);
        this.setLevel(stats.getAvailable());
    }

    public final void acquireAssets() {
        this.slot = GameApp.getInstance().assetLoader.acquire(25);
        this.assets = this.slot.data;
    }

    public final void blink() {
        this.renderer.trigger();
    }

    public final void restore() {
        // Asset values 0 to 4 are the widgets, and values 5 to 16 are the twelve slot texts.
        this.bar = TextLayout.asText(this.assets.getValue(2));
        this.meter = PaletteWidget.cast(this.assets.getValue(3));

        for(int i = 0; i < 12; ++i) {
            this.slotTexts[i] = TextBuffer.asBuffer(this.assets.getValue(5 + i));
        }

        this.setting = TextLayout.asText(this.assets.getValue(1));
        this.board = WidgetGroup.asGroup(this.assets.getValue(0));
        this.board.setContainer(this);
        this.header = WidgetGroup.asGroup(this.assets.getValue(4));
        // Any previous renderer is finished before a new one is bound to the reloaded board.
        if (this.renderer != null) {
            this.renderer.finish();
            this.renderer = null;
        }

        this.renderer = new BlinkTimer(this.board);
    }

    public final void showSlot(int slot) {
        this.bar.setText(this.slotTexts[slot]);
    }

    public final void updateMeter(int tickCount) {
        // Width grows 2 per tick. tickCount 0 gives a meter of 0 and a header of 2, and 14 gives
        // 28 and 30.
        this.meter.setSize((short)((tickCount + 1) * 30 / 15 - 2), this.meter.height);
        this.header.setSize((short)((tickCount + 1) * 30 / 15), (short)3);
    }
}
