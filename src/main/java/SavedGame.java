/**
 * The clock widget: money, a twelve-step dial and a meter. Its widgets are filled from the asset
 * loaded under id 25 and cleared again by clear.
 */
public final class SavedGame extends BaseNode {
    public WidgetGroup meterFrame;
    public ObjectReader assets;
    public TextBuffer[] dialFaces;
    public TextLayout moneyText;
    public WidgetGroup board;
    public PaletteWidget meter;
    public TextLayout dialText;
    public Slot slot;
    public BlinkTimer renderer;

    public final void setMoney(int money) {
        this.moneyText.setText(GameUtil.formatCount(money));
    }

    public SavedGame() {
        // Twelve dial faces, matching the loop in restore and cycles % 12 in refresh.
        this.dialFaces = new TextBuffer[12];
    }

    public final void clear() {
        this.dialText = null;
        this.meter = null;
        this.meterFrame = null;
        if (this.renderer != null) {
            this.renderer.finish();
            this.renderer = null;
        }

        if (this.board != null) {
            this.board.setContainer(null);
            this.board = null;
        }

        for(int i = 0; i < this.dialFaces.length; ++i) {
            this.dialFaces[i] = null;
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
        // cycles % 12 picks one of the twelve dial faces, index 0 to 11.
        this.showDial(stats.cycles % 12);
        this.updateMeter(stats.tickCount);
        this.setMoney(stats.getAvailable());
    }

    public final void acquireAssets() {
        this.slot = GameApp.getInstance().assetLoader.acquire(25);
        this.assets = this.slot.data;
    }

    public final void blink() {
        this.renderer.trigger();
    }

    public final void restore() {
        // Asset values 0 to 4 are the widgets, and values 5 to 16 are the twelve dial faces.
        this.dialText = TextLayout.asText(this.assets.getValue(2));
        this.meter = PaletteWidget.cast(this.assets.getValue(3));

        for(int i = 0; i < 12; ++i) {
            this.dialFaces[i] = TextBuffer.asBuffer(this.assets.getValue(5 + i));
        }

        this.moneyText = TextLayout.asText(this.assets.getValue(1));
        this.board = WidgetGroup.asGroup(this.assets.getValue(0));
        this.board.setContainer(this);
        this.meterFrame = WidgetGroup.asGroup(this.assets.getValue(4));
        // Any previous renderer is finished before a new one is bound to the reloaded board.
        if (this.renderer != null) {
            this.renderer.finish();
            this.renderer = null;
        }

        this.renderer = new BlinkTimer(this.board);
    }

    public final void showDial(int face) {
        this.dialText.setText(this.dialFaces[face]);
    }

    public final void updateMeter(int tickCount) {
        // Width grows 2 per tick. tickCount 0 gives a meter of 0 and a frame of 2, and 14 gives
        // 28 and 30.
        this.meter.setSize((short)((tickCount + 1) * 30 / 15 - 2), this.meter.height);
        this.meterFrame.setSize((short)((tickCount + 1) * 30 / 15), (short)3);
    }
}
