/**
 * Swaps controllers in steps driven by onNotify. pending is being built, finished is being torn
 * down, deferred is the last one handed over, and current is a request that arrived mid-swap.
 */
public final class TaskQueue extends EventListener {

    public boolean busy;

    public ForwardingWidget executor;

    public Controller pending;

    public Controller current;

    public Controller finished;

    public Controller deferred;

    public TaskQueue() {
        executor = new ForwardingWidget();
        executor.delegate = this;
    }

    /**
     * True while a swap is underway: nothing is deferred yet and something is still pending or
     * finishing.
     */
    private boolean isSwapping() {
        if (null == deferred
            && (hasPending() || hasFinished())) {
            return true;
        }
        return false;
    }

    private void startTask(Controller p, Controller f) {
        // The app is suspended before a swap begins, and the previously deferred controller
        // becomes the one to finish.
        GameApp.getInstance().releaseHeldKey();
        pending = p;
        finished = f;
        deferred = null;
        executor.register();
    }

    private boolean hasCurrent() {
        if (current != null) {
            return true;
        }
        return false;
    }

    private boolean hasPending() {
        if (null != pending) {
            return true;
        }
        return false;
    }

    private boolean hasFinished() {
        if (null != finished) {
            return true;
        }
        return false;
    }

    /**
     * Steps through the task's stage from 0 to 4: 0 registers, 1 waits for isReady and then
     * builds, 2 hides the loading indicator, and 3 flushes and hands over. One call
     * advances as far as readiness allows.
     */
    private void advanceTask() {
        Controller task = pending;
        GameApp game = GameApp.getInstance();
        if (0 == task.stage) {
            SkillTree loader = game.assetLoader;
            // loadAtOnce is set only around registration and activate.
            loader.loadAtOnce = true;
            InputRouter.route(task);
            task.activate();
            task.stage = 1;
            loader.loadAtOnce = false;
        }
        if (1 == task.stage
            && task.isReady()) {
            task.createState();
            task.state.delegate = task;
            task.state.setBoundsFromArray(GameApp.getInstance().getBoundsArray());
            task.enterChildren();
            prepare(task);
            task.exitChildren();
            task.stage = 2;
        }
        if (2 == task.stage) {
            task.stage = 3;
            game.loadingIndicator.setActive(false);
        }
        if (3 == task.stage) {
            Widget.markDirty();
            deferred = task;
            pending = null;
            task.stage = 4;
            // If a request waited during the build, the new task is immediately scheduled to
            // finish and the waiting request becomes pending.
            if (hasCurrent()) {
                startTask(current, task);
                current = null;
            } else {
                task.pauseState();
            }
        }
    }

    /**
     * Tear-down waits until the next pending task is absent or ready, or the loading indicator
     * is already shown. Otherwise the indicator is shown and the next notify retries.
     */
    private void finishTask() {
        Controller task = finished;
        if (task.stage == 4) {
            task.stage = 5;
        }
        if (task.stage == 5) {
            if (hasCurrent()) {
                // A newer waiting request replaces pending, and the replaced one is disposed
                // without clear.
                stopTask(pending);
                pending = current;
                current = null;
            }
            task = pending;
            PanelToggle indicator = GameApp.getInstance().loadingIndicator;
            if (null == task
                || task.isReady()
                || indicator.active) {
                clear(finished);
                finished = null;
            } else {
                indicator.setActive(true);
            }
        }
    }

    private static void notifyQueued(Controller task) {
        task.lock();
    }

    private static void stopTask(Controller task) {
        task.unlock();
    }

    private static void prepare(Controller task) {
        task.attachTask(GameApp.getInstance());
    }

    /**
     * The order is: detach, release, reset the stage to 0 so the task could start again from
     * registration, reset, dispose.
     */
    private static void clear(Controller task) {
        rebind(task);
        task.release();
        task.stage = 0;
        task.clearState();
        stopTask(task);
    }

    private static void rebind(Controller task) {
        task.attachTask((WidgetGroup)null);
    }

    /**
     * While busy, new tasks are disposed and dropped. During a swap only the latest request waits
     * in current, and any earlier waiting one is disposed.
     */
    public final void enqueue(Controller task) {
        if (!busy) {
            notifyQueued(task);
            if (isSwapping()) {
                if (hasCurrent()) {
                    stopTask(current);
                    current = task;
                } else {
                    current = task;
                }
            } else {
                startTask(task, deferred);
            }
        } else {
            stopTask(task);
        }
    }

    public final void onNotify(int time, int elapsed) {
        if (hasFinished()) {
            finishTask();
        }
        // Finishing runs first, and a new controller is advanced only once nothing is left to
        // finish.
        if (hasPending() && !hasFinished()) {
            advanceTask();
        }
        // The executor updates only when no swap is underway.
        if (!isSwapping()) {
            executor.unregister();
        }
    }
}
