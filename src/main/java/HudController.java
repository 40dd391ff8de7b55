/**
 * Keeps a BattleScreen HUD in step with the world's player stats and sets when it collapses.
 * refresh compares ten stat slots and a mood value against cached copies and sends only the
 * changed ones to the HUD. pushHud redraws only while not paused, and resume and pause switch that
 * flag. onNotify runs idleTimer down by the elapsed time and collapses the HUD when it reaches
 * zero. Selecting a tab or calling activate expands it again and restarts the countdown.
 */
public final class HudController extends EventListener {
    public GameScreen2 host;
    public BattleScreen hud;

    public int[]   cache;
    public boolean paused;

    public HudController(GameScreen2 host) {
        this.host = host;
        cache = null;
        resetLast();
        // Starts paused, so pushHud does nothing until resume clears the flag.
        paused = true;
        cache  = new int[10];

        hud = new BattleScreen();
        hud.delegate = this;
        // Runs after cache is allocated, because it writes all ten entries.
        initCache();
    }

    private void syncPrimary() {
        // Slots 0–4
        boolean changed = false;
        for (byte i = 0; i <= 4; i++) {
            int val = GameApp.getInstance().world.stats.getValue(i);
            // Each changed value is sent and cached, and one push then covers all five slots.
            if (val != cache[i]) {
                hud.setSlotValue(i, val);
                cache[i] = val;
                changed = true;
            }
        }

        if (changed)
            pushHud();
    }

    private void syncSecondary() {
        boolean dirty = false;
        PlayerStats stats = GameApp.getInstance().world.stats;

        // Slot 5
        int level = stats.getValue((byte) 5);
        boolean levelChanged = level != cache[5];
        if (levelChanged) {
            hud.setFirstSlot(level);
            cache[5] = level;
        }

        // Slot 6, also refreshed when slot 5 changed
        int hp = stats.getValue((byte) 6);
        // A change in slot 5 also redraws the gauge, because updateGauge takes both values.
        if (levelChanged || hp != cache[6]) {
            hud.updateGauge(hp, level);
            cache[6] = hp;
            dirty = true;
        }

        // Slots 7–9 are shown as zero while slot 5 is not positive
        for (byte i = 7; i <= 9; i++) {
            int val = stats.getValue(i);
            // The skip happens only when nothing changed and slot 5 is non-zero. With slot 5 at 0,
            // slots 7–9 are rewritten and pushed on every refresh.
            if (!levelChanged && val == cache[i] && level != 0)
                continue;

            // Slots 7, 8 and 9 map to HUD levels 2, 3 and 4.
            if (level > 0)
                hud.setSlotLevel((byte) (i - 5), val);
            else
                hud.setSlotLevel((byte) (i - 5), 0);

            cache[i] = val;
            dirty = true;
        }

        if (dirty)
            pushHud();
    }

    public final void pushHud() {
        if (!paused)
            hud.refreshAnimator();
    }

    private void initCache() {
        // Values that force the first sync to update every slot
        for (int i = 0; i <= 4; i++)
            cache[i] = 101;

        for (int i = 5; i <= 9; i++)
            cache[i] = -1;
    }

    private void resetLast() {
        lastState = -101;
    }

    // -------------------------------------------------------------------------
    // Public interface
    // -------------------------------------------------------------------------

    public final boolean selectSlot(int eventId) {
        if (paused)
            return false;

        switch (eventId) {
            case 8:
            case 9:
            case 10: {
                // Events 8, 9 and 10 select tabs 0, 1 and 2. For example, event 9 selects tab 1
                // and stores 1 in gameScene.hudTab.
                int idx = eventId - 8;
                if (idx != hud.selectedIndex) {
                    setActive(false);
                    hud.select(idx);
                    GameApp.getInstance().gameScene.hudTab = idx;
                }
                else
                    setActive(!isLocked());

                break;
            }

            default:
                return false;
        }

        return true;
    }

    public final boolean isLocked() {
        return hud.collapsed;
    }

    public final void suspend() {
        hud.parseResources();
    }

    public final void resume() {
        // refreshAnimator is called directly because pushHud would still skip it while paused is
        // true.
        if (paused) {
            hud.refreshAnimator();
            paused = false;
            host.updateHud();
        }
    }

    public final void pause() {
        hud.setVisible(false);
        paused = true;
        host.updateHud();
    }

    public final void deactivate() {
        hud.release();
        resetLast();
    }

    public final void activate() {
        hud.onUpdate();
        setActive(false);

        // Set after setActive(false), which writes 30000, so activation gets the shorter 3000
        // countdown.
        idleTimer = 3000;
        initCache();
        refresh();
    }

    public final boolean isReady() {
        return hud != null && hud.isLoaded();
    }

    public final void refresh() {
        syncPrimary();
        syncSecondary();

        int state = GameApp.getInstance().world.stats.mood.computeMood();
        // lastState is -101 after resetLast, so any other mood value updates the indicator.
        if (state != lastState) {
            hud.updateIndicator(state);
            lastState = state;
            pushHud();
        }
    }

    public final void loadEffect() {
        hud.loadEffect();
    }

    public int lastState;
    public int idleTimer;

    @Override
    public final void onNotify(int time, int elapsed) {
        if (isLocked())
            return;

        // Once collapsed, the early return stops the countdown, and idleTimer stays at or below
        // zero until setActive(false) resets it.
        idleTimer -= elapsed;
        if (idleTimer <= 0) {
            setActive(true);
        }
    }

    private void setActive(boolean active) {
        hud.setCollapsed(active);
        pushHud();
        host.updateHud();
        // Only expanding restarts the countdown. Collapsing leaves idleTimer as it is.
        if (!active)
            idleTimer = 30000;
    }
}
