/**
 * Static helpers that read and write the fields of GameElement nodes: the phase, flags, level and
 * mode shorts, the typed arrays kept in the slots array, and packed ints reached through NodeOps
 * and setIntAt. Many methods check the node's kind code and either act on the node or recurse
 * through a slot, or through the current node's scope, until a node of the expected kind turns up.
 * Other helpers serialize values into byte arrays as big-endian ints, two-byte chars or
 * right-aligned decimal digits. The static rootElement owns a container in its slot 2, created on
 * first use, which setRootMode, isRootModeSet and flushFrame all share. The header setters set the
 * refresh flag on the current node before their writes and again after refreshFrame.
 */
public final class CellCodec {
    public static GameElement activeElement;
    /**
     * Must be set before rootContainer runs, because its slot 2 receives the shared container.
     */
    public static GameElement rootElement;
    public static boolean enabled = true;
    public static GameElement pendingElement;
    public static Object sharedObject;
    public static simcitysocieties app;
    public static Manager manager;
    public static simcitysocieties mainApp;
    public static short[] shortValues;
    public static boolean suspended;
    public static boolean refreshPending;

    /**
     * Stores the same four values that getHeader reads back: phase, flags, short 0 and level.
     */
    public static void setHeader(short phase, short flags, short slot, short level, GameElement target) {
        NodeOps.setRefresh(true, NodeOps.current());
        target.phase = phase;
        target.flags = flags;
        NodeOps.setShortAt(0, slot, target);
        target.level = level;
        refreshFrame(target);
        NodeOps.setRefresh(true, NodeOps.current());
    }

    /**
     * A kind 80 node only forwards the call through slot 0. The first node of another kind is not
     * written itself; the mode goes onto the shared root container.
     */
    public static void setRootMode(boolean state, GameElement target) {
        if (target.kind != 80) {
            // The mode becomes 1 or 0, and only switching it on flushes the container.
            rootContainer().mode = (short) (state ? 1 : 0);
            if (state) {
                flushFrame(rootContainer());
            }
            return;
        }
        setRootMode(state, (GameElement) target.slots[0]);
    }

    /**
     * Short 0 is copied from element 0 of the short array in slot 1 of the node in slot 2. It is
     * read after nextSlot has run.
     */
    public static void setPhase(byte phase, GameElement target) {
        target.phase = phase;
        nextSlot(target);
        NodeOps.setShortAt(0, ((short[]) ((GameElement) target.slots[2]).slots[1])[0], target);
    }

    /**
     * Byte 1 of the packed int in the session buffer becomes the counter plus one. The counter is
     * then read again, and at 50 or more byte 1 is set to 1 and byte 0 to 0.
     */
    private static void releaseSegmentTail(Session session) {
        setPackedByte(1, (byte) (NodeOps.readCounter(session) + 1), session.buffer);
        if (50 <= NodeOps.readCounter(session)) {
            setPackedByte(1, (byte) 1, session.buffer);
            setPackedByte(0, (byte) 0, session.buffer);
        }
    }

    /**
     * Zeroes the first short of slot 4 on this node and on each node reached through slot 5,
     * unlinking every slot 5 reference after its tail is cleared. The recursion depth equals the
     * chain length.
     */
    private static void clearSlotChain(GameElement target) {
        ((short[]) target.slots[4])[0] = 0;
        if ((GameElement) target.slots[5] != null) {
            // The recursion runs before the link is nulled, so the next node is still reachable
            // while it is cleared.
            clearSlotChain((GameElement) target.slots[5]);
            target.slots[5] = null;
        }
    }

    /**
     * Only kind 85 nodes change. A rebuild happens when short 1 is nonzero and short 5 differs
     * from the size NodeOps reports.
     */
    public static void refreshFrame(GameElement target) {
        if (target.kind != 85) {
            return;
        }
        if (getShortAt(1, target) != 0 && getShortAt(5, target) != NodeOps.getSize(target)) {
            NodeOps.rebuild(target);
        }
    }

    /**
     * A length of zero skips that array. A slotCount of zero keeps the existing slots array, so
     * every index given must fit the array already present. Example: allocSlots(5, 3, 4, 0, 0, 0,
     * 0, 0, e) gives e three slots with a short[4] at index 0.
     */
    public static void allocSlots(short kind, int slotCount, int slot2Len, int slot2Idx, int slot3Len, int slot3Idx, int slot4Len, int slot4Idx, GameElement target) {
        target.kind = kind;
        if (slotCount != 0) {
            target.slots = new Object[slotCount];
        }
        if (slot2Len != 0) {
            target.slots[slot2Idx] = new short[slot2Len];
        }
        if (slot3Len != 0) {
            target.slots[slot3Idx] = new int[slot3Len];
        }
        if (slot4Len != 0) {
            target.slots[slot4Idx] = new long[slot4Len];
        }
    }

    /**
     * initPrimaryList runs first. Slot 13 must already hold a node whose slot 6 seeds the new
     * child stored in slot 7.
     */
    public static void initChildFrame(GameElement target) {
        initPrimaryList(target);
        GameElement child = new GameElement((GameElement) ((GameElement) target.slots[13]).slots[6], 118);
        target.slots[7] = child;
    }

    /**
     * Kind 26 answers with mode != 0. Every other kind is true only when the low byte of flags is
     * 0 or 1; for example flags 0x0101 casts to 1 and gives true.
     */
    public static boolean isFrameEmpty(GameElement target) {
        if (target.kind != 26) {
            if ((byte) target.flags != 0 && 1 != (byte) target.flags) {
                return false;
            }
            return true;
        }
        return target.mode != 0;
    }

    /**
     * Before the child at index in slot 2 is returned, its int 1 is forced to 1 if it differs and
     * its entry 0 is reset through NodeOps.
     */
    public static GameElement getFrameAt(int index, GameElement target) {
        GameElement child = ((GameElement[]) target.slots[2])[index];
        if (1 != NodeOps.getIntAt(1, child)) {
            setIntAt(1, 1, child);
        }
        NodeOps.resetAt(0, child);
        return ((GameElement[]) target.slots[2])[index];
    }

    /**
     * Slot 16 is cleared after detach and release, so a repeated call skips that part. A true flag
     * still invalidates the node when slot 16 was already empty.
     */
    private static void releaseFrameSlot(boolean flag, GameElement target) {
        if ((GameElement) target.slots[16] != null) {
            NodeOps.detach((GameElement) target.slots[16], target);
            releaseChild((GameElement) target.slots[16]);
            target.slots[16] = null;
        }
        if (flag) {
            NodeOps.invalidate(target);
        }
    }

    /**
     * tryAction receives the element with frame slot 1 before attach joins the element to frame
     * slot 2.
     */
    public static void copyFrameSlots(GameElement element, GameElement frame) {
        tryAction(element, (GameElement) frame.slots[1]);
        NodeOps.attach(element, (GameElement) frame.slots[2]);
    }

    /**
     * Slots 0 and 1 end up holding the same new element, built with 34, and slot 2 a separate one
     * built with 51. The slots array needs at least three entries.
     */
    public static void initFrameSlots(GameElement target) {
        GameElement first = new GameElement(34);
        target.slots[0] = first;
        target.slots[1] = (GameElement) target.slots[0];
        GameElement second = new GameElement(51);
        target.slots[2] = second;
    }

    /**
     * Copies exactly four shorts, the layout setHeaderArray builds. A shorter source throws
     * ArrayIndexOutOfBoundsException.
     */
    public static short[] copyShortArray(short[] source) {
        short[] copy = new short[4];
        copy[0] = source[0];
        copy[1] = source[1];
        copy[2] = source[2];
        copy[3] = source[3];
        return copy;
    }

    /**
     * Extended int 0 is cleared first, so any code other than 2 leaves it at 0. Code 2 fills it
     * with int 1 of the frame resolved from the current node's owner.
     */
    public static void setFrameKind(byte code, GameElement target) {
        setExtIntAt(0, 0, target);
        target.flags = code;
        if (2 == code) {
            setExtIntAt(0, NodeOps.getIntAt(1, resolveFrame(NodeOps.getOwner(NodeOps.current()))), target);
        }
    }

    /**
     * A node of kind other than 52 only gets level 1 itself. The flag goes to the current node's
     * scope instead, which recurses again if that scope is not kind 52 either.
     */
    public static void setFrameFlag(boolean state, GameElement target) {
        if (target.kind != 52) {
            setFrameFlag(state, getScope(NodeOps.current()));
            target.level = 1;
            return;
        }
        target.mode = (short) (state ? 1 : 0);
    }

    /**
     * Any nonzero value counts as active. An inactive call first appends a new element to target;
     * in both cases the node in slot 0 then gets the flag and the low byte of value, so 256 is
     * active but writes mode byte 0.
     */
    public static void setActiveState(int value, GameElement target) {
        boolean state;
        if (value != 0) {
            state = true;
        } else {
            state = false;
        }
        if (!state) {
            NodeOps.append(new GameElement(NodeOps.encode(""), 110), target);
        }
        setFlagState(state, (GameElement) target.slots[0]);
        setModeByte((byte) value, (GameElement) target.slots[0]);
    }

    /**
     * getNthLinked(0, ...) is the head in slot 4 of the slot 7 node. Its position is compared
     * against that slot 7 node's size.
     */
    private static boolean checkFrameLimit(GameElement target) {
        if (NodeOps.getPosition(getNthLinked(0, (GameElement) target.slots[7])) <= NodeOps.getSize((GameElement) target.slots[7])) {
            return true;
        }
        return false;
    }

    /**
     * Same four-short copy as copyShortArray, but into a caller-supplied array, which is returned.
     * Source and target may be the same array.
     */
    public static short[] copyShortArrayInto(short[] source, short[] target) {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];
        return target;
    }

    /**
     * normalizeIndex folds indices 10 to 33 down to 0 to 23 before the byte array in slot 0 of the
     * looked-up node is indexed. For example, index 12 bumps entry 2. The byte wraps from 127 to
     * -128.
     */
    public static void incrementCounter(int index, byte row, GameElement target) {
        GameElement node = NodeOps.lookup(index, row, target);
        int slot = normalizeIndex(index);
        ((byte[]) node.slots[0])[slot]++;
    }

    /**
     * Each index found by indexOf owns eight shorts of ctx.values, starting at idx * 8. The base
     * is entry 2 when flag2 and flag3 are both set, otherwise entry 6, and entry 4 is added when
     * flag1 is false. Rows -1 and 10 and an index of 255 give 0. Example: idx 3 gives pos 24, so
     * with flag2, flag3 and no flag1 the result is values[26] + values[28].
     */
    public static int computeTableOffset(Table ctx, byte row, boolean flag1, boolean flag2, boolean flag3, Cell cell) {
        int offset = 0;
        short[] data = ctx.values;
        int idx = NodeOps.indexOf(row, cell);
        if (row != -1 && row != 10 && idx != 255) {
            int pos = idx << 3;
            if (flag2 && flag3) {
                offset = data[pos + 2];
            } else {
                offset = data[pos + 6];
            }
            if (!flag1) {
                offset += data[pos + 4];
            }
        }
        return offset;
    }

    /**
     * The sums are cast back to short and wrap past 32767.
     */
    private static void addToShortPair(int dx, int dy, short[] arr) {
        arr[0] = (short) (arr[0] + dx);
        arr[1] = (short) (arr[1] + dy);
    }

    // Lazily creates the container held in slot 2 of the root element.
    public static GameElement rootContainer() {
        if (rootElement.slots[2] == null) {
            GameElement parent = rootElement;
            GameElement container = new GameElement(80);
            parent.slots[2] = container;
        }
        // setRootMode, isRootModeSet and flushFrame all work on this one container.
        return (GameElement) rootElement.slots[2];
    }

    /**
     * Follows slot 5 until a kind 128 node is found and tests the low byte of its level. A chain
     * that ends in null before that throws NullPointerException.
     */
    public static boolean hasLevelOne(GameElement target) {
        if (target.kind != 128) {
            return hasLevelOne((GameElement) target.slots[5]);
        }
        if (1 == (byte) target.level) {
            return true;
        }
        return false;
    }

    /**
     * The sibling of the node linked from slot 2 supplies both the resolved value and the offset
     * that NodeOps.measure combines for target.
     */
    public static int computeMeasure(GameElement target) {
        GameElement sibling = NodeOps.getSibling(getLinked((GameElement) target.slots[2]));
        return NodeOps.measure(resolveValue(sibling), NodeOps.getOffset(sibling), target);
    }

    /**
     * The stored direction acts as a threshold. 0 allows everything, 1 and -1 allow the matching
     * sign including zero, and larger magnitudes need an incoming value at least as far in the
     * same direction. Example: stored 3 accepts 3 and 5 but rejects 2; stored -2 accepts -2 and
     * -4.
     */
    public static boolean isDirectionAllowed(GameElement target) {
        byte currentDir = readRootByte((GameElement) target.slots[2]);
        byte incomingDir = NodeOps.getDirection(NodeOps.getTarget(target));
        if (currentDir == 0) {
            return true;
        }
        if (currentDir == 1 && incomingDir >= 0) {
            return true;
        }
        if (currentDir == -1 && incomingDir <= 0) {
            return true;
        }
        if (currentDir < -1 && incomingDir <= currentDir) {
            return true;
        }
        if (currentDir > 1 && incomingDir >= currentDir) {
            return true;
        }
        return false;
    }

    /**
     * Level and mode are shifted by getBaseIndex minus one and packed as row * 8 + column.
     * Example: base 1, level 2, mode 3 gives 2 * 8 + 3 = 19. A base of -1, used by kinds 136 and
     * 10, adds 2 to both coordinates.
     */
    public static int computeGridIndex(GameElement target) {
        return (target.level - (getBaseIndex(target) - 1) << 3) + (target.mode - (getBaseIndex(target) - 1));
    }

    /**
     * Slot 2 gets sixteen empty child entries, which getFrameAt later reads. Int 1 becomes 34, and
     * phase, level and ints 3 and 4 start at 0.
     */
    public static void initGrid(GameElement target) {
        target.slots[2] = new GameElement[16];
        setIntAt(1, 34, target);
        target.phase = 0;
        target.level = 0;
        setIntAt(3, 0, target);
        setIntAt(4, 0, target);
    }

    /**
     * The clone is built around targetElement's byte array from slot 0. sourceElement's bytes are
     * then copied into it through NodeOps.copyBytes.
     */
    public static GameElement cloneWithBytes(GameElement sourceElement, GameElement targetElement) {
        byte[] bytes = (byte[]) sourceElement.slots[0];
        GameElement clone = new GameElement((byte[]) targetElement.slots[0]);
        NodeOps.copyBytes(bytes, clone);
        return clone;
    }

    /**
     * Under the owner's lock, scans the four entries of slot 1 by reference. An element that is
     * absent leaves the array unchanged.
     */
    public static void removeFromSlots(GameElement element, GameElement owner) {
        synchronized (owner) {
            for (int i = 0; i < 4; i++) {
                if (((GameElement[]) owner.slots[1])[i] == element) {
                    ((GameElement[]) owner.slots[1])[i] = null;
                    // Only the first matching entry is cleared.
                    break;
                }
            }
            return;
        }
    }

    /**
     * The bit in int 0 is cleared first and then set again only when enable is true; the other
     * bits keep their values. Example: 0b1010 with bit 1 and enable false becomes 0b1000.
     */
    public static void setBitFlag(int bit, boolean enable, GameElement target) {
        setIntAt(0, NodeOps.getIntAt(0, target) & ~(1 << bit), target);
        int bitMask;
        int base = NodeOps.getIntAt(0, target);
        if (enable) {
            bitMask = 1;
        } else {
            bitMask = 0;
        }
        setIntAt(0, base | (bitMask << bit), target);
    }

    /**
     * Only kind 135 nodes. The bounds passed are phase, flags, short 0 and level, the same four
     * header values setHeader writes.
     */
    public static void applyBounds(GameElement target) {
        if (target.kind != 135) {
            return;
        }
        NodeOps.setBounds((int) target.phase, (int) target.flags, (int) getShortAt(0, target), (int) target.level, target);
    }

    /**
     * Walks through the frame resolved from slot 2 until a kind 132 node is reached, then returns
     * that node's slot 1.
     */
    public static GameElement findOwner(GameElement target) {
        if (target.kind != 132) {
            return findOwner(resolveFrame((GameElement) target.slots[2]));
        }
        return (GameElement) target.slots[1];
    }

    /**
     * The byte array in slot 2 is reused as a scratch buffer and needs at least four bytes. The
     * value is written big-endian, so 0x01020304 becomes bytes 1, 2, 3, 4.
     */
    public static void writeIntBytes(int value, GameElement target) {
        byte[] data = (byte[]) target.slots[2];
        data[0] = (byte) (0xff & (value >> 24));
        data[1] = (byte) (0xff & (value >> 16));
        data[2] = (byte) (0xff & (value >> 8));
        data[3] = (byte) (0xff & value);
        NodeOps.write(data, 4, target);
    }

    /**
     * Returns the low byte of level; for example, level 300 gives 44.
     */
    public static byte getLevelByte(GameElement target) {
        short kind = target.kind;
        if (kind != 4 && kind != 18 && kind != 148 && kind != 172) {
            return (byte) target.level;
        }
        return (byte) target.level;
    }

    /**
     * Kind 36 keeps its content in slot 2, and every other kind keeps it in slot 5.
     */
    public static GameElement getContent(GameElement target) {
        if (target.kind != 36) {
            return (GameElement) target.slots[5];
        }
        return (GameElement) target.slots[2];
    }

    /**
     * Kind 79 nodes are passed through slot 5, even several in a row. The first node of another
     * kind returns its slot 2.
     */
    public static GameElement getInnerContent(GameElement target) {
        if (target.kind != 79) {
            return (GameElement) target.slots[2];
        }
        return getInnerContent((GameElement) target.slots[5]);
    }

    /**
     * The code taken from the current node's holder both selects the slot and becomes the third
     * constructor argument.
     */
    public static GameElement createEntry(int value, GameElement target) {
        byte code = NodeOps.getCode(NodeOps.getHolder(NodeOps.current()));
        return new GameElement(value, resolveSlot(value, code, target), code);
    }

    /**
     * fillBytes fills the new array from offset 0 using the node in slot 2.
     */
    public static byte[] readBytes(int length, GameElement target) {
        byte[] values = new byte[length];
        fillBytes(values, 0, length, (GameElement) target.slots[2]);
        return values;
    }

    /**
     * Mirrors setRootMode: kind 80 wrappers are followed through slot 0, and the answer comes from
     * the mode of the shared root container.
     */
    public static boolean isRootModeSet(GameElement target) {
        if (target.kind != 80) {
            return rootContainer().mode != 0;
        }
        return isRootModeSet((GameElement) target.slots[0]);
    }

    /**
     * Kinds 136 and 10 have a fixed base of -1. All other kinds look up their phase in the node in
     * slot 3.
     */
    public static int getBaseIndex(GameElement target) {
        short kind = target.kind;
        if (kind != 136 && kind != 10) {
            return lookupIndex(target.phase, (GameElement) target.slots[3]);
        }
        return -1;
    }

    /**
     * Idle requires flags to be 0 and int 1 of the frame resolved from slot 14 to be 0.
     */
    public static boolean isIdle(GameElement target) {
        if (target.flags == 0 && NodeOps.getIntAt(1, resolveFrame((GameElement) target.slots[14])) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Holds the root container's lock while the loop handles only index 0, the secondary element
     * of the first cell in slot 1.
     */
    public static void flushFrame(GameElement target) {
        GameElement owner = rootContainer();
        synchronized (owner) {
            for (int i = 0; i < 1; i++) {
                processPendingOp(((Cell[]) target.slots[1])[i].secondary);
            }
        }
    }

    /**
     * Integer sums past Integer.MAX_VALUE wrap.
     */
    public static void addToCounter(byte slot, int delta, GameElement target) {
        ((int[]) target.slots[5])[slot] = ((int[]) target.slots[5])[slot] + delta;
    }

    /**
     * Marks index with code and then recurses depth-first into every child index that
     * collectChildren returns. Each level gets its own nine-entry buffer.
     */
    private static void markTree(int index, byte code, GameElement target) {
        NodeOps.mark(index, code, target);
        int[] buf = new int[9];
        int count = NodeOps.collectChildren(index, buf, target);
        for (int k = 0; k < count; k++) {
            markTree(buf[k], code, target);
        }
    }

    // Replaces the byte at position shift (0..3) of the packed int in slot 0.
    private static void setPackedByte(int shift, byte value, GameElement target) {
        // Example: shift 1 clears bits 8 to 15, and the next line ORs in the new byte. Masking the
        // value with 0xff keeps a negative byte's sign extension off the other three bytes.
        int bits = shift << 3;
        setIntAt(0, ~(255 << bits) & NodeOps.getIntAt(0, target), target);
        setIntAt(0, ((value & 0xff) << bits) | NodeOps.getIntAt(0, target), target);
    }

    // Moves current a third of the way towards target, at least by one.
    private static int stepToward(int current, int target, GameElement scope) {
        int diff = target - current;
        if (diff < 0) {
            diff = -diff;
        }
        // Example: from 0 toward 10 the step is 3 and the result is 3. From 9, a diff of 1 gives
        // step 0, which is raised to 1, so 10 is reached without overshoot.
        int step = diff / 3;
        if (1 > step) {
            step = 1;
        }
        int move;
        if (current == target) {
            move = 0;
        } else {
            if (current < target) {
                move = step;
            } else {
                move = -step;
            }
        }
        return current + move;
    }

    public static GameElement getLinkedElement(GameElement sourceElement) {
        // The kinds listed keep the linked element in slot 6, and every other kind keeps it in
        // slot 2.
        switch (sourceElement.kind) {
            case 13:
            case 16:
            case 23:
            case 37:
            case 40:
            case 41:
            case 43:
            case 45:
            case 54:
            case 75:
            case 84:
            case 89:
            case 100:
            case 104:
            case 121:
            case 122:
            case 139:
            case 142:
            case 143:
            case 146:
            case 151:
            case 152:
            case 154:
            case 161:
            case 169:
            case 173:
            case 175:
                return (GameElement) sourceElement.slots[6];
            default:
                return (GameElement) sourceElement.slots[2];
        }
    }

    /**
     * Visits the first list-value-1 children in slot 7 and marks as selected only the child whose
     * index equals list value 0. Both values are re-read on each pass.
     */
    private static void refreshChildren(GameElement target) {
        int i = 0;
        while (i < getListValue(1, target)) {
            GameElement child = ((GameElement[]) target.slots[7])[i];
            boolean toggle;
            if (i == getListValue(0, target)) {
                toggle = true;
            } else {
                toggle = false;
            }
            NodeOps.setSelected(toggle, child);
            i++;
        }
    }

    /**
     * Acts only while short 7 of the current node is 0. It dispatches -116 with -1 to the slot 7
     * child if one exists, then sets short 7 to 1, so later calls do nothing until the short
     * returns to 0.
     */
    public static void resetCounters() {
        GameElement frame = NodeOps.current();
        if (getShortAt(7, frame) == 0) {
            GameElement child = (GameElement) frame.slots[7];
            if (child != null) {
                NodeOps.dispatch(child, -116, -1, child);
            }
            NodeOps.setShortAt(7, (short) 1, frame);
        }
    }

    /**
     * After prepare, slot 7 takes the next entry of the node in slot 4. Index -1 makes nextEntry
     * advance that node's cursor.
     */
    private static void rebuildFrame(GameElement target) {
        NodeOps.prepare(target);
        GameElement child = (GameElement) nextEntry(-1, (GameElement) target.slots[4]);
        target.slots[7] = child;
    }

    /**
     * Only a change of short 7 triggers the -127 dispatch carrying the new 0 or 1. Repeating the
     * current value sends nothing. resetCounters sets the same short to 1 on the current node.
     */
    public static void setFrameEnabled(boolean flag, GameElement target) {
        if ((flag ? 1 : 0) != getShortAt(7, target)) {
            NodeOps.setShortAt(7, (short) (flag ? 1 : 0), target);
            int marker;
            if (flag) {
                marker = 1;
            } else {
                marker = 0;
            }
            NodeOps.dispatch(target, -127, marker, target);
        }
    }

    /**
     * Same refresh bracketing as setHeader, but only short 0 and level are written.
     */
    public static void updateFrame(short slot, short level, GameElement target) {
        NodeOps.setRefresh(true, NodeOps.current());
        NodeOps.setShortAt(0, slot, target);
        target.level = level;
        refreshFrame(target);
        NodeOps.setRefresh(true, NodeOps.current());
    }

    /**
     * Follows the secondary element of the slot 0 cell while it is kind 52. Only the first element
     * of another kind is signalled.
     */
    private static void propagateFrame(GameElement target) {
        GameElement child = ((Cell) target.slots[0]).secondary;
        if (child.kind != 52) {
            NodeOps.signal(child);
            return;
        }
        propagateFrame(child);
    }

    /**
     * applyKind receives false and the current node's scope.
     */
    public static void setDefaultKind(byte code) {
        applyKind(code, false, getScope(NodeOps.current()));
    }

    /**
     * The int array in slot 3 needs at least ten entries. Entries 0 to 4 become 101 and entries 5
     * to 9 become -1.
     */
    public static void resetFrame(GameElement target) {
        for (int i = 0; i <= 4; i++) {
            ((int[]) target.slots[3])[i] = 101;
        }
        for (int j = 5; j <= 9; j++) {
            ((int[]) target.slots[3])[j] = -1;
        }
    }

    /**
     * Kind 69 stores the value in int 0, and other kinds store it in int 3.
     */
    public static void setIntAt5Of(int value, GameElement target) {
        if (target.kind != 69) {
            setIntAt(3, value, target);
            return;
        }
        setIntAt(0, value, target);
    }

    /**
     * Kind 102 reads int 3. Other kinds read extended int 1, the counter that releaseSpare and
     * releaseCache decrement.
     */
    public static int getCountValue(GameElement target) {
        if (target.kind != 102) {
            return NodeOps.getExtIntAt(1, target);
        }
        return NodeOps.getIntAt(3, target);
    }

    /**
     * Kind 57 reads int 2, and other kinds read int 0.
     */
    public static int getPrimaryValue(GameElement target) {
        if (target.kind != 57) {
            return NodeOps.getIntAt(0, target);
        }
        return NodeOps.getIntAt(2, target);
    }

    /**
     * A node that is not kind 52 defers to the current node's scope. A kind 52 node answers with
     * isFrameEmpty of the current frame, not of itself.
     */
    public static boolean isScopeActive(GameElement target) {
        if (target.kind != 52) {
            return isScopeActive(getScope(NodeOps.current()));
        }
        return isFrameEmpty(NodeOps.currentFrame());
    }

    /**
     * The nodes in slot 5 and slot 6 receive the same pair.
     */
    public static void setPairs(int first, int second, GameElement target) {
        NodeOps.setPair(first, second, (GameElement) target.slots[5]);
        NodeOps.setPair(first, second, (GameElement) target.slots[6]);
    }

    /**
     * The slot 1 node is deselected before mode is set and before the slot 2 node is activated.
     */
    public static void markSelected(GameElement target) {
        NodeOps.setSelected(false, (GameElement) target.slots[1]);
        target.mode = 1;
        activateChild((GameElement) target.slots[2]);
    }

    /**
     * Adds at most count to int 3, one at a time, and stops at 500; a value already at 500 or more
     * stays unchanged. Example: 498 with count 5 ends at 500.
     */
    private static void incrementCapped(int count, GameElement target) {
        for (int i = 0; i < count; i++) {
            if (500 > NodeOps.getIntAt(3, target)) {
                setIntAt(3, NodeOps.getIntAt(3, target) + 1, target);
            }
        }
    }

    /**
     * Compares the low byte of field 0 of the given slot with row.
     */
    public static boolean hasCode(short slot, byte row, GameElement collection) {
        if ((byte) NodeOps.readField(slot, 0, collection) == row) {
            return true;
        }
        return false;
    }

    // An index of -1 takes the next entry and advances the cursor kept in int slot 1.
    public static Object nextEntry(int index, GameElement target) {
        if (index == -1) {
            int count = NodeOps.getIntAt(1, target);
            setIntAt(1, count + 1, target);
            index = count;
        }
        // An explicit index reads that entry of the object array in slot 4 without moving the
        // cursor.
        return ((Object[]) target.slots[4])[index];
    }

    // Writes the decimal digits right-aligned before index 15 and returns the first index used.
    public static int formatInt(byte[] target, int value) {
        boolean isNegative = false;
        if (value < 0) {
            isNegative = true;
            value = -value;
        }
        int pos = 15;
        // The array needs at least sixteen bytes, and index 15 receives a terminating zero.
        target[15] = 0;
        do {
            pos--;
            // Example: -42 puts '2' at 14, '4' at 13 and '-' at 12, and returns 12.
            target[pos] = (byte) (48 + (value % 10));
            value /= 10;
        } while (value != 0);
        if (isNegative) {
            target[--pos] = 45;
        }
        return pos;
    }

    /**
     * A null first does nothing. Otherwise marking starts at int 0 of first, using first's code.
     */
    public static void markFrom(GameElement first, GameElement target) {
        if (first != null) {
            markTree(NodeOps.getIntAt(0, first), NodeOps.getCode(first), target);
        }
    }

    /**
     * Field 4, read as a signed byte, counts as negative whenever its high bit is set, as with
     * 0x80.
     */
    public static boolean isNegativeField(short slot, GameElement target) {
        if ((byte) NodeOps.readField(slot, 4, target) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks the first six children of slot 2 in order and returns the first whose code equals
     * row, or null.
     */
    public static GameElement findByCode(byte row, GameElement owner) {
        for (int i = 0; i < 6; i++) {
            GameElement child = ((GameElement[]) owner.slots[2])[i];
            if (row == NodeOps.getCode(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Walks from slot 4 through each node's slot 1. The result is null when element is the head,
     * and the last node when element is not in the list.
     */
    public static GameElement findPredecessor(GameElement element, GameElement target) {
        GameElement current = null;
        GameElement candidate = (GameElement) target.slots[4];
        while (candidate != null && element != candidate) {
            current = candidate;
            candidate = (GameElement) candidate.slots[1];
        }
        return current;
    }

    /**
     * Returns slot 2 of the frame resolved from the current node's owner.
     */
    public static GameElement currentContent() {
        return (GameElement) resolveFrame(NodeOps.getOwner(NodeOps.current())).slots[2];
    }

    /**
     * dx and dy are added to the node's current offsets, and the sums are cast to short.
     */
    public static void updateFrameOffset(short dx, short dy, short width, short height, GameElement target) {
        NodeOps.setRect((short) (dx + getOffsetX(target)), (short) (dy + NodeOps.getOffsetY(target)), width, height, target);
    }

    /**
     * Index 0 is the head in slot 4, and each step follows slot 1. Stepping past the end reaches
     * null and throws NullPointerException.
     */
    public static GameElement getNthLinked(int index, GameElement target) {
        GameElement current = (GameElement) target.slots[4];
        for (int i = 0; i < index; i++) {
            current = (GameElement) current.slots[1];
        }
        return current;
    }

    /**
     * A linked node takes its value from the node in slot 2; otherwise int 0 is used.
     */
    public static int resolveValue(GameElement target) {
        if (isLinked(target)) {
            return NodeOps.getValue((GameElement) target.slots[2]);
        }
        return NodeOps.getIntAt(0, target);
    }

    /**
     * Kind 39 returns the base value alone, and other kinds add int 5 to it.
     */
    public static int getTotal(GameElement target) {
        if (target.kind != 39) {
            return getBaseValue(target) + NodeOps.getIntAt(5, target);
        }
        return getBaseValue(target);
    }

    /**
     * Builds a new four-short array, so writing into it does not change the node.
     */
    public static short[] getHeader(GameElement target) {
        return setHeaderArray(target.phase, target.flags, getShortAt(0, target), target.level);
    }

    /**
     * Extended int 1 of the spare is decremented before the session drops its reference and is
     * notified. session.spare must be non-null.
     */
    public static void releaseSpare(Session session) {
        GameElement spare = session.spare;
        setExtIntAt(1, NodeOps.getExtIntAt(1, spare) - 1, spare);
        session.spare = null;
        onSpareReleased(session);
    }

    /**
     * Same sequence as releaseSpare, applied to the session's cache.
     */
    public static void releaseCache(Session session) {
        GameElement cache = session.cache;
        setExtIntAt(1, NodeOps.getExtIntAt(1, cache) - 1, cache);
        session.cache = null;
        onCacheReleased(session);
    }

    // Writes each char as two bytes, high byte first; returns the offset after the last byte.
    public static int writeChars(String text, byte[] target, int offset) {
        int pos = offset;
        int len = text.length();
        for (int j = 0; j < len; j++) {
            char ch = text.charAt(j);
            // Example: 'A' (0x0041) writes 0 and then 0x41. target needs 2 * text.length() bytes
            // after offset.
            target[pos] = (byte) (ch >>> 8);
            pos++;
            target[pos] = (byte) (ch & 0xff);
            pos++;
        }
        return pos;
    }

    public static void releaseCell(GameElement target) {
        // The pending operation is processed while the cell is still attached, because setCell
        // then clears it.
        processPendingOp(((Cell) target.slots[0]).secondary);
        setCell((Cell) null, target);
    }

    public static int resolveAlias(int value, GameElement sourceElement) {
        int pos = value;
        // A nonzero entry in the short table of slot 9 redirects value once; zero means value maps
        // to itself. Example: table[7] = 3 turns 7 into 3 without following table[3].
        if (((short[]) sourceElement.slots[9])[pos] != 0) {
            pos = ((short[]) sourceElement.slots[9])[pos];
        }
        return pos;
    }

    public static int normalizeIndex(int slotIdx) {
        // Example: 12 becomes 2 and 33 becomes 23, while 9 and 34 stay unchanged.
        if (slotIdx >= 10 && slotIdx <= 33) {
            return slotIdx - 10;
        }
        return slotIdx;
    }

    public static void resetView(GameElement target) {
        NodeOps.reset(target);
        NodeOps.setShortAt(2, (short) -1, target);
        target.slots[6] = null;
        NodeOps.setShortAt(5, (short) 1, target);
    }

    public static boolean hasPrimaryCode(GameElement target) {
        // Tests whether the phase slot of the collection in slot 3 holds code 1.
        return hasCode(target.phase, (byte) 1, (GameElement) target.slots[3]);
    }

    public static void applyDiscount(GameElement target) {
        int size = NodeOps.getIntAt(1, target) * 0;
        size /= 100;
        setIntAt(1, NodeOps.getIntAt(1, target) - size, target);
    }

    /**
     * Both ints are written before the visibility check. A hidden node therefore keeps the new
     * range but is not redrawn.
     */
    public static void setRange(int first, int second, GameElement target) {
        setIntAt(0, first, target);
        setIntAt(1, second, target);
        if (NodeOps.isVisible(target)) {
            NodeOps.redraw(target);
        }
    }

    /**
     * The high 16 bits are written first, so 0x12345678 goes out as 0x1234 and then 0x5678.
     */
    public static void writeIntShorts(int value, GameElement target) {
        int hi = (value & 0xffff0000) >> 16;
        writeShort((short) hi, target);
        int lo = value & 0x0000ffff;
        writeShort((short) lo, target);
    }

    /**
     * Searches the first five bytes of slot 0 for level and returns the first matching position,
     * or -1.
     */
    private static int findKindIndex(byte level, GameElement target) {
        int i = 0;
        while (i < 5) {
            if (level == ((byte[]) target.slots[0])[i]) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private static void selectItem(int delta, GameElement target) {
        // Both branches set the selection; kind 96 additionally collapses afterwards.
        if (target.kind != 96) {
            setSelection(delta, target);
        } else {
            setSelection(delta, target);
            setExpanded(false, target);
        }
    }

    public static int cellOffset(int row, int col) {
        // Each row step adds 2 and each column step adds 8; for example, row 1, col 2 gives 2 + 16
        // = 18.
        return row * 2 + col * 8;
    }

    /**
     * Entries follow the order mode, flags, slot, level, the same order getHeader passes.
     */
    public static short[] setHeaderArray(short mode, short flags, short slot, short level) {
        short[] header = new short[4];
        header[0] = mode;
        header[1] = flags;
        header[2] = slot;
        header[3] = level;
        return header;
    }

    public static GameElement getChildAt(int slot, GameElement target) {
        return ((GameElement[]) target.slots[6])[slot];
    }

    private static void setSelection(int value, GameElement target) {
        // Only a changed value is stored, and refreshChildren then moves the selected mark to that
        // index.
        if (value != getListValue(0, target)) {
            NodeOps.setListValue(0, value, target);
            refreshChildren(target);
        }
    }
}
