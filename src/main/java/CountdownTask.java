/**
 * Advances the board on every notify and finishes once steps reach maxValue, unless maxValue is
 * -1.
 */
public final class CountdownTask extends ResettableComponent {
    private CountdownTask(Notifier board, int maxValue) {
        this.board = board;
        this.maxValue = maxValue;
        controller = new ForwardingWidget();
        controller.delegate = this;
    }

    public Notifier board;
    public ForwardingWidget controller;
    public int maxValue;

    public final void onNotify(int time, int elapsed) {
        Notifier board = this.board;
        board.onTick(0, elapsed);

        if (0xffffffff != maxValue) { // -1 means no limit
            if (FixedMath.isNonNegative(board.getScale())) {
                // Only checked while the current value is non-negative. On reaching the limit it
                // rewinds first, then sends command 1 to the target if one is set.
                if (board.elapsed >= maxValue) {
                    rewind();
                    notifyFinished();
                }
            }
        }
    }

    public final void play() {
        Notifier board = this.board;
        controller.register();
        // Notifier advances only while paused is false, so play() lets the board play and
        // pauseAtStart() in rewind holds it at 0.
        board.play();
        board.onTick(0, 0);
    }

    public final void rewind() {
        Notifier board = this.board;
        // Setting elapsed to the maximum makes the board read as complete before start runs.
        board.elapsed = maxValue;
        board.onTick(0, 0);
        board.pauseAtStart();
        controller.unregister();
    }

    private void detach(boolean discard) {
        super.restart();
        // Rewinds only when a board exists, then drops it, so onNotify needs a new board after
        // restart.
        if (board != null)
            rewind();

        board = null;
    }

    private void notifyFinished() {
        ForwardingWidget task = target;
        if (task != null)
            task.handleEvent(null, 1, index);
    }

    public final void restart() {
        detach(false);
    }

    public CountdownTask(Notifier board) {
        this(board, 0xffffffff);
    }
}
