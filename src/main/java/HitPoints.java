/**
 * Menu scene with a deadline. Entering registers its state on the clock, and each notification
 * subtracts the elapsed time, capped at 200. At zero the state is unregistered, timeLeft is
 * clamped and input -106 is checked.
 */
public class HitPoints extends MenuScene {
    public int timeLeft;
    
    public HitPoints(int duration) {
        timeLeft = duration;
    }
    
    public void enterChildren() {
        super.enterChildren();
        state.register();
    }

    public final void onNotify(int time, int elapsed) {
        super.onNotify(time, elapsed);
        if (elapsed > 200) {
            elapsed = 200;
        }

        timeLeft -= elapsed;
        if (timeLeft <= 0) {
            state.unregister();
            timeLeft = 0;
            checkInput(-106);
        }
    }
}
