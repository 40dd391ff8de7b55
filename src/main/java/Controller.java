/**
 * Base controller for a screen that owns up to sixteen child screens and an asset context.
 * activate acquires that context from archiveSlot and release returns it, and isReady waits on
 * both the context and every child. onEvent sends five event types to every child's onToggle and
 * to the app's action handler, then, but only when ready, dispatches actions and keys to
 * overridable handlers and then to the children. A command given to beginCommand is held in
 * pendingCommand and run by the second onNotify that follows.
 */
public class Controller extends EventListener {
    /**
     * Made by createState and cleared by clearState; pauseState and beginCommand use it without a
     * null check, so createState must run before them.
     */
    public BaseNode state;
    public ObjectReader context;
    /**
     * Slot acquired in activate; context is its data, and release gives the slot back only while
     * context is non-null.
     */
    public Slot handle;
    public WidgetGroup content;
    public int stage;
    public boolean skipNotify;
    public Controller parent;
    /**
     * Asset slot that activate acquires; 34 until setPhase changes it.
     */
    public int archiveSlot;
    public byte mode;
    public int lockCount;
    public byte phase;
    public int pendingCommand;
    /**
     * Fixed capacity of 16 and never grown, so a seventeenth addChild throws
     * ArrayIndexOutOfBoundsException.
     */
    public BaseScreen2[] children;
    public int childCount;

    public void onUpdate() {
    }

    public boolean handleKeyPress(int key) {
        return false;
    }

    public boolean handleKeyRelease(int key) {
        return false;
    }

    public static boolean handleKeyRepeat() {
        return false;
    }

    /**
     * Forwards the command to the app's menu controller and returns its answer; handleActionAt and
     * onNotify both pass commands through here.
     */
    public boolean checkInput(int command) {
        return GameApp.getInstance().menuController.handleKey(command);
    }

    public boolean handleAction(Actor actor, int value) {
        return false;
    }

    public Controller() {
        this.archiveSlot = 34;
        this.children = new BaseScreen2[16];
        this.mode = 0;
        this.phase = 0;
        this.stage = 0;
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
     * Appends without any check, so the same child can be added twice and then receives each
     * callback twice.
     */
    public final void addChild(BaseScreen2 child) {
        this.children[this.childCount++] = child;
    }

    /**
     * Closes the gap so the remaining children keep their order; an absent child is ignored.
     */
    public final void removeChild(BaseScreen2 child) {
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] == child) {
                this.childCount--;
                // Example: with four children and a match at index 1, childCount becomes 3,
                // elements 2 and 3 move to 1 and 2, and slot 3 is set to null.
                System.arraycopy(this.children, i + 1, this.children, i, this.childCount - i);
                this.children[this.childCount] = null;
                return;
            }
        }
    }

    /**
     * Rewinds the context reader before reading value -1 as the content group, then calls each
     * child's onLoad in list order.
     */
    public void enterChildren() {
        this.context.nextIndex = 0;
        this.content = WidgetGroup.asGroup(this.context.getValue(-1));
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onLoad();
        }
    }

    public void exitChildren() {
        if (this.content != null) {
            // The content group is placed inside the state node, so state must not be null when
            // content is.
            this.content.setContainer(this.state);
        }
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onShow();
        }
    }

    public void pauseState() {
        this.state.registerFocus();
    }

    /**
     * Sets skipNotify so the very next onNotify is swallowed; the command is dispatched on the notify
     * after that.
     */
    public final void beginCommand(int command) {
        this.state.register();
        this.pendingCommand = command;
        GameApp.getInstance().loadingIndicator.setActive(true);
        this.skipNotify = true;
    }

    public final boolean hasCommand() {
        return this.pendingCommand != 0;
    }

    public boolean onEvent(Widget widget, int type, int value) {
        boolean handled = false;
        // These forwards happen even when the controller is not ready; -126 and -123 are only
        // forwarded, because the switch below does not handle them.
        if (type == -127 || type == -126 || type == -128 || type == -125 || type == -123) {
            for (int i = 0; i < this.childCount; i++) {
                this.children[i].onToggle(widget);
            }
            GameApp.getInstance().actionHandler.onEvent(widget);
        }
        // Actions and keys are dropped until isReady holds, and handled then stays false.
        if (isReady()) {
            switch (type) {
                case -127:
                    handled = handleAction((Actor) widget, value);
                    break;
                case -125:
                    handled = handleActionAt((Actor) widget, value);
                    break;
                case -122:
                case -121:
                case -120:
                    handled = handleKey(type, value);
                    break;
            }
        }
        return handled;
    }

    public final boolean handleActionAt(Actor actor, int value) {
        boolean handled = false;
        // Only value 0 runs the actor's command; any other value is reported as not handled.
        if (value == 0) {
            handled = checkInput(actor.command);
        }
        return handled;
    }

    public final boolean handleKey(int type, int key) {
        // While a command is pending, every key event is refused so that no input overlaps the
        // deferred command.
        if (hasCommand()) {
            return false;
        }
        // -122 is a key release, -121 a press, and -120 a press or its repeat, which skips the
        // code input and asks handleKeyRepeat instead.
        boolean release = type == -122;
        boolean handled = false;
        if (type != -120) {
            // The app's code input sees presses and releases before this controller does; if it
            // takes the key, the controller's handlers and the children are skipped.
            handled = GameApp.getInstance().codeInput.handleKey(key, release);
        }
        if (!handled) {
            if (release) {
                handled = handleKeyRelease(key);
            } else if (type == -120) {
                handled = handleKeyRepeat();
            } else {
                handled = handleKeyPress(key);
            }
        }
        if (!handled) {
            // Stops at the first child that accepts; releases go to acceptsKeyRelease.
            for (int i = 0; i < this.childCount && !handled; i++) {
                if (release) {
                    handled = this.children[i].acceptsKeyRelease(key);
                } else {
                    handled = this.children[i].acceptsKey(key);
                }
            }
        }
        // the key counts as consumed whether or not a handler took it
        return true;
    }

    public final void lock() {
        this.lockCount++;
    }

    public final void unlock() {
        this.lockCount--;
    }

    /**
     * Unregisters the state, detaches content and notifies the children before it returns the
     * archive slot, so children can still use the context during onRelease.
     */
    public void release() {
        if (this.state != null) {
            this.state.unregister();
        }
        if (this.content != null) {
            this.content.setContainer((WidgetGroup) null);
            this.content = null;
        }
        GameApp app = GameApp.getInstance();
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onRelease();
        }
        if (this.context != null) {
            app.assetLoader.release(this.handle);
            this.handle = null;
            this.context = null;
        }
    }

    public boolean isReady() {
        // A missing or unfinished context makes the controller not ready even when it has no
        // children, and one non-interactive child is enough to do the same.
        boolean ready = this.context != null && this.context.isDone();
        for (int i = 0; i < this.childCount; i++) {
            if (!this.children[i].isInteractive()) {
                ready = false;
                break;
            }
        }
        return ready;
    }

    public void onNotify(int time, int elapsed) {
        if (this.skipNotify) {
            this.skipNotify = false;
            return;
        }
        // Example: beginCommand(7) sets skipNotify; the first notify only clears it, and the
        // second runs checkInput(7), resets pendingCommand to 0 and turns the loading indicator
        // off.
        if (this.pendingCommand != 0) {
            checkInput(this.pendingCommand);
            this.pendingCommand = 0;
            GameApp.getInstance().loadingIndicator.setActive(false);
        }
    }

    /**
     * Acquires archive slot archiveSlot; release returns it and clears context and handle.
     */
    public void activate() {
        // Any previous handle is overwritten without being released, so release should come
        // between two activate calls.
        this.handle = GameApp.getInstance().assetLoader.acquire(this.archiveSlot);
        this.context = this.handle.data;
        for (int i = 0; i < this.childCount; i++) {
            this.children[i].onAcquire();
        }
    }

    /**
     * The new archive slot only applies on the next activate.
     */
    public final void setPhase(byte phase, int slot) {
        this.archiveSlot = slot;
        this.phase = phase;
    }
}
