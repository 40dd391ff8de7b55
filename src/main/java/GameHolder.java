import java.util.Vector;

public final class GameHolder {

    public Vector listeners = Archive.getRecords();

    public Game2 sound;

    public Vibrator display;

    public int flags;

    public simcitysocieties game;

    public Game inputs;

    public static GameHolder getInstance() {
        // Returns the shared engine field; no instance is created here.
        return simcitysocieties.engine;
    }
}
