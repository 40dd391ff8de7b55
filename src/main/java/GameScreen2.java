/**
 * Game board scene. Overlays (countdown, menu, popup) go into overlays, and the dialog is added
 * as a child. Keys pass first to whatever owns them and then to the board.
 */
public final class GameScreen2 extends Controller {
    public GameSession world;
    public BlinkingBar commandBar;
    public HudController panel;
    public CityScreen board;
    public BlinkTimer boardBlink;
    /**
     * Holds the countdown, menu and popup while they are open. Key presses, key releases and
     * pointer hits reach it before the board, and addOverlay and removeOverlay also switch the
     * board blink.
     */
    public ComponentList overlays;
    /**
     * Set when a countdown prompt starts, by exitChildren, and when onNotify consumes needsRedraw.
     * It is cleared by command 22 and when a cycle advances. While it is true, canAct is false and
     * no new countdown starts.
     */
    public boolean waiting;
    /**
     * Each of menu, countdown and popup is non-null only while its overlay is queued, and
     * updateButtons picks its labels from whichever of them is set.
     */
    public MenuController2 menu;
    public Countdown countdown;
    public HoldAction popup;
    /**
     * Added as a child rather than an overlay, so opening it leaves the board blink alone.
     * checkInput offers commands to it before the popup.
     */
    public PlayerState dialog;
    /**
     * onNotify ignores every notification until pauseState calls onShow. exitChildren clears the
     * flag again.
     */
    public boolean shown;

    /**
     * The bar and blink are triggered and the HUD is pushed before the board is invalidated and
     * the base update runs.
     */
    public final void onUpdate() {
        this.commandBar.trigger();
        this.panel.pushHud();
        this.boardBlink.trigger();
        this.board.invalidate();
        super.onUpdate();
    }

    public GameScreen2() {
        this.mode = 3;
        this.world = GameApp.getInstance().world;
        this.overlays = new ComponentList();
        this.panel = new HudController(this);
        this.board = new CityScreen();
        this.boardBlink = new BlinkTimer(this.board);
        // The board blink starts active. addOverlay deactivates it and removeOverlay reactivates it.
        this.boardBlink.activate();
        // The two commands given here, -109 and -11, are set again each time updateButtons
        // relabels the keys.
        this.commandBar = new BlinkingBar(this, -109, -11, 9, 8);
        this.addChild(this.commandBar);
    }

    public final boolean handleKeyPress(int keyCode) {
        // Because || short-circuits, the panel's slot selection is tried only when no overlay took
        // the key.
        boolean owned = this.overlays.anyMatch(keyCode) || this.panel.selectSlot(keyCode);
        TileMap stage = this.world.stage;
        PlayerStats stats = this.world.stats;
        CityManager city = stats.city;
        CardZones cards = city.zones;
        Cursor2 cursor = this.world.cursor();

        // The key is swallowed with no action when it was owned or when canAct holds (not waiting
        // and tickCount 0). Keys 1 to 6 act only otherwise.
        if (owned || this.canAct()) {
            return true;
        } else {
            boolean handled = true;

            switch(keyCode) {
                // Keys 1 to 4 move the cursor: the camera resumes, Cursor2.directionCode turns the
                // key into a direction, the view is recentred and the soft keys are relabelled.
                case 1:
                case 2:
                case 3:
                case 4:
                    this.board.camera.resume();
                    cursor.setDirection(Cursor2.directionCode(keyCode));
                    this.updateBoard(false);
                    this.updateButtons();
                    break;
                case 5:
                    if (stage.isPlacing()) {
                        // canStep decides whether the placement goes ahead. On failure, sound 3
                        // plays and placement stays active.
                        if (cursor.canStep()) {
                            // pay reads the pending cost before placeBlock places the card.
                            stats.pay();
                            city.placeBlock(cards.selectedType, cursor.currentRow(), cursor.currentCol());
                            stage.endPlacing();
                            this.updateButtons();
                            playSound((byte)2);
                        } else {
                            playSound((byte)3);
                        }
                    } else {
                        // Outside placement, the action key opens the menu overlay through event 1.
                        this.board.camera.resume();
                        this.onEvent((byte)1);
                    }

                    // Both branches mark the screen dirty and clear the app's held key.
                    Widget.markDirty();
                    GameApp.getInstance().clearHeldKey();
                    break;
                case 6:
                    if (stage.isPlacing()) {
                        stage.endPlacing();
                        Widget.markDirty();
                    } else {
                        // Outside placement, key 6 counts as handled only while movement is
                        // enabled.
                        handled = this.isNotAutoHidden();
                    }

                    // The labels refresh in both branches, but the held key is cleared only when
                    // the key counted as handled.
                    this.updateButtons();
                    if (handled) {
                        GameApp.getInstance().clearHeldKey();
                    }
                    break;
                default:
                    handled = false;
            }

            // Unhandled keys, and key 6 outside placement while movement is off, go on to the base
            // controller.
            return handled || super.handleKeyPress(keyCode);
        }
    }

    /**
     * While any overlay is active, key releases are swallowed. Otherwise the cursor is stopped first.
     */
    public final boolean handleKeyRelease(int keyCode) {
        if (this.overlays.anyActive()) {
            return true;
        } else {
            this.world.cursor().stop();
            return super.handleKeyRelease(keyCode);
        }
    }

    public final boolean checkInput(int keyCode) {
        // Because of short-circuiting, the popup is asked only when there is no dialog or the
        // dialog declined. A consumed command skips the switch entirely.
        boolean consumed = this.dialog != null && this.dialog.onCommand(keyCode) || this.popup != null && this.popup.onKeyCode(keyCode);
        boolean handled = consumed;
        if (!consumed) {
            CityManager city = this.world.stats.city;
            switch(keyCode) {
                case 17:
                    this.clearPopup(true);
                    // Demolition runs after clearPopup(true) has already relabelled the soft keys.
                    int result = city.demolishAtCursor();
                    // Result 2 plays no sound. Result 0 plays sound 6 and other results sound 5,
                    // and only once Settings.isSoundBankReady() is true.
                    if (result != 2 && Settings.isSoundBankReady()) {
                        int sound;
                        if (result == 0) {
                            sound = 6;
                        } else {
                            sound = 5;
                        }

                        playSound((byte)sound);
                    }
                    break;
                case 18:
                    // Closes the popup and opens the menu through event 1, as the action key does
                    // outside placement.
                    this.clearPopup(true);
                    this.onEvent((byte)1);
                    break;
                case 19:
                    this.clearPopup(true);
                    // Run as a pending command (22 below), not as a sound request.
                    this.beginCommand(22);
                    break;
                case 20:
                    // Passing false skips relabelling here, because this case relabels once at its
                    // end.
                    this.clearPopup(false);
                    // Assumes the mover's target is a StatusEffect. Its index drives both the
                    // card selection and the queue slot whose flag is cleared.
                    short type = ((StatusEffect)this.world.stage.mover.target)
                        .index;
                    city.zones.select(type);
                    byte slot = this.world.buildingTypes.getCategory(type);
                    GameApp.getInstance().gameScene.clearFlag(slot);
                    this.showDialog((byte)0);
                    this.updateButtons();
                    break;
                case 22:
                    // Reached from case 19 or directly. It clears waiting, then drives the app's
                    // session stats until a turn ends or a tick fails.
                    this.waiting = false;
                    GameApp.getInstance().world.stats.runToCompletion();
                    break;
                default:
                    // Other commands count as handled only while movement is enabled. Otherwise
                    // the base controller gets them.
                    handled = this.isNotAutoHidden();
            }
        }

        return handled || super.checkInput(keyCode);
    }

    /**
     * cell may be null, which is what showDialog(byte) passes.
     */
    private void showDialog(byte kind, StatusEffect cell) {
        // The card type comes from CityManager.current(), not from this.world.
        this.dialog = new PlayerState(
            this, kind, CityManager.current().zones.selectedType, cell
        );
        // As a child, not an overlay, it does not deactivate the board blink.
        this.addChild(this.dialog);
    }

    private void closeDialog() {
        // Does nothing when no dialog is open. The dialog is removed from the children before it
        // is released and dropped.
        if (this.dialog != null) {
            this.removeChild(this.dialog);
            this.dialog.release();
            this.dialog = null;
        }

    }

    private void resetSelection() {
        CardZones cards = this.world.stats.city.zones;
        // Deselects only while a card is being selected, then closes any dialog.
        if (cards.selecting) {
            cards.deselect();
        }

        this.closeDialog();
    }

    private void startPrompt() {
        // onNotify calls this on every notification outside an overlay hit. Setting waiting makes
        // canAct false, so later calls start no second countdown until waiting is cleared.
        if (this.canAct()) {
            this.countdown = new Countdown(this, (byte)0);
            this.addOverlay(this.countdown);
            this.waiting = true;
            playSound((byte)4);
            this.updateButtons();
        }
    }

    public final void exitChildren() {
        // Order of steps: the panel is paused before the base exit, the board is attached and
        // recentred with firstTime true, movement is disabled, and only then is the panel resumed
        // and are the keys relabelled.
        this.pausePanel();
        this.shown = false;
        this.waiting = true;
        super.exitChildren();
        this.board.enterScreen();
        this.board.attach(this.state);
        this.board.register();
        this.updateBoard(true);
        this.world.cursor().setDirection((byte)5);
        // Disabling movement sets autoHide, so isNotAutoHidden stays false until
        // setPlayerTurn(true).
        this.setMoveEnabled(false);
        this.panel.activate();
        this.resumePanel();
        this.board.moveToBack();
        this.updateButtons();
        this.board.invalidate();
    }

    public final void onShow() {
        this.shown = true;
    }

    // Called once when TaskQueue hands the screen over, which is when it is shown.
    public final void pauseState() {
        this.board.invalidate();
        super.pauseState();
        this.onShow();
    }

    private void setMoveEnabled(boolean enabled) {
        // autoHide is set to the inverse of enabled, and isNotAutoHidden and setPlayerTurn read it
        // back.
        this.board.updateCenter(enabled);
        this.board.autoHide = !enabled;
        this.board.autoSwitchPanel();
    }

    public final void enterChildren() {
        super.enterChildren();
        // Context value 11 is cast to a Drawable and becomes the board renderer's background
        // before resources load.
        Drawable mapBg = Drawable.cast(this.context.getValue(11));
        this.board.createRenderer(mapBg);
        this.board.loadResources();
        // The panel stays suspended until exitChildren activates it and resumes it.
        this.panel.suspend();
    }

    private boolean isNotAutoHidden() {
        return !this.board.autoHide;
    }

    /**
     * Pairs with removeOverlay. The board blink stays deactivated while an overlay is queued.
     */
    private void addOverlay(TimedAction overlay) {
        this.overlays.add(overlay);
        this.boardBlink.deactivate();
        // The blink is triggered once, right after it is deactivated.
        this.boardBlink.trigger();
    }

    private void removeOverlay(TimedAction overlay) {
        this.overlays.remove(overlay);
        // The blink is reactivated on each removal, whether or not other overlays are still
        // queued.
        this.boardBlink.activate();
        this.board.invalidate();
    }

    private boolean canAct() {
        // True only when no prompt is pending and the stats have not ticked since the last turn
        // ended. tickCount returns to 0 after the fifteenth tick.
        return !this.waiting && this.world.stats.tickCount == 0;
    }

    private static byte toMenuIndex(byte kind) {
        // Events 10, 11 and 12 map to popup indices 2, 0 and 1. onEvent passes only those three,
        // so 3 is not reached from there.
        switch(kind) {
            case 10:
                return 2;
            case 11:
                return 0;
            case 12:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * With reposition false, relabelling is skipped: case 20 of checkInput relabels later itself,
     * and release does not relabel.
     */
    private void clearPopup(boolean reposition) {
        if (this.popup != null) {
            this.removeOverlay(this.popup);
            this.popup.reset();
            this.popup = null;
        }

        if (reposition) {
            this.updateButtons();
        }

    }

    private void showDialog(byte kind) {
        this.showDialog(kind, null);
    }

    public final void release() {
        if (this.board != null) {
            // Movement is switched off only when the board is ready and the session is running.
            if (this.board.isReady() && this.world.isRunning()) {
                this.setPlayerTurn(false);
            }

            // The board is unregistered and detached before the overlays are torn down. The
            // countdown goes through removeOverlay, so the blink is reactivated.
            this.board.unregister();
            this.board.releaseResources();
            this.board.setContainer(null);
        }

        this.closeMenu();
        this.closeDialog();
        if (this.countdown != null) {
            this.removeOverlay(this.countdown);
            this.countdown.reset();
            this.countdown = null;
        }

        this.clearPopup(false);
        this.overlays.resetAll();
        this.panel.deactivate();
        // Sound is stopped and the primary bank released, which pairs with acquirePrimary in
        // activate.
        GameApp.getInstance().soundController.stopPlaying();
        GameApp.getInstance().soundController.sounds.releasePrimary();
        SoundController.stopVibration();
        super.release();
    }

    public final boolean isReady() {
        GameApp app = GameApp.getInstance();
        // Ready only when the base, the primary sound bank, the board and the panel are ready and
        // the session is running.
        return super.isReady()
            && app.soundController.sounds.isPrimaryReady()
            && this.board.isReady()
            && this.panel.isReady()
            && app.world.isRunning();
    }

    public final void onNotify(int x, int y) {
        // Notifications that arrive before onShow are dropped entirely.
        if (!this.shown) {
            return;
        }
        // y feeds advanceStats and advanceBy, so capping it at 500 limits how far one call can advance.
        if (y > 500) {
            y = 500;
        }
        // An overlay hit hands the turn to the player, redraws the blink when an overlay changed,
        // and pauses the panel. It advances neither the stats nor the cursor.
        if (this.overlays.anyHit(x, y)) {
            this.setPlayerTurn(true);
            if (this.overlays.anyChanged()) {
                this.boardBlink.trigger();
                this.board.invalidate();
            }
            this.pausePanel();
        } else {
            // Otherwise the panel sees the notification first, and then a countdown may start.
            this.panel.onNotify(x, y);
            this.startPrompt();
            // The test reads as (no overlay queued and waiting) or needsRedraw. A pending
            // needsRedraw refreshes the panel, keeps waiting set and is consumed here. Either way,
            // movement turns off and the panel resumes.
            if (!this.overlays.isNotEmpty() && this.waiting
                || this.world.stats.needsRedraw) {
                if (this.world.stats.needsRedraw) {
                    this.panel.refresh();
                    this.waiting = true;
                    this.world.stats.needsRedraw = false;
                }

                this.setPlayerTurn(false);
                this.resumePanel();
            }

            // When advanceStats advances a cycle, waiting is cleared so the next prompt can start.
            int cyclesBefore = this.world.stats.cycles;
            if (this.world.advanceStats(y)) {
                if (this.world.stats.cycles != cyclesBefore) {
                    this.waiting = false;
                }

                this.panel.refresh();
            }

            // The board is recentred only when the cursor reports that it moved.
            if (this.world.cursor().advanceBy(y)) {
                this.updateBoard(false);
            }

            super.onNotify(x, y);
        }
    }

    public final SavedScene createModel() {
        // The board doubles as the saved model.
        return this.board;
    }

    public final void updateHud() {
        // Sets the bottom edge of the area at context value 1: 192 while the panel is paused, 175
        // with the panel locked and switchPanel(true), otherwise 139 with switchPanel(false) and a
        // recentre.
        Widget area = WidgetGroup.asGroup(this.context.getValue(1));
        boolean redraw = false;
        int newBottom;
        if (this.panel.paused) {
            newBottom = 192;
        } else if (this.panel.isLocked()) {
            newBottom = 175;
            this.board.switchPanel(true);
        } else {
            newBottom = 139;
            this.board.switchPanel(false);
            redraw = true;
        }

        area.setBottomRight(area.getRight(), (short)newBottom);
        if (redraw) {
            this.updateBoard(false);
        }
    }

    /**
     * Cases that set dismiss refresh the soft keys once at the end.
     */
    public final void onEvent(byte eventId) {
        TileMap stage = this.world.stage;
        Cursor2 cursor = this.world.cursor();
        boolean dismiss = false;

        switch(eventId) {
            case 0:
                this.closeMenu();
                dismiss = true;
                break;
            case 1:
                // The menu is told whether the cursor sits on a building.
                this.menu = new MenuController2(this, cursor.isOnBuilding());
                this.addOverlay(this.menu);
                dismiss = true;
                break;
            case 2:
                this.closeMenu();
                this.showDialog((byte)0);
                dismiss = true;
                break;
            case 3:
                this.closeMenu();
                // Kind 1 carries the cursor's target cast to StatusEffect, while case 2 opens kind
                // 0 with no cell.
                this.showDialog((byte)1, (StatusEffect)cursor.target);
                dismiss = true;
                break;
            case 4:
                this.world.stats.mood.updateMood();
                break;
            case 5:
                // Case 5 runs case 4's mood update, then drops the countdown. It expects countdown
                // to be set.
                this.onEvent((byte)4);
                this.removeOverlay(this.countdown);
                this.countdown.reset();
                this.countdown = null;
                dismiss = true;
                break;
            case 6:
                // Relabels at once. dismiss stays false, so this happens only once.
                this.updateButtons();
                break;
            case 7:
                // Clears the selection and any dialog, then reopens the menu through case 1.
                this.resetSelection();
                this.onEvent((byte)1);
                dismiss = true;
                break;
            case 8:
                // With the cursor on a building, a selected card is applied at the target's right
                // and bottom as row and column. The cursor is then re-targeted at the same cell.
                // Otherwise placement starts.
                if (cursor.isOnBuilding()) {
                    CityManager city = this.world.stats.city;
                    CardZones cards = city.zones;
                    if (cards.selecting) {
                        LinkedSprite cell = cursor.target;
                        short r = cell.right;
                        short c = cell.bottom;
                        // r and c are copied before demolition, and afterwards the target is found
                        // again with findCell rather than reused.
                        city.demolishAtCursor();
                        city.placeBlock(city.zones.selectedType, r, c);
                        cards.deselect();
                        cursor.setTarget(stage.findCell(r, c));
                    }
                    break;
                }
                // Off a building, placement begins. Nothing is relabelled here, because dismiss
                // stays false.
                stage.startPlacing();
                this.updateBoard(false);
                break;
            case 9:
                this.resetSelection();
                dismiss = true;
                break;
            case 10:
            case 11:
            case 12:
                this.closeMenu();
                // The popup index comes from toMenuIndex: 10 gives 2, 11 gives 0 and 12 gives 1.
                this.popup = new HoldAction(this, toMenuIndex(eventId));
                this.addOverlay(this.popup);
                dismiss = true;
        }

        if (dismiss) {
            this.updateButtons();
        }
    }

    /**
     * Plays the sound through the sound controller.
     */
    private static void playSound(byte code) {
        GameApp.getInstance().soundController.playSound(code);
    }

    public final void activate() {
        GameApp app = GameApp.getInstance();
        // The game scene is disposed, the session is advanced if it is not running, and the
        // primary sound bank is acquired before the board reloads.
        app.gameScene.dispose();
        GameSession session = app.world;
        if (!session.isRunning()) {
            session.advance();
        }
        app.soundController.sounds.acquirePrimary();
        this.board.reloadResources();
        // The delegate is set first: attaching dispatches a visibility event through it.
        this.board.delegate = this;
        this.board.setContainer(app);
        this.panel.loadEffect();
        super.activate();
    }

    private void updateBoard(boolean firstTime) {
        Cursor2 cursor = this.world.cursor();
        Monster camera = this.board.camera;
        int row = cursor.currentRow();
        int col = cursor.currentCol();
        TileMap stage = this.world.stage;
        camera.resetAnchors();

        // Each direction whose stepUntilBlocked distance from the cursor is under 8 sets a camera
        // mode. For example, a distance of 3 in direction 0 sets mode 0, while a distance of 10
        // sets nothing.
        for(int dir = 0; dir < 4; ++dir) {
            byte direction = (byte)dir;
            int distance = stage.stepUntilBlocked(row, col, direction);
            if (distance < 8) {
                camera.setMode(direction);
            }
        }

        // firstTime is true only when called from exitChildren. Every other caller passes false.
        camera.update(row, col, cursor.stepSize(), firstTime);
        Widget.markDirty();
    }

    private void setPlayerTurn(boolean playerTurn) {
        // Acts only on a change: when isNotAutoHidden already equals the requested turn, the call
        // does nothing. The cursor stops before movement switches.
        if (this.isNotAutoHidden() != playerTurn) {
            this.world.cursor().stop();
            this.setMoveEnabled(playerTurn);
        }

    }

    // Picks the soft-key labels that fit the open overlay and the cursor state.
    private void updateButtons() {
        // Precedence: countdown, then menu, then dialog, then cursor on a building, then placement,
        // then popup. Labels 48 and 53 are used when none applies.
        Cursor2 cursor = this.world.cursor();
        int leftId = 48;
        int rightId = 53;
        if (this.countdown != null) {
            // A countdown takes its label ids from Countdown.getWidth and Countdown.getHeight.
            leftId = Countdown.getWidth();
            rightId = Countdown.getHeight();
        } else if (this.menu != null) {
            leftId = 52;
            rightId = 51;
        } else if (this.dialog != null) {
            if (this.dialog.isConfirmable()) {
                int id;
                // Gives 54 when the stats report enough money and a matching alignment, otherwise
                // 52.
                if (this.world.stats.isReady()) {
                    id = 54;
                } else {
                    id = 52;
                }
                leftId = id;
                rightId = 51;
            } else {
                leftId = 52;
                rightId = 51;
            }
        } else if (cursor.isOnBuilding()) {
            leftId = 54;
            // On a building, the right label stays 53 unless a popup is open.
            if (this.popup != null) {
                rightId = 51;
            }
        } else if (this.world.stage.isPlacing()) {
            int id;
            // During placement, the left label shows 50 when the cursor can step and 52 otherwise.
            if (cursor.canStep()) {
                id = 50;
            } else {
                id = 52;
            }
            leftId = id;
            rightId = 49;
        } else if (this.popup != null) {
            leftId = 54;
            rightId = 51;
        }

        // The ids index the screen context, whose values are read as text.
        TextBuffer leftText = TextBuffer.asBuffer(this.context.getValue(leftId));
        this.commandBar.leftKey.setTitle(leftText);
        this.commandBar.leftKey.setCommand(-109);
        TextBuffer rightText = TextBuffer.asBuffer(this.context.getValue(rightId));
        this.commandBar.rightKey.setTitle(rightText);
        this.commandBar.rightKey.setCommand(-11);
    }

    private void resumePanel() {
        // The panel resumes only if the board can draw. Otherwise it stays paused.
        if (this.board.canDraw()) {
            this.panel.resume();
        }

    }

    private void pausePanel() {
        this.panel.pause();
    }

    private void closeMenu() {
        // Does nothing without a menu. Removal through removeOverlay reactivates the blink.
        if (this.menu != null) {
            this.removeOverlay(this.menu);
            this.menu.reset();
            this.menu = null;
        }

    }
}
