/**
 * Screen controller that forwards lifecycle, input and notify events to at most 16 child screens
 * and holds one asset slot while active.
 */
public class Controller extends EventListener {
    public BaseNode state;
    public ObjectReader context;
    public Slot handle;
    public WidgetGroup activeTask;
    public int elapsed;
    public boolean active;
    public Controller parent;
    public int limit;
    public byte mode;
    public int lockCount;
    public byte phase;
    public int pendingCommand;
    public BaseScreen2[] children;
    public int childCount;

    public void onUpdate() {
    }

    public boolean isBlockedKey(int i) {
        return false;
    }

    public boolean isHeldKey(int i) {
        return false;
    }

    public static boolean isNothingPending() {
        return false;
    }

    public boolean checkInput(int i) {
        return GameApp.getInstance().menuController.handleKey(i);
    }

    public boolean handleAction(Actor actor, int i) {
        return false;
    }

    public Controller() {
        this.limit = 34;
        this.children = new BaseScreen2[16];
        this.mode = (byte) 0;
        this.phase = (byte) 0;
        this.elapsed = 0;
        this.pendingCommand = 0;
    }

    public final void createState() {
        this.state = new BaseNode();
    }

    public final void clearState() {
        this.state = null;
    }

    public final void attachTask(WidgetGroup widgetGroup) {
        if (this.state != null) {
            this.state.setContainer(widgetGroup);
        }
    }

    /**
     * No bounds check: the array holds 16 children, so a 17th call throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void addChild(BaseScreen2 baseScreen2) {
        BaseScreen2[] baseScreen2Arr = this.children;
        int i = this.childCount;
        this.childCount = i + 1;
        baseScreen2Arr[i] = baseScreen2;
    }

    /**
     * Closes the gap so the remaining children keep their order; an absent child is ignored.
     */
    public final void removeChild(BaseScreen2 baseScreen2) {
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] == baseScreen2) {
                this.childCount--;
                System.arraycopy(this.children, i + 1, this.children, i, this.childCount - i);
                this.children[this.childCount] = null;
                return;
            }
        }
    }

    public void enterChildren() {
        // Rewinds the context's read position to 0 before fetching the task from it.
        this.context.nextIndex = 0;
        this.activeTask = WidgetGroup.asGroup(this.context.getValue(-1));
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onPause();
        }
    }

    public void exitChildren() {
        if (this.activeTask != null) {
            this.activeTask.setContainer(this.state);
        }
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onExit();
        }
    }

    public void pauseState() {
        this.state.registerFocus();
    }

    /**
     * Sets active so the very next onNotify is swallowed; the command is dispatched on the notify
     * after that.
     */
    public final void beginCommand(int i) {
        this.state.register();
        this.pendingCommand = i;
        GameApp.getInstance().loadingIndicator.setActive(true);
        this.active = true;
    }

    public final boolean hasCommand() {
        return this.pendingCommand != 0;
    }

    public boolean onEvent(Widget widget, int i, int i2) {
        boolean handled = false;
        // These codes reach every child and the action handler even while not ready; dispatch
        // below waits for readiness.
        if (i == -127 || i == -126 || i == -128 || i == -125 || i == -123) {
            for (int i3 = 0; i3 < this.childCount; i3++) {
                this.children[i3].onToggle(widget);
            }
            GameApp.getInstance().actionHandler.onEvent(widget);
        }
        if (isReady()) {
            switch (i) {
                case -127:
                    handled = handleAction((Actor) widget, i2);
                    break;
                case -125:
                    handled = handleActionAt((Actor) widget, i2);
                    break;
                case -122:
                case -121:
                case -120:
                    handled = handleKey(i, i2);
                    break;
            }
        }
        return handled;
    }

    public final boolean handleActionAt(Actor actor, int i) {
        boolean handled = false;
        if (i == 0) {
            handled = checkInput(actor.layer2);
        }
        return handled;
    }

    public final boolean handleKey(int i, int i2) {
        // While a command is pending the key is refused; every other path reports it consumed.
        if (hasCommand()) {
            return false;
        }
        // -122 is a held key, -121 a plain key, and -120 skips the code input and asks
        // isNothingPending instead.
        boolean held = i == -122;
        boolean handled = false;
        if (i != -120) {
            handled = GameApp.getInstance().codeInput.handleKey(i2, held);
        }
        if (!handled) {
            if (held) {
                handled = isHeldKey(i2);
            } else if (i == -120) {
                handled = isNothingPending();
            } else {
                handled = isBlockedKey(i2);
            }
        }
        if (!handled) {
            // Stops at the first child that accepts; held keys are offered as pointer input.
            for (int i3 = 0; i3 < this.childCount && !handled; i3++) {
                if (held) {
                    handled = this.children[i3].acceptsPointer(i2);
                } else {
                    handled = this.children[i3].acceptsKey(i2);
                }
            }
        }
        // the key counts as consumed whether or not a handler took it
        return true;
    }

    /**
     * Neither method checks bounds, so unbalanced unlock calls drive the count below zero.
     */
    public final void lock() {
        this.lockCount++;
    }

    public final void unlock() {
        this.lockCount--;
    }

    public void release() {
        if (this.state != null) {
            this.state.unregister();
        }
        if (this.activeTask != null) {
            this.activeTask.setContainer((WidgetGroup) null);
            this.activeTask = null;
        }
        GameApp app = GameApp.getInstance();
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onEnter();
        }
        if (this.context != null) {
            app.assetLoader.release(this.handle);
            this.handle = null;
            this.context = null;
        }
    }

    public boolean isReady() {
        // False until activate has set a context that has finished loading, and false while any
        // child is not interactive.
        boolean ready = this.context != null && this.context.isDone();
        for (int i = 0; i < this.childCount; i++) {
            if (!this.children[i].isInteractive()) {
                ready = false;
                break;
            }
        }
        return ready;
    }

    /**
     * A pendingCommand of 0 means none; dispatching it also clears the busy flag set in
     * beginCommand.
     */
    public void onNotify(int i, int i2) {
        if (this.active) {
            this.active = false;
            return;
        }
        if (this.pendingCommand != 0) {
            checkInput(this.pendingCommand);
            this.pendingCommand = 0;
            GameApp.getInstance().loadingIndicator.setActive(false);
        }
    }

    /**
     * Acquires a slot sized by limit; release returns it and clears context and handle.
     */
    public void activate() {
        this.handle = GameApp.getInstance().assetLoader.acquire(this.limit);
        this.context = this.handle.data;
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onResume();
        }
    }

    /**
     * The new limit only applies on the next activate.
     */
    public final void setPhase(byte b, int i) {
        this.limit = i;
        this.phase = b;
    }
}
