/**
 * Holds a kind byte, an offset and its own copy of count ints. It also has a flag that subclasses
 * can handle differently by overriding markFlag and clearFlag.
 */
public class Sequence {
    public byte kind;

    public int[] values;

    public int length;

    public boolean flagged;

    public int offset;

    public Sequence() {
        kind = 7;
        values = null;
    }

    public final void setValues(byte kind, int[] values, int count, int offset) {
        this.kind = kind;
        // The source array needs at least count entries. The copy keeps later changes to the
        // source out of values.
        this.values = new int[count];
        this.length = count;
        this.offset = offset;
        for (int i = 0; i < count; i++) {
            this.values[i] = values[i];
        }
    }

    /**
     * The argument is ignored here.
     */
    public void markFlag(int value) {
        flagged = true;
    }

    public void clearFlag() {
        flagged = false;
    }
}
