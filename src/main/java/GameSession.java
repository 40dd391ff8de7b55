/**
 * Owns the queue, stage and player view, and steps them through load phases driven by onNotify.
 */
public final class GameSession extends EventListener {
    public byte phase;
    public boolean pendingRestart;
    public TileMap stage;
    public PlayerStats view;
    public Owner queue;
    public ForwardingWidget controller;

    public final boolean advanceView(int elapsed) {
        return this.view.advance(elapsed);
    }

    public GameSession() {
        this.phase = 3;
        this.queue = new Owner();
        this.controller = new ForwardingWidget();
        this.controller.delegate = this;
    }

    public final Cursor2 cursor() {
        return this.stage.mover;
    }

    public final boolean isRunning() {
        // True only when all three parts exist and are ready, and phase is 4.
        if (this.queue == null || !this.queue.isReady() || this.stage == null || !this.stage.isLoaded() || this.view == null || !this.view.isLoaded() || 4 != this.phase) {
            return false;
        }
        return true;
    }

    // true once every part that exists has finished loading
    private boolean allLoaded() {
        if ((this.queue != null && !this.queue.isReady()) || (this.view != null && !this.view.isLoaded()) || (this.stage != null && !this.stage.isLoaded())) {
            return false;
        }
        return true;
    }

    private void createView() {
        this.view = PlayerStats.readFrom(GameApp.getInstance().battleState().openSlot(1), this, this.stage);
    }

    public final void saveView() {
        BattleStateMachine stateMachine = GameApp.getInstance().battleState();
        // While running, the view is saved to slot 1 and the slot is marked as holding data;
        // hasSavedCity reports that mark.
        if (isRunning() && this.view != null) {
            ByteStream slot = stateMachine.lockSlot(1);
            this.view.writeTo(slot);
            slot.setHasData(true);
        }
    }

    private static boolean isSlotFlagged() {
        return GameApp.getInstance().battleState().openSlot(1).hasData;
    }

    public final boolean hasSavedCity() {
        return isSlotFlagged();
    }

    public static void reset() {
        GameApp.getInstance().battleState().lockSlot(1).setHasData(false);
    }

    public final void dispose() {
        if (this.view != null) {
            if (this.view.isLoaded() || this.view.isLoading()) {
                this.view.pause();
            }
            this.view = null;
        }
    }

    private void releaseStage() {
        if (this.stage != null) {
            this.stage.reset();
            this.stage = null;
        }
    }

    private void finishView() {
        this.view.finish();
    }

    private void commitView() {
        this.stage.setListener(this.view.city.zones);
        this.view.setSuspended(this.pendingRestart);
        this.pendingRestart = false;
        this.phase = 4;
    }

    private void rebuildStage() {
        // The old view is disposed before the stage is replaced, then loading of the new stage
        // starts.
        dispose();
        this.phase = 0;
        releaseStage();
        this.stage = new TileMap(this.queue, true);
        advance();
    }

    public final void onNotify(int x, int y) {
        // Phase 0 moves to 3 and phase 1 to 2. Phases 3 and 2 both commit the view, move to 4 and
        // end the controller.
        if (allLoaded()) {
            if (3 == this.phase) {
                finishView();
                commitView();
                this.controller.unregister();
            } else if (this.phase == 0) {
                this.queue.load();
                this.stage.release();
                // A pending restart reads the view back from slot 1 instead of starting fresh.
                if (this.pendingRestart) {
                    createView();
                } else {
                    this.view = new PlayerStats(this, true);
                }
                advance();
                this.phase = 3;
            } else if (1 == this.phase) {
                this.queue.load();
                this.stage.release();
                if (this.pendingRestart) {
                    createView();
                } else {
                    this.view = new PlayerStats(this, true);
                }
                advance();
                this.phase = 2;
            } else if (2 == this.phase) {
                this.view.finish();
                this.stage.setListener(this.view.city.zones);
                this.view.setSuspended(this.pendingRestart);
                this.pendingRestart = false;
                this.phase = 4;
                this.controller.unregister();
            }
        }
    }

    public final void advance() {
        // Starts loading only the parts that are present, not loading and not yet done.
        if (!(this.queue == null || this.queue.isReaderActive() || this.queue.isReady())) {
            this.queue.reloadSlots();
        }
        if (!(this.stage == null || this.stage.isLoading() || this.stage.isLoaded())) {
            this.stage.loadResource();
        }
        if (!(this.view == null || this.view.isLoading() || this.view.isLoaded())) {
            this.view.reset();
        }
        this.controller.register();
    }

    public final void restart(boolean pendingRestart) {
        this.pendingRestart = pendingRestart;
        rebuildStage();
    }
}
