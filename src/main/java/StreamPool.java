/**
 * Holds three lazily acquired asset slots: primary uses id 3, secondary 2 and tertiary 1. getSound
 * picks one by index range.
 */
public final class StreamPool {

    /**
     * Serves sound indices 2 to 6 in getSound.
     */
    public Slot primary;

    /**
     * Serves sound index 1 in getSound.
     */
    public Slot secondary;

    /**
     * Serves sound index 0 in getSound.
     */
    public Slot tertiary;

    /**
     * Index 0 reads the tertiary slot, 1 the secondary and 2 to 6 the primary, and
     * ItemTable.indexOf gives the entry within it. The chosen slot must already be acquired. Any
     * other index leaves data null, so getValue throws.
     */
    public final MediaTypeReader getSound(byte index) {
        ObjectReader data = null;
        int itemIndex = ItemTable.indexOf(index);
        if (isTertiaryRange(index)) {
            data = tertiary.data;
        } else if (isSecondaryRange(index)) {
            data = secondary.data;
        } else if (isPrimaryRange(index)) {
            data = primary.data;
        }

        return MediaTypeReader.cast(data.getValue(itemIndex));
    }

    /**
     * Acquires only when empty, so repeated calls keep one slot. releaseTertiary nulls the field
     * so a later call acquires again.
     */
    public final void acquireTertiary() {
        if (null == tertiary) {
            tertiary = GameApp.getInstance().assetLoader.acquire(1);
        }
    }

    public final void releaseTertiary() {
        if (null != tertiary) {
            GameApp.getInstance().assetLoader.release(tertiary);
            tertiary = null;
        }
    }

    /**
     * Gives false when nothing has been acquired yet.
     */
    public final boolean isTertiaryReady() {
        return null != tertiary && tertiary.isReady();
    }

    public final void acquireSecondary() {
        if (null == secondary) {
            secondary = GameApp.getInstance().assetLoader.acquire(2);
        }
    }

    public final void releaseSecondary() {
        if (hasSecondary()) {
            GameApp.getInstance().assetLoader.release(secondary);
            secondary = null;
        }
    }

    public final boolean isSecondaryReady() {
        return hasSecondary() && secondary.isReady();
    }

    public final boolean hasSecondary() {
        return null != secondary;
    }

    /**
     * Follows the same acquire-once and release-then-null pattern as the tertiary and secondary
     * slots.
     */
    public final void acquirePrimary() {
        if (null == primary) {
            primary = GameApp.getInstance().assetLoader.acquire(3);
        }
    }

    public final void releasePrimary() {
        if (null != primary) {
            GameApp.getInstance().assetLoader.release(primary);
            primary = null;
        }
    }

    public final boolean isPrimaryReady() {
        return null != primary && primary.isReady();
    }

    private static boolean isTertiaryRange(byte index) {
        return index >= 0 && index < 1;
    }

    private static boolean isSecondaryRange(byte index) {
        return index >= 1 && index < 2;
    }

    private static boolean isPrimaryRange(byte index) {
        return index >= 2 && index < 7;
    }
}
