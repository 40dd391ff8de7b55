/**
 * A status effect that can be chained behind another one. Chained nodes stay pinned
 * until the node in front of them is unlocked.
 */
public final class ChainedSprite extends StatusEffect {
    private ChainedSprite(Owner owner) {
        super(owner, (short)-1, 0, 0);
    }
    public static ChainedSprite createDefault() {
        return new ChainedSprite(GameApp.getInstance().world.buildingTypes);
    }

    public ChainedSprite chainNext;

    public boolean pinned;

    public int savedCount;

    /**
     * Accepts only when unpinned, basic, and occupants is below getCapacity. A type value of 2 is
     * allowed only when active.
     */
    public final boolean canAccept(boolean active) {
        return !pinned &&
                isBasic() &&
                (active || 2 != getType()) &&
                occupants < getCapacity();
    }

    /**
     * Each link behind another node increments occupants.
     */
    public final void lockAndCount() {
        occupants++;
        pinned = true;
    }

    /**
     * Unlocks recursively along the whole chain behind this node and detaches it. The recursion
     * depth equals the chain length.
     */
    public final void unlock() {
        pinned = false;
        if (chainNext != null) {
            chainNext.unlock();
            chainNext = null;
        }
    }

    /**
     * Inserts next directly behind this node. Any chain that next already held is replaced by this
     * node's old tail.
     */
    public final void linkAfter(ChainedSprite next) {
        next.lockAndCount();
        next.chainNext = chainNext;
        chainNext = next;
    }

    public final int getMoodBonus() {
        int bonus = super.getMoodBonus();

        CityStats cityStats = GameApp.getInstance().world.stats.cityStats;

        if (hasNegativeAlignment())
            bonus = MathUtil.max(1, MathUtil.min(3, bonus + cityStats.getFood()));
        else
            bonus += cityStats.getHousing();

        return bonus;
    }

    public final int getUpkeep() {
        if (!isBasic())
            return 0;

        int upkeep = 2;

        if (!hasNegativeAlignment() && getMoodBonus() >= 0)
            upkeep += GameApp.getInstance().world.stats.cityStats.getPollution();

        // Never negative; non-basic effects always get 0.
        return MathUtil.max(0, upkeep);
    }

    public static int moodFactor(byte count) {
        if (1 == count)
            return FixedMath.fromRaw(49152);

        if (2 == count)
            return FixedMath.fromRaw(32768);

        if (3 == count)
            return FixedMath.fromRaw(16384);

        return FixedMath.fixedZero();
    }

    public final void onStart() {
        super.onStart();
        // The count built up while linked moves to savedCount, and occupants restarts at 0.
        savedCount = occupants;
        occupants = 0;
    }

    public ChainedSprite(Owner owner, short id, int row, int col) {
        super(owner, id, row, col);
    }
}
