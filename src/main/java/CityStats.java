/**
 * stats are the saved base values and bonuses are not saved. getStat adds the two and clamps
 * the result.
 */
public final class CityStats {

    public int[] bonuses;

    public int[] stats = null;

    /**
     * Seven value tables, one per level type 0 to 6. levelValue reads the entry at the level that
     * findLevel picks.
     */
    public ItemList[] levels;

    public ItemList thresholds;

    public ObjectReader stream;

    public Slot resource;

    public CityStats() {
        stats = new int[5];
        levels = new ItemList[7];
        bonuses = new int[5];
    }

    public int getEnergy() {
        return levelValue((byte) 4);
    }

    public int getPollution() {
        return levelValue((byte) 5);
    }

    public int getFood() {
        return levelValue((byte) 3);
    }

    public int getPrimary() {
        return levelValue((byte) 1);
    }

    /**
     * Example: with thresholds starting 50, 20, 0, a stat of 30 gives level 1, since 30 < 50 holds
     * but 30 < 20 does not.
     */
    private byte findLevel(byte statType) {
        byte level;
        // Returns the first level whose threshold is at or below the stat, or 6 if there
        // is none.
        for (level = 0; 6 != level && getStat(statType) < thresholds.get(level); level++) {
        }
        return level;
    }

    public void changeStat(byte statType, int delta) {
        // Changes the saved base without clamping; only getStat clamps.
        setStat(statType, stats[statType] + delta);
    }
    public void resetStats() {
        for (int i = 0; i < 5; i++) {
            stats[i] = 0;
        }
    }
    private void setStat(byte statType, int value) {
        stats[statType] = value;
    }

    public int scaleByStat(int value) {
        // Scales by level type 0's value as a percentage: with that value at 80, 250 becomes 250 *
        // 80 / 100 = 200.
        return (value * levelValue((byte) 0)) / 100;
    }
    public int getStat(byte statType) {
        // A base of 90 with a bonus of 30 reads as 100.
        return MathUtil.max(-100, MathUtil.min(100, stats[statType] + bonuses[statType]));
    }

    public int getHousing() {
        return levelValue((byte) 2);
    }

    public int computeScore() {
        // Clamping bounds the doubled sum to -1000..1000, so the score lies in -2..2 after
        // truncating division. All stats at 60 give 600 / 500 = 1.
        int score = getStat((byte) 0) * 2 + getStat((byte) 1) * 2 + getStat((byte) 2) * 2 + getStat((byte) 4) * 2 + getStat((byte) 3) * 2;
        return score / 500;
    }

    public boolean isReady() {
        return stream != null && stream.isDone();
    }

    public int getCrime() {
        return levelValue((byte) 6);
    }

    public void addBonus(byte statType, int bonus) {
        bonuses[statType] = bonuses[statType] + bonus;
    }

    public void release() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = null;
        }
        thresholds = null;
        // levelValue cannot be used until loadResource and loadLevels run again.
        GameApp.getInstance().assetLoader.release(resource);
        stream = null;
        resource = null;
    }
    public void loadLevels() {
        for (int i = 0; i < 7; i++) {
            levels[i] = ItemList.fromObject(stream.getValue(i));
        }
        thresholds = ItemList.fromObject(stream.getValue(7));
    }
    private static byte statForLevel(byte levelType) {
        byte statType;
        // Level types 1, 2 and 3 share stat 1, so getPrimary, getHousing and getFood pick the same
        // level from different tables. Types 4, 5 and 6 map to stats 2, 3 and 4.
        switch (levelType) {
        case 0:
            statType = 0;
            break;
        case 1:
        case 2:
        case 3:
            statType = 1;
            break;
        case 4:
            statType = 2;
            break;
        case 5:
            statType = 3;
            break;
        case 6:
            statType = 4;
            break;
        default:
            statType = 6;
            break;
        }
        return statType;
    }
    public void clearBonus(byte statType) {
        bonuses[statType] = 0;
    }

    public boolean isActive() {
        return stream != null && stream.isActive();
    }
    private int levelValue(byte levelType) {
        return levels[levelType].get(findLevel(statForLevel(levelType)));
    }

    public static CityStats read(ByteStream stream) {
        // The saved form is five shorts, stats 0 to 4 in order, matching write. Bonuses are not
        // stored.
        CityStats cityStats = new CityStats();
        for (int i = 0; i < 5; i++) {
            cityStats.stats[i] = stream.readShort();
        }
        return cityStats;
    }
    public void loadResource() {
        // loadLevels reads entries 0 to 7 of this stream, so isReady should hold first.
        resource = GameApp.getInstance().assetLoader.acquire(4);
        stream = resource.data;
    }
    public void write(ByteStream stream) {
        for (int i = 0; i < 5; i++) {
            stream.writeShort((short) stats[i]);
        }
    }
}
