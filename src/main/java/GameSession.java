/**
 * Owns the building types, stage and player stats, and steps them through load phases driven by onNotify.
 */
public final class GameSession extends EventListener {
    /**
     * Starts at 3; onNotify moves 0 to 3 and 1 to 2 after starting loads, moves 2 or 3 to 4 after
     * committing, and 4 means running.
     */
    public byte phase;
    /**
     * Chooses between reading the stats back from slot 1 and making new ones; commitStats passes
     * it to setSuspended and then clears it.
     */
    public boolean pendingRestart;
    public TileMap stage;
    public PlayerStats stats;
    public Owner buildingTypes;
    /**
     * Delegates back to this session; advance registers it and it is unregistered once phase 4 is
     * reached.
     */
    public ForwardingWidget controller;

    public final boolean advanceStats(int elapsed) {
        return this.stats.advance(elapsed);
    }

    public GameSession() {
        this.phase = 3;
        this.buildingTypes = new Owner();
        this.controller = new ForwardingWidget();
        this.controller.delegate = this;
    }

    public final Cursor2 cursor() {
        // Needs stage to be non-null; before the first rebuildStage it is null and this throws
        // NullPointerException.
        return this.stage.mover;
    }

    public final boolean isRunning() {
        // Unlike allLoaded, a null part makes this false, and phase must be 4 as well.
        if (this.buildingTypes == null || !this.buildingTypes.isReady() || this.stage == null || !this.stage.isLoaded() || this.stats == null || !this.stats.isLoaded() || 4 != this.phase) {
            return false;
        }
        return true;
    }

    // true once every part that exists has finished loading
    private boolean allLoaded() {
        // A part that is still null counts as loaded here, so onNotify can act before stats exist
        // in phases 0 and 1.
        if ((this.buildingTypes != null && !this.buildingTypes.isReady()) || (this.stats != null && !this.stats.isLoaded()) || (this.stage != null && !this.stage.isLoaded())) {
            return false;
        }
        return true;
    }

    private void readStats() {
        this.stats = PlayerStats.readFrom(GameApp.getInstance().battleState().openSlot(1), this, this.stage);
    }

    public final void saveStats() {
        BattleStateMachine stateMachine = GameApp.getInstance().battleState();
        // While running, the stats are saved to slot 1 and the slot is marked as holding data;
        // hasSavedCity reports that mark.
        if (isRunning() && this.stats != null) {
            // Nothing is written unless isRunning holds, so a session that is still loading leaves
            // the saved data and its mark as they were.
            ByteStream slot = stateMachine.lockSlot(1);
            this.stats.writeTo(slot);
            slot.setHasData(true);
        }
    }

    private static boolean citySlotHasData() {
        return GameApp.getInstance().battleState().openSlot(1).hasData;
    }

    public final boolean hasSavedCity() {
        return citySlotHasData();
    }

    /**
     * Clears only the mark on slot 1, which makes hasSavedCity false without writing any stats.
     */
    public static void reset() {
        GameApp.getInstance().battleState().lockSlot(1).setHasData(false);
    }

    public final void dispose() {
        if (this.stats != null) {
            // Stats that are neither loaded nor loading are dropped without pause.
            if (this.stats.isLoaded() || this.stats.isLoading()) {
                this.stats.pause();
            }
            this.stats = null;
        }
    }

    private void releaseStage() {
        if (this.stage != null) {
            this.stage.reset();
            this.stage = null;
        }
    }

    private void finishStats() {
        this.stats.finish();
    }

    private void commitStats() {
        // Copies the zones of the loaded city into the stage; stats must be finished first, as
        // both callers in onNotify do.
        this.stage.setZones(this.stats.city.zones);
        this.stats.setSuspended(this.pendingRestart);
        this.pendingRestart = false;
        this.phase = 4;
    }

    private void rebuildStage() {
        // The old stats are disposed before the stage is replaced, then loading of the new stage
        // starts.
        dispose();
        this.phase = 0;
        releaseStage();
        this.stage = new TileMap(this.buildingTypes, true);
        advance();
    }

    /**
     * Does nothing until allLoaded holds; since advance starts the loads, each later notify with
     * everything loaded moves the session one phase further.
     */
    public final void onNotify(int x, int y) {
        // Phase 0 moves to 3 and phase 1 to 2. Phases 3 and 2 both commit the stats, move to 4 and
        // end the controller.
        if (allLoaded()) {
            if (3 == this.phase) {
                finishStats();
                commitStats();
                this.controller.unregister();
            } else if (this.phase == 0) {
                // New stats are made only after buildingTypes.load and stage.release, and advance
                // then starts loading the parts that are not yet loading or loaded.
                this.buildingTypes.load();
                this.stage.release();
                // A pending restart reads the stats back from slot 1 instead of starting fresh.
                if (this.pendingRestart) {
                    readStats();
                } else {
                    this.stats = new PlayerStats(this, true);
                }
                advance();
                this.phase = 3;
            } else if (1 == this.phase) {
                this.buildingTypes.load();
                this.stage.release();
                if (this.pendingRestart) {
                    readStats();
                } else {
                    this.stats = new PlayerStats(this, true);
                }
                advance();
                this.phase = 2;
            } else if (2 == this.phase) {
                // The same steps as finishStats followed by commitStats in phase 3.
                this.stats.finish();
                this.stage.setZones(this.stats.city.zones);
                this.stats.setSuspended(this.pendingRestart);
                this.pendingRestart = false;
                this.phase = 4;
                this.controller.unregister();
            }
        }
    }

    public final void advance() {
        // Each part is started only when it exists and is neither loading nor done, so repeated
        // calls do not start the same load twice.
        if (!(this.buildingTypes == null || this.buildingTypes.isReaderActive() || this.buildingTypes.isReady())) {
            this.buildingTypes.reloadSlots();
        }
        if (!(this.stage == null || this.stage.isLoading() || this.stage.isLoaded())) {
            this.stage.loadResource();
        }
        if (!(this.stats == null || this.stats.isLoading() || this.stats.isLoaded())) {
            this.stats.reset();
        }
        this.controller.register();
    }

    public final void restart(boolean pendingRestart) {
        // Stored before rebuildStage, because onNotify reads it in phase 0 to choose how the stats
        // are made.
        this.pendingRestart = pendingRestart;
        rebuildStage();
    }
}
