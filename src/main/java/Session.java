/**
 * Builds a GameElement(49) buffer with bit flag 25 set through CellCodec; spare and cache start
 * null and the counters start at zero.
 */
public final class Session {

    public GameElement buffer;
    public GameElement spare;
    public GameElement cache;
    public int index = 0;
    public int revision;
    public int count;

    public Session() {
        buffer = new GameElement(49);
        CellCodec.setBitFlag(25, true, buffer);
    }
}
