/**
 * Declares no members, so it behaves just as Sequence does.
 */
public final class FixedTile extends Sequence
{
}
