/**
 * Stores kind as a byte and allocates by it: kind 0 gets a GameElement(98) primary, kind 3 a
 * GameElement(30) secondary, and kind 2 or any other kind allocates nothing.
 */
public final class Cell {

    public byte flag;
    public short[] shorts;
    public GameElement primary;
    public GameElement secondary;
    public Table extra;
    public Cell parent;
    public byte kind;
    public Cell next;
    public short[] table;

    public Cell(int kind) {
        this.kind = (byte) kind;
        switch (kind) {
            case 2:
                table = null;
                break;

            case 0:
                primary = new GameElement(98);
                break;

            case 3:
                secondary = new GameElement(30);
                break;
        }
    }
}
