/**
 * Holds one Sequence per kind in a seven-slot array; a second sequence of the same kind replaces
 * the first, and a kind outside 0 to 6 throws.
 */
public final class TileRegistry
{
    public Sequence[] slots = null;

    public TileRegistry()
    {
        this.slots = new Sequence[7];
    }

    public final void register(Sequence sequence)
    {
        this.slots[sequence.kind] = sequence;
    }

    public final Sequence get(byte kind)
    {
        return this.slots[kind];
    }
}
