/**
 * Holds four base values and four offsets in one 12-int array and reports them to a parent
 * Subscriber under index. In offset mode the getters, copyTo, getBoundsArray and getColor add each
 * offset to its base value; otherwise they use the base values alone. refreshAll first calls the
 * parent with false whenever stage is 0. After that it calls the parent with true whenever the
 * base values differ from the cached copy, then updates the cache. load reads the parent, index
 * and absolute flag from an ObjectReader.
 */
public abstract class SpatialObject extends Subscriber {
    public Subscriber parent;
    // Index passed to the parent with each command
    public int index;

    // Non-zero once the cached copy in values[8..11] is valid
    public byte cacheState;

    // Initialization stage used by refreshAll
    public byte stage;

    // [0..3] base values, [4..7] offsets, [8..11] cached copy of the base values
    public int[] values = new int[12];

    // Non-zero when the offsets in values[4..7] are added to the base values
    public byte offsetMode;

    public abstract void onTick(int time, int elapsed);

    public final short getX() {
        if ((this.offsetMode) != 0) {
            // The short cast truncates the sum. For example, 30000 + 10000 gives -25536.
            return (short) (values[0]+values[4]);
        } else {
            return (short) (values[0]);
        }
    }

    public final short getY() {
        if ((offsetMode) != 0) {
            return (short) (values[1]+values[5]);
        } else {
            return (short) (values[1]);
        }
    }

    /**
     * Unlike getX, the sum is not truncated to a short. hasOddX relies on this.
     */
    public final int getXInt() {
        if ((offsetMode) != 0) {
            return (values[0]+values[4]);
        } else {
            return values[0];
        }
    }

    public final boolean hasOddX() {
        // Checks the low bit, so negative odd sums count as odd too. For example, -3 & 1 is 1.
        return (getXInt() & 1) != 0;
    }

    public final void setOffset(short offsetX, short offsetY) {
        values[4] = offsetX;
        values[5] = offsetY;
    }

    /**
     * All four values go into the offset half, values[4..7]; the base values are left unchanged.
     */
    public final void setBounds(short left, short top, short right, short bottom) {
        values[0+4] = left;
        values[1+4] = top;
        values[2+4] = right;
        values[3+4] = bottom;
    }

    public final void setFlag(boolean flag) {
        // Overwrites the X offset with 1 or 0.
        values[0+4] = flag ? 1 : 0;
    }

    public final void copyTo(int[] value, int count) {
        for (int i = 0; i < count; i++) {
            value[i] = values[i];
            // Example: count 2, base (5, 6), offsets (1, 2) and offset mode on give (6, 8). With a
            // count above 4, later slots add the cached copy instead of an offset.
            if (offsetMode != 0) {
                value[i] += values[i+4];
            }
        }
    }

    /**
     * Fills offsets only. A count above 8 runs past the 12-element array.
     */
    public final void copyFrom(int[] value, int count) {
        for (int i = 0; i < count; i++) {
            values[i+4] = value[i];
        }
    }

    public final void setAbsolute(boolean absolute) {
        // false turns offsetMode on and true clears it. A change resets stage, so the next
        // refreshAll unregisters first.
        if (absolute == (offsetMode == 0))
            return;

        offsetMode = (byte) (absolute ? 0 : 1);
        stage = 0;
    }

    public final void refreshAll() {
        if (parent == null)
            return;

        if (stage == 0) { // Are we initialized?
            // A false command first copies the parent's current values into the offsets.
            readFromParent();
            stage = 1;
        }

        // Only base values are compared with the cache, so changing just an offset never triggers
        // a send.
        if (needsRefresh()) {
            parent.handleProperty(index, true, this);
            markClean();
        }
    }

    public final void readFromParent() {
        parent.handleProperty(index, false, this);
    }

    public final boolean needsRefresh() {
        // cacheState 0 means nothing has been sent yet, so the first refresh always reports.
        if (cacheState == 0)
            return true;

        for (int i = 0; i < 4; i++) {
            if (values[i+8] != values[i])
                return true;
        }
        return false;
    }

    public final void markClean() {
        // Copies base values 0..3 into the cache slots 8..11.
        copyRange(8, 0);
        cacheState = 1;
    }

    public final void copyRange(int dest, int src) {
        for (int i = 0; i < 4; i++)
            values[i+dest] = values[i+src];
    }

    public final void setColor(short[] arr) {
        values[4] = ColorUtil.getRed(arr);
        values[5] = ColorUtil.getGreen(arr);
        values[6] = ColorUtil.getBlue(arr);
    }

    public final short[] getColor() {

        short[] color = ColorUtil.createColor();
        if (offsetMode != 0) {
            // The byte cast keeps only the low 8 bits of each channel sum. For example, 250 + 10
            // becomes 4 before conversion.
            ColorUtil.setRed(Crc32Util.toUnsigned((byte) (values[0]+values[4])), color);
            ColorUtil.setGreen(Crc32Util.toUnsigned((byte) (values[1]+values[5])), color);
            ColorUtil.setBlue(Crc32Util.toUnsigned((byte) (values[2]+values[6])), color);

        } else {
            ColorUtil.setRed(Crc32Util.toUnsigned((byte) (values[0])), color);
            ColorUtil.setGreen(Crc32Util.toUnsigned((byte) (values[1])), color);
            ColorUtil.setBlue(Crc32Util.toUnsigned((byte) (values[2])), color);
        }
        return color;
    }

    public void load(ObjectReader reader) {
        this.parent = Subscriber.asListener(reader.readObject((byte) -1, true, false));
        this.index = reader.readIntValue();

        boolean absolute = reader.readBooleanValue();

        // If the flag read here differs from the current mode, stage resets and the next
        // refreshAll reads from the parent again.
        setAbsolute(absolute);
    }

    public final short[] getBoundsArray() {
        short[] rect;
        if ((offsetMode) != 0) {
            rect = RectUtil.makeRect((short) (values[0]+values[4]),
                    (short) (values[1]+values[5]),
                    (short) (values[2]+values[6]),
                    (short) (values[3]+values[7]));
        } else {
            rect = RectUtil.makeRect((short) values[0],
                    (short) values[1],
                    (short) values[2],
                    (short) values[3]);
        }
        return rect;
    }
}
