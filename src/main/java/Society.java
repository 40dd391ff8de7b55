/**
 * Fixed pool of 500 citizens. Only the first count slots are live; slots past count always hold
 * fresh Pet objects, so getSlot never returns null below 500.
 */
public final class Society
{
    /**
     * Fixed-point weights indexed by rating type 0..4. setWeight adds to them, and computeRating
     * turns them into a bonus on top of the matching stats entry.
     */
    public int[] weights;
    /**
     * Number of live citizens already updated in the current pass. advance raises it, reset clears
     * it, and removeAt may lower it; replenish only acts while it is below count.
     */
    public int updateCursor;
    /**
     * Random starting slot picked on the first advance after a reset, so a pass does not always
     * begin at slot 0.
     */
    public int rotation;
    /**
     * Smoothed percentage of live citizens with work. computeScore returns it for rating type 2,
     * and fedRate plays the same part for type 3.
     */
    public int activeRate;
    public Pet[] slots;
    /**
     * Indexed by rating type in computeRating, so stats[t] is the base value of rating t.
     */
    public int[] stats;
    /**
     * Cleared by reset. The next advance sets it, runs the sickness pass and picks a new rotation.
     */
    public boolean initialized;
    /**
     * Live slot count, kept at 500 or below by growTo.
     */
    public int count;
    public int fedRate;

    private boolean checkAll()
    {
        // An empty society gives true.
        boolean flag = true;
        int i = 0;
        do
        {
            // The test comes before the call, so once a citizen fails tryFindWork no later citizen
            // is asked.
            if(i >= count || !flag)
                break;
            flag = getSlot(i).tryFindWork();
            i++;
        } while(true);
        return flag;
    }

    public Society()
    {
        stats = new int[5];
        weights = FixedMath.zeroArray(5);
        slots = new Pet[500];
        // Every weight is set to fixedZero after zeroArray, whatever zeroArray stored. count
        // starts at 0, so all 500 pre-made Pets begin as spares.
        for(int i = 0; i < 5; i++)
            weights[i] = FixedMath.fixedZero();

        for(int i = 0; i < 500; i++)
            slots[i] = new Pet();

    }

    public final int countIdle()
    {
        int idle = 0;
        for (int idx = 0; idx < count; idx++)
        {
            Pet citizen = getSlot(idx);
            if (!citizen.hasWork())
                idle++;
        }
        return idle;
    }

    /**
     * Walks the live slots from index 0 until count of them have accepted the effect. A count of 0
     * or less does nothing.
     */
    public final void releaseFrom(StatusEffect effect, int count)
    {
        // The parameter count shadows the field. this.count bounds the scan, and leave is not
        // called again once the parameter reaches 0.
        for (int i = 0; count > 0 && i < this.count; i++)
            if (getSlot(i).leave(effect))
                count--;

    }

    /**
     * Table of seven tiers (0..6); any other tier gives -1.
     */
    public static int tierValue(byte column, byte tier)
    {
        // Column 0 thresholds rise strictly from -100 to 86; findTier's downward scan relies on
        // that order.
        int value = -1;
        switch (tier)
        {
            case 0:
                if (column == 0)
                    value = -100;
                else if (column == 1)
                    value = 0;
                else
                    value = 0;
                break;
            case 1:
                if (column == 0)
                    value = -85;
                else if (column == 1)
                    value = 50;
                else
                    value = 5;
                break;
            case 2:
                if (column == 0)
                    value = -55;
                else if (column == 1)
                    value = 70;
                else
                    value = 10;
                break;
            case 3:
                if (column == 0)
                    value = -20;
                else if (column == 1)
                    value = 90;
                else
                    value = 90;
                break;
            case 4:
                if (column == 0)
                    value = 21;
                else if (column == 1)
                    value = 100;
                else
                    value = 100;
                break;
            case 5:
                if (column == 0)
                    value = 56;
                else if (column == 1)
                    value = 100;
                else
                    value = 100;
                break;
            case 6:
                if (column == 0)
                    value = 86;
                else if (column == 1)
                    value = 100;
                else
                    value = 100;
                break;
        }
        return value;
    }

    /**
     * Returns the highest tier whose column-0 threshold is at or below mood. Example: 30
     * skips 86 and 56 and stops at tier 4 (threshold 21). Any mood of at least -100 gives a
     * result in 0..6.
     */
    public static byte findTier(int mood)
    {
        byte tier;
        // The loop body is empty: tier drops until its column-0 threshold is at or below mood.
        for (tier = 6; mood < tierValue((byte) 0, tier); tier--);
        return tier;
    }

    /**
     * Chooses another live citizen for mySlotIdx to feed from. The scan starts at a random offset
     * and prefers the lowest pending, or a citizen with work over one without. It stops early on a
     * citizen that has work and 0 pending. With a single citizen the only candidate is itself, so
     * nothing is fed.
     */
    private void balanceSlot(int mySlotIdx)
    {
        int chosenIdx = -1;
        int lowestPending = -1;
        boolean pickHasWork = false;
        boolean chosen = false;
        int count = this.count;
        int randomOffset = MathUtil.randomShort((short) 0, (short) (count - 1));
        for (int trial = 0; trial < count && !chosen; trial++)
        {
            int candidateIdx = (trial + randomOffset) % count;
            if (candidateIdx == mySlotIdx)
                continue;
            Pet otherSlot = getSlot(candidateIdx);
            int pending = otherSlot.pending;
            // A candidate with work can replace a pick without work even if its pending is higher.
            // For example, a pick with pending 2 and no work is replaced by a candidate with
            // pending 5 that has work.
            if (lowestPending == -1 || pending < lowestPending || !pickHasWork && otherSlot.hasWork())
            {
                lowestPending = pending;
                chosenIdx = candidateIdx;
                pickHasWork = otherSlot.hasWork();
                if (pickHasWork && lowestPending == 0)
                    chosen = true;
            }
        }
        if (chosenIdx != -1)
            getSlot(mySlotIdx).feed(getSlot(chosenIdx));
    }


    public final int getRating(byte ratingType)
    {
        // Types 0 and 1 return the clamped computeRating directly. Every other type goes through
        // computeScore.
        if (isExtended(ratingType))
            return computeScore(ratingType);
        else
            return computeRating(ratingType);
    }

    public final int computeScore(byte ratingType)
    {
        int rating = computeRating(ratingType);
        int healthRating = computeRating((byte) 0);
        // A type-0 rating of 0 returns 0 before any division by it.
        if (healthRating == 0)
            return 0;
        int result;
        switch (ratingType)
        {
            case 0:
                result = 100;
                break;

            case 1:
                int lowerBound = -100 * healthRating;
                int upperBound = 100 * healthRating;
                // Maps the range -100h..100h onto 0..100. With h=10 the bounds are -1000 and 1000,
                // and a rating of 0 gives (0+1000)*100/2000 = 50.
                result = (rating - lowerBound) * 100 / (upperBound - lowerBound);
                break;

            case 4:
                // Ratio to the type-0 rating as a percentage: 30 of 40 gives 75.
                result = rating * 100 / healthRating;
                break;

            case 2:
                result = activeRate;
                break;

            case 3:
                result = fedRate;
                break;
            default:
                result = rating;
                break;
        }
        return result;
    }

    public final void replenish()
    {
        if (updateCursor < count)
        {
            int timeToUpdate = FixedMath.fromPowerOfTwo(16);
            // Runs one advance step of FixedMath.fromPowerOfTwo(16) only while the current pass is
            // unfinished.
            advance(timeToUpdate);
        }
    }

    /**
     * Reads the layout that write produces: count, stats[2], stats[3], then seven kind tallies.
     * hungryCount works out to count - stats[3], the number of deficient citizens. growTo must run
     * first so the assignment and marking steps below index live slots.
     */
    public static Society read(ByteStream in, CardZones deck)
    {
        Society society = new Society();

        int count = in.readShort();
        int activeCount = in.readShort();
        int fedCount = in.readShort();
        int hungryCount = count - fedCount;
        int[] tally = new int[7];

        for (int trait = 0; trait < 7; trait++)
            tally[trait] = in.readShort();

        society.growTo(count);
        assignWorkplaces(society, deck);
        assignHomes(society, deck);
        assignKinds(society, tally);
        markLatest(society, activeCount);
        markLast(society, hungryCount);
        // A forced refresh sets activeRate and fedRate straight from the loaded flags instead of
        // easing them from 0.
        society.refreshStats();
        return society;
    }

    public final void removeRandom(int count)
    {
        for (int i = 0; i < count; i++)
        {
            // The upper bound is read again each time, because removeAt shrinks count after every
            // removal.
            int who = MathUtil.randomShort((short) 0, (short) (this.count - 1));
            removeAt(who);
        }
    }

    /**
     * Rebuilds stats: [0] live count, [1] mood sum, [2] active, [3] not deficient, [4] not free.
     * activeRate and fedRate become percentages of [2] and [3]. They are 0 when empty, and unless
     * forceUpdate is set they are smoothed.
     */
    private void updateStats(boolean forceUpdate)
    {
        int size = count;
        int sumValues = 0;
        int numReady = 0;
        int numHungry = 0;
        int numHoused = 0;
        for (int i = 0; i < size; i++)
        {
            Pet slot = getSlot(i);
            sumValues += slot.mood;
            if (slot.hasWork())
                numReady++;

            if (slot.isHungry())
                numHungry++;

            if (!slot.isHomeless())
                numHoused++;

        }
        stats[0] = size;
        stats[1] = sumValues;
        stats[2] = numReady;
        stats[3] = size - numHungry;
        stats[4] = numHoused;
        int active = 0;
        int fed = 0;
        if (size > 0)
        {
            active = numReady * 100 / size;
            fed = stats[3] * 100 / size;
        }
        if (!forceUpdate)
        {
            // Rates only step toward their new values; see moveToward for the step size.
            active = moveToward(activeRate, active);
            fed = moveToward(fedRate, fed);
        }
        activeRate = active;
        fedRate = fed;
    }

    private static boolean isExtended(byte ratingType)
    {
        // Only types 0 and 1 are plain ratings.
        return ratingType != 0 && ratingType != 1;
    }

    /**
     * Adds a weighted bonus to stats[ratingType] and clamps the sum. Type 0 stays within 0..500.
     * Type 1 stays within ±100 times the type-0 rating. Other types stay within 0..type-0 rating.
     * For example, if the type-0 rating is 40, a type-2 sum of 50 is clamped to 40.
     */
    private int computeRating(byte ratingType)
    {
        int bonus;
        int lowerBound;
        int upperBound;
        if (ratingType == 0)
        {
            bonus = FixedMath.shiftRight(16, FixedMath.multiply(stats[0], weights[ratingType]));
            lowerBound = 0;
            upperBound = 500;
        }
        else if (ratingType == 1)
        {
            // The type-1 bonus scales with count*200, not with a stats entry, and its base
            // stats[1] is the mood sum.
            bonus = FixedMath.shiftRight(16, FixedMath.multiply(count * 200, weights[ratingType]));
            lowerBound = -100 * computeRating((byte) 0);
            upperBound = 100 * computeRating((byte) 0);
        }
        else
        {
            bonus = FixedMath.shiftRight(16, FixedMath.multiply(count, weights[ratingType]));
            lowerBound = 0;
            upperBound = computeRating((byte) 0);
        }
        
        int v = stats[ratingType] + bonus;
        return MathUtil.min(upperBound, MathUtil.max(lowerBound, v));
    }

    private Pet getSlot(int idx)
    {
        return slots[idx];
    }

    /**
     * The citizen is deactivated and freed before it is dropped. Later slots shift down one, and
     * the vacated last slot gets a new Pet so the pool stays full. updateCursor drops by one
     * when idx is at or past updateCursor - 1, and never below 0.
     */
    private void removeAt(int idx)
    {
        Pet slot = getSlot(idx);
        if (slot.hasWork())
            slot.leaveWork();
        if (!slot.isHomeless())
            slot.leaveHome();
        // When idx is the last live slot the shift loop does not run, and the vacated slot is
        // refilled below.
        slots[idx] = null;
        count--;
        for (int i = idx; i < count; i++)
            slots[i] = slots[i + 1];

        slots[count] = new Pet();
        if (idx + 1 >= updateCursor && updateCursor > 0)
            updateCursor--;
    }

    /**
     * Sends the energy percentage of live citizens away as one run of consecutive slots that
     * starts at a random offset and wraps. For example, energy 25 with 40 citizens departs 10 of
     * them. The count is printed to standard output.
     */
    private void simulateSickness()
    {
        GameApp app = GameApp.getInstance();
        int count = this.count;
        int sickPercentage = app.world.stats.cityStats.getEnergy();
        int numSick = sickPercentage * count / 100;
        // Caps the run at count when the percentage is above 100.
        numSick = MathUtil.min(numSick, count);
        TextBuffer debugBuf = new TextBuffer(ByteUtil.stringToBytes("sim sick :"));
        debugBuf.set(new TextBuffer(numSick));
        System.out.println(debugBuf);
        // Skipping when numSick is 0 also keeps randomShort from being called with the range 0..-1
        // on an empty society.
        if (numSick > 0)
        {
            short offsetIdx = MathUtil.randomShort((short) 0, (short) (count - 1));
            for (int i = 0; i < numSick; i++)
            {
                int pick = (i + offsetIdx) % count;
                Pet slot = getSlot(pick);
                slot.depart();
            }
        }
    }

    /**
     * Each zone-2 card covers group.occupants consecutive slots from index 0. Every entry must be an
     * ActionTimer, and the sizes must total at most 500.
     */
    private static void assignWorkplaces(Society society, CardZones deck)
    {
        StatusEffect deckCards[] = deck.getZone((byte) 2);
        int numCards = deck.getZoneCount((byte) 2);

        int totalSlotCount = 0;
        for (int cardIdx = 0; cardIdx < numCards; cardIdx++)
        {
            ActionTimer group = (ActionTimer) deckCards[cardIdx];
            int numSlots = group.occupants;
            for (int i = 0; i < numSlots; i++)
                society.getSlot(totalSlotCount++).workplace = group;
        }
    }

    /**
     * Same fill pattern as assignWorkplaces, but uses zone-0 cards cast to Upkeep and sets home.
     */
    private static void assignHomes(Society society, CardZones deck)
    {
        StatusEffect deckCards[] = deck.getZone((byte) 0);
        int numCards = deck.getZoneCount((byte) 0);
        int totalSlotCount = 0;
        for (int cardIdx = 0; cardIdx < numCards; cardIdx++)
        {
            Upkeep group = (Upkeep) deckCards[cardIdx];
            int numSlots = group.occupants;
            for (int i = 0; i < numSlots; i++)
                society.getSlot(totalSlotCount++).home = group;
        }
    }

    /**
     * tally[k] consecutive slots from index 0 get tier k. Because write builds the tallies from
     * live citizens, their sum equals the stored count.
     */
    private static void assignKinds(Society society, int[] tally)
    {
        int totalSlotCount = 0;
        for (int kind = 0; kind < 7; kind++)
        {
            int numKinds = tally[kind];
            for (int i = 0; i < numKinds; i++)
                society.getSlot(totalSlotCount++).setTier((byte) kind);

        }
    }

    /**
     * Walks back from the last live slot over count slots and marks only those with work as
     * resting. count must not exceed society.count, or the index goes negative.
     */
    private static void markLatest(Society society, int count)
    {
        for (int i = 0; i < count; i++)
        {
            Pet slot = society.getSlot(society.count - i - 1);
            if (slot.hasWork())
                slot.setResting(true);
        }
    }

    public final void reset()
    {
        initialized = false;
        updateCursor = 0;
        // Non-forced update, so the rates ease toward their current values.
        updateStats(false);
    }

    /**
     * Marks the last count live slots hungry, the same backward walk as markLatest but without a
     * work check.
     */
    private static void markLast(Society society, int count)
    {
        for (int i = 0; i < count; i++)
        {
            Pet slot = society.getSlot(society.count - i - 1);
            slot.setHungry(true);
        }
    }

    private int countKind(byte kind)
    {
        int count = 0;
        for (int i = 0; i < this.count; i++)
        {
            Pet slot = getSlot(i);
            if (slot.getTier() == kind)
                count++;
        }
        return count;
    }

    /**
     * Drains each live citizen's accumulated amount and scales the total by the primary
     * percentage. For example, a total of 250 at 80 gives 200, with the division truncating.
     */
    public final int collectIncome()
    {
        int total = 0;
        for (int i = 0; i < count; i++)
        {
            Pet slot = getSlot(i);
            total += slot.takeAccumulated();
        }
        int rate = GameApp.getInstance().world.stats.cityStats.getPrimary();
        return total * rate / 100;
    }

    /**
     * Steps a third of the gap, at least 1, and never overshoots. From 0 to 10 it moves to 3, and
     * from 9 to 10 it moves to 10.
     */
    private int moveToward(int src, int dst)
    {
        int diff = MathUtil.abs(dst - src);
        int delay = MathUtil.max(1, diff / 3);
        int amount;
        if (src == dst)
            amount = 0;
        else if (src < dst)
            amount = delay;
        else
            amount = -delay;

        return src + amount;
    }

    private void refreshStats()
    {
        updateStats(true);
    }

    public final void setWeight(byte ratingType, int weight)
    {
        int lastWeight = weights[ratingType];
        // Adds weight to the stored value instead of replacing it; resetWeight is the only way
        // back to zero.
        weights[ratingType] = FixedMath.add(weight, lastWeight);
    }

    public final void resetWeight(byte ratingType)
    {
        weights[ratingType] = FixedMath.fixedZero();
    }

    /**
     * Writes the short layout that read expects; the kind tallies come from countKind.
     */
    public final void write(ByteStream out)
    {
        out.writeShort((short) count);
        out.writeShort((short) stats[2]);
        out.writeShort((short) stats[3]);
        for (int kind = 0; kind < 7; kind++)
        {
            int numKinds = countKind((byte) kind);
            out.writeShort((short) numKinds);
        }
    }

    public final void advance(int timeToAdvance)
    {
        // The local copy is taken before simulateSickness, which departs citizens but does not
        // change count.
        int count = this.count;
        if (!initialized)
        {
            initialized = true;
            simulateSickness();
            if (count > 0)
                rotation = MathUtil.randomShort((short) 0, (short) (count - 1));
        }
        // The number of citizens to update is count times the elapsed time, rounded down to a
        // whole step.
        int timeToUpdate = FixedMath.multiply(this.count, timeToAdvance);
        timeToUpdate = FixedMath.roundDown(16, timeToUpdate);
        // Capped at count - updateCursor, so each live citizen is updated at most once per pass. A
        // positive result also means count is above 0, which keeps the modulo below safe.
        int numIters = MathUtil.min(FixedMath.shiftRight(16, timeToUpdate), this.count - updateCursor);
        for (int iter = 0; iter < numIters; iter++)
        {
            // With count 10, cursor 8, rotation 5 and iter 1, the slot is (8+1+5)%10 = 4.
            int slot = (updateCursor + iter + rotation) % count;
            Pet citizen = getSlot(slot);
            citizen.update();
            if (citizen.isAlerted())
                balanceSlot(slot);
        }

        updateCursor += numIters;
    }

    /**
     * Adds newCount slots to the existing count instead of setting count to newCount, and stops at
     * 500. From 498, growTo(5) reaches 500.
     */
    private void growTo(int newCount)
    {
        for (int i = 0; i < newCount; i++)
            if (500 > count)
                count++;

    }

    public final boolean growAndCheck(int newCount)
    {
        growTo(newCount);
        // Both checks run before the results are combined, so home-finding is tried even when
        // work-finding would fail.
        boolean start = allDone();
        boolean check = checkAll();
        return check && start;
    }

    public final boolean allDone()
    {
        boolean housed = true;
        for (int i = 0; i < count; i++)
        {
            Pet slot = getSlot(i);
            // The non-short-circuit &= means every citizen tries to find a home, even after an
            // earlier one fails.
            housed &= slot.tryFindHome();
        }
        return housed;
    }
}
