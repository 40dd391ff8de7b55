/**
 * Subtracts each notified elapsed time from timeLeft, and at zero clamps it, leaves the active
 * state and sends eventCode to its owner. Type 0 starts with 2000 and period 2, and createView
 * passes that period to its MapScene.
 */
public final class Countdown extends TimedAction {
    public byte eventCode = 14;
    public int timeLeft;
    public int period = -1;

    public static int getWidth() {
        return 52;
    }

    public static int getHeight() {
        return 52;
    }

    public final void createView() {
        view = new MapScene(period);
    }

    public final void onNotify(int time, int elapsed) {
        timeLeft -= elapsed;
        if (timeLeft <= 0) {
            timeLeft = 0;
            expire();
        }
    }

    private void expire() {
        enterActive(false);
        owner.onEvent(eventCode);
    }

    public Countdown(GameScreen2 scene, byte type) {
        super(scene);
        // Replaces the initializer's 14, so a constructed Countdown reports 5.
        eventCode = 5;

        switch(type) {
            case 0:
                timeLeft = 2000;
                period = 2;
                break;
            default:
                break;
        }

    }
}
