/**
 * Reads and writes big-endian bytes, shorts and words, stores and fetches values by fixed slot
 * numbers in GameElement nodes, and does small lookups on packed ints, chains and trees.
 * Multi-byte reads take the high byte first, as writeShort writes them. The grid helpers treat a
 * node's slot arrays as 96-wide rows. isReachable follows the links in shortBuffer, while
 * containsNode and isRooted walk parents through getParent.
 */
public final class CellCodec {
    // Successor links between entries; -1 ends a chain.
    public static short[] shortBuffer = {
            2, -1, -1, 58, -1, 62, -1, 153,
            -1, -1, 136, -1, 92, 142, 2, 92,
            122, 147, 4, -1, -1, 95, 35, 41,
            -1, 164, -1, -1, -1, -1, -1, -1,
            7, 166, -1, -1, 97, 104, 46, -1,
            89, 35, 7, 142, -1, 23, -1, 115,
            -1, -1, -1, 35, -1, -1, 41, 155,
            97, 35, 39, -1, -1, 95, 119, -1,
            -1, -1, -1, -1, -1, 68, 115, -1,
            97, -1, -1, 43, -1, 166, -1, 95,
            -1, 70, -1, 97, 154, 95, 7, 166,
            147, 173, -1, -1, 166, 35, 35, 46,
            87, 35, -1, 92, 143, -1, -1, -1,
            142, 155, -1, -1, -1, -1, -1, 113,
            95, 166, -1, 95, 31, -1, 35, 155,
            77, 41, 54, -1, -1, -1, -1, 153,
            -1, -1, 115, -1, -1, -1, -1, 90,
            -1, -1, -1, 161, 92, -1, 151, 16,
            7, 115, 121, 10, 4, -1, -1, 122,
            13, 95, 16, -1, -1, 24, 119, 46,
            147, 142, -1, -1, 115, -1, 130, 35,
            46, 142, -1, -1, 4, 142, -1, 45
    };
    public static GameCanvas currentScreen;
    public static boolean enabled = true;
    public static GameElement currentNode;
    public static GameElement activeFrame;
    public static simcitysocieties canvas, city;
    public static Object lock = new Object();
    public static GameElement scratchNode;
    public static boolean busy = true;
    public static boolean debugMode = false;

    /**
     * Wraps the code in a new GameElement of kind 110 and attaches it to parent with a zero tag.
     */
    private static void emitCode(int code, GameElement parent) {
        NodeOps.attachNode((byte) 0, new GameElement(code, 110), parent);
    }

    public static boolean matchesAt(GameElement parent) {
        GameElement target = (GameElement) parent.slots[3];
        short value = NodeOps.readSlot(parent);
        return isNegativeByte(value, target);
    }

    /**
     * Row-major index with rows 96 wide, so (5, 2) is index 5 + 192 = 197 in the boolean array in
     * slot 1.
     */
    public static void setCellFlag(int x, int y, boolean flag, GameElement parent) {
        int index = x + 96 * y;
        ((boolean[]) parent.slots[1])[index] = flag;
    }

    /**
     * Reads two shorts, high first; the masks drop sign extension, so 0x1234 then (short) 0xABCD
     * give 0x1234ABCD.
     */
    public static int readWord(GameElement parent) {
        int ret = (readShort(parent) << 16) & ~0xffff;
        int low = readShort(parent) & 0xffff;
        ret |= low;
        return ret;
    }

    public static int readIndex(GameElement parent) {
        GameElement target = (GameElement) parent.slots[3];
        short value = NodeOps.readSlot(parent);
        return NodeOps.lookupIndex(value, target);
    }

    /**
     * The state and the limit at index 5 of the int array in slot 0 are set only after resetFrame
     * has run.
     */
    public static void beginSegment(int limit, GameElement parent) {
        resetFrame(parent);
        parent.state = 1;
        setIntAt0(5, limit, parent);
    }

    public static GameElement findNode(short id, GameElement parent) {
        return NodeOps.getChildAt(id, 36, parent);
    }

    public static void startAlternate(GameElement parent) {
        resetFrame(parent);
        parent.state = 2;
        parent.mode = 1;
    }

    /**
     * Uses the same 96-wide layout as setCellFlag, but reads the byte array in slot 2.
     */
    public static byte getCellByte(int x, int y, GameElement parent) {
        int index = x + 96 * y;
        return ((byte[]) parent.slots[2])[index];
    }

    public static GameElement findChild(short id, GameElement parent) {
        return NodeOps.getChildAt(id, 37, parent);
    }

    /**
     * Code 3 recurses with 2, which yields 3, so 0 and 1 map to themselves and every other code
     * gives 3.
     */
    public static byte mapCode(byte code, GameElement parent) {
        return switch (code) {
            case 0 -> (byte) 0;
            case 1 -> (byte) 1;
            case 2 -> (byte) 3;
            case 3 -> mapCode((byte) 2, parent);
            default -> (byte) 3;
        };
    }

    public static int readBits(short mask, GameElement parent) {
        return NodeOps.getBitsAt(mask, 1, parent);
    }

    /**
     * The arithmetic shift keeps the sign of the upper half, so a packed value of 0x00050003 gives
     * 5.
     */
    public static int readCount(GameElement parent) {
        return NodeOps.getPackedInt(0, parent) >> 16;
    }

    public static void initOverflow(GameElement parent) {
        startAlternate(parent);
        parent.slots[8] = new GameElement(31);
    }

    /**
     * Checks one bit of packed int 0; a packed value of 0b1010 gives true for bit 1 and false for
     * bit 0.
     */
    private static boolean testBit(int bit, GameElement parent) {
        return ((NodeOps.getPackedInt(0, parent) >> bit) & 1) == 1;
    }

    private static int readSecondCount(GameElement parent) {
        return NodeOps.getPackedInt(1, parent) >> 16;
    }

    /**
     * True outside the inclusive range 0..27, so 27 gives false while 28 and -1 give true.
     */
    public static boolean isOutOfRange(byte value) {
        boolean inside = !(value < 0) && !(value > 27);
        return !inside;
    }

    public static GameElement getLeft(GameElement parent) {
        return (GameElement) parent.slots[2];
    }

    public static void resetState(GameElement parent) {
        NodeOps.clearFlags(parent);
        NodeOps.setField(2, (short) -1, parent);
    }

    public static GameElement getTail(GameElement parent) {
        return (GameElement) parent.slots[20];
    }

    /**
     * Joins two reads, high byte first; masking the low byte keeps a value such as 0xFF from
     * sign-extending over the high byte, so 0x12, 0xFF gives 0x12FF.
     */
    private static short readShort(GameElement parent) {
        int high = readByte(parent);
        short ret = (short) ((high << 8) & 0xff00);
        int low = readByte(parent);
        short lowBits = (short) (low & 0xff);
        ret = (short) (ret | lowBits);
        return ret;
    }

    public static GameElement getAux(GameElement parent) {
        return (GameElement) parent.slots[23];
    }

    /**
     * Reads the same slot 0 as getRoot.
     */
    public static GameElement getHead(GameElement parent) {
        return (GameElement) parent.slots[0];
    }

    public static GameElement getNext(GameElement parent) {
        return (GameElement) parent.slots[1];
    }

    public static GameElement getRoot(GameElement parent) {
        return (GameElement) parent.slots[0];
    }

    public static int getDepth() {
        return 4;
    }

    /**
     * If the points lie above level 2, they are lowered to the count that lookupCount gives for
     * level 2; clampMode3 does the same with level 3.
     */
    public static void clampMode2(Session session) {
        int lvl = findLevel(session.points);
        if (lvl > 2) {
            session.points = NodeOps.lookupCount((byte) 0, (byte) 2);
        }
    }

    public static void clampMode3(Session session) {
        int lvl = findLevel(session.points);
        if (lvl > 3) {
            session.points = NodeOps.lookupCount((byte) 0, (byte) 3);
        }
    }

    /**
     * Follows successor links from `from` and returns true as soon as `to` is met, which includes
     * from == to; reaching -1 first gives false. Every index visited must lie inside shortBuffer.
     */
    public static boolean isReachable(short from, short to) {
        short cur = from;
        while (cur != to) {
            if (cur == -1) {
                return false;
            }
            cur = shortBuffer[cur];
        }
        return true;
    }

    public static void initCache(GameElement parent) {
        resetState(parent);
        parent.slots[6] = new GameElement(33);
    }

    /**
     * Climbs to the topmost ancestor, keeping the last non-null node in cursor, and compares it
     * with the root node.
     */
    private static boolean isRooted(GameElement parent) {
        GameElement cursor;
        do {
            cursor = parent;
            parent = getParent(parent);
        } while (parent != null);
        return cursor == NodeOps.getRootNode();
    }

    /**
     * The && means hasNonEmptyChild runs only when the node is finished.
     */
    public static boolean canAdvance(GameElement parent) {
        return NodeOps.isFinished(parent) && hasNonEmptyChild(parent);
    }

    public static void resetBits(GameElement parent) {
        NodeOps.flushFrame(parent);
        NodeOps.setPacked(0, (short) 0, parent);
    }

    /**
     * Pushes the high byte, then the low byte, the order readShort expects, so 0x12AB gives 0x12
     * then 0xAB. The byte casts keep only the low 8 bits, so the sign extension of the mask does
     * not matter.
     */
    public static void writeShort(short v, GameElement dest) {
        short highMask = (short) 0xff00;
        int hi = (v & highMask) >> 8;
        byte hiByte = (byte) hi;
        NodeOps.pushByte(hiByte, dest);
        byte loByte = (byte) (v & 0xff);
        NodeOps.pushByte(loByte, dest);
    }

    /**
     * Unlike writeShort, this does not push the byte; it stores the sign-extended value into field
     * 8.
     */
    public static void writeByte(byte v, GameElement dest) {
        NodeOps.setField(8, (short) v, dest);
    }

    public static byte getStatus(GameElement parent) {
        return (byte) parent.state;
    }

    /**
     * Steps down from level 6 while target is below that level's count, returning the first level
     * whose count target reaches. If level 6's count is above target but level 5's is not, the
     * result is 5.
     */
    public static byte findLevel(int target) {
        int lvl = 6;
        while (target < NodeOps.lookupCount((byte) 0, (byte) lvl)) {
            lvl--;
        }
        return (byte) lvl;
    }

    public static short getShortValue(GameElement parent) {
        return readVarLengthShort(parent);
    }

    /**
     * Only codes -115 to -119 have their own values; any other code, positive ones included, gives
     * 1.
     */
    public static int mapCodeValue(int code) {
        return switch (code) {
            case -115 -> 7;
            case -116 -> 4;
            case -117 -> 3;
            case -118 -> 5;
            case -119 -> 8;
            default -> 1;
        };
    }

    /**
     * Consumes one byte, even when it is used only as a test.
     */
    public static boolean hasByte(GameElement parent) {
        return readByte(parent) != 0;
    }

    public static short readFirstShort(GameElement parent) {
        return getShortAt0(0, parent);
    }

    public static short readSecondShort(GameElement parent) {
        return getShortAt0(1, parent);
    }

    public static short getHeight(GameElement parent) {
        return parent.level;
    }

    public static boolean isZero(GameElement parent) {
        byte status = getStatus(parent);
        return status == 0;
    }

    /**
     * Records are 8 shorts wide and the top sits at offset 5, so record 3 reads values[24 + 5] =
     * values[29].
     */
    public static short getTableTop(int index, Table table) {
        int slot = 5;
        int offset = index << 3;
        return table.values[slot + offset];
    }

    /**
     * Same record layout as getTableTop, field 2.
     */
    public static short getTableWidth(int index, Table table) {
        int slot = 2;
        int offset = index << 3;
        return table.values[slot + offset];
    }

    /**
     * Same record layout as getTableTop, field 4.
     */
    public static short getTableLeft(int index, Table table) {
        int slot = 4;
        int offset = index << 3;
        return table.values[slot + offset];
    }

    public static void setIntAt0(int index, int v, GameElement parent) {
        int[] arr = (int[]) parent.slots[0];
        arr[index] = v;
    }

    public static void setIntAt2(int index, int v, GameElement parent) {
        int[] arr = (int[]) parent.slots[2];
        arr[index] = v;
    }

    public static void setIntAt5(int index, int v, GameElement parent) {
        int[] arr = (int[]) parent.slots[5];
        arr[index] = v;
    }

    public static void clearSecond(GameElement parent) {
        setIntAt5(1, 0, parent);
    }

    /**
     * True when target is start itself or any ancestor of it; a null start gives false at once.
     */
    public static boolean containsNode(GameElement start, GameElement target) {
        GameElement cursor = start;
        while (cursor != null) {
            if (cursor == target) {
                return true;
            }
            cursor = getParent(cursor);
        }
        return false;
    }

    /**
     * Counts the bytes before the first zero, so {65, 66, 0} gives 2. The array must hold a zero,
     * or the scan runs past its end and throws ArrayIndexOutOfBoundsException.
     */
    public static int measureCString(byte[] arr) {
        int idx = 0;
        while (arr[idx] != 0) {
            idx++;
        }
        return idx;
    }

    public static int getIntAt6(int index, GameElement parent) {
        int[] arr = (int[]) parent.slots[6];
        return arr[index];
    }

    private static int getIntAt1(int index, GameElement parent) {
        int[] arr = (int[]) parent.slots[1];
        return arr[index];
    }

    public static int getIntAt5(int index, GameElement parent) {
        int[] arr = (int[]) parent.slots[5];
        return arr[index];
    }

    /**
     * readFirstShort and readSecondShort read indexes 0 and 1 of this short array in slot 0.
     */
    public static short getShortAt0(int index, GameElement parent) {
        short[] arr = (short[]) parent.slots[0];
        return arr[index];
    }
}
