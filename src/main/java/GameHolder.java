/*
 * Holds engine-wide objects such as the pending-load queue, vibrator and random seed. getInstance
 * returns the midlet's static engine field.
 */
import java.util.Vector;

public final class GameHolder {

    public Vector pendingLoads = Archive.newQueue();

    public Game2 app;

    public Vibrator vibrator;

    public int randomSeed;

    public simcitysocieties midlet;

    public Game audio;

    public static GameHolder getInstance() {
        return simcitysocieties.engine;
    }
}
