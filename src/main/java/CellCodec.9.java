/*
 * Static helpers that work on GameElement trees through NodeOps: they turn stored values into slot
 * indices, pass state changes down child lists, draw clipped images and glyph runs, read bytes
 * from buffer or stream sources, build glyph lookups, and compute layout offsets and tallies.
 * Several methods start from NodeOps.current() rather than from an argument. The public static
 * fields are state shared across calls; city is passed to NodeOps.findSlot and selectLocale.
 * drawText expects a font Cell whose next and extra were filled the way loadTable fills them.
 * initTable's reader is a kind 74 element, which readByte forwards to the element in its slot 2.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CellCodec {
    public static GameElement activeElement;
    public static GameElement lastElement;
    public static boolean enabled = true;
    public static GameElement focusElement;
    public static Object lock;
    public static simcitysocieties city;
    public static GameScreen screen;
    public static short[] values;
    public static boolean busy;
    public static boolean dirty;

    /**
     * The slot 12 index comes from one of two mappings, then the timing list is rebuilt from five
     * flag selectors and slot 25 is flushed.
     */
    public static void updateSlots(short code, GameElement frame) {
        GameElement root = getRoot(NodeOps.parentOf(NodeOps.current()));
        boolean matched = matchFrameByte(code, (byte) 1, root);
        if (matched && isNegativeByte(code, root)) {
            // On this path the value is read as a byte: 1 gives index 0, 2 or 3 give index 1, and
            // anything else leaves index at -1.
            byte value = (byte) NodeOps.valueAt(code, root);
            int index = -1;
            switch (value) {
                case 1:
                    index = 0;
                    break;
                case 2:
                case 3:
                    index = 1;
                    break;
            }
            NodeOps.setIndex(index, (GameElement) frame.slots[12]);
        } else {
            // On this path the buckets give 7 for 5 and up, 6 for 3 to 4, 5 for 1 to 2, 2 for -2
            // to 0, 3 for -4 to -3 and 4 below that. For example, 0 gives 2 and -3 gives 3;
            // indexes 0 and 1 never come from here.
            int value = NodeOps.valueAt(code, root);
            int index = 0;
            GameElement target = (GameElement) frame.slots[12];
            if (value >= 5)
                index = 7;
            else if (value >= 3)
                index = 6;
            else if (value >= 1)
                index = 5;
            else if (value >= -2)
                index = 2;
            else if (value >= -4)
                index = 3;
            else
                index = 4;
            NodeOps.setIndex(index, target);
        }
        int used = 0;
        // Slots 0 to 4 use selectors 7 to 11, and each nonzero count takes the next timing entry
        // in slot order. Up to five entries can be written, so the padding below only ensures
        // there are at least three.
        for (int slot = 0; slot < 5; slot++) {
            int count = NodeOps.selectFlagBitCount(code, 7 + (byte) slot, root);
            if (count != 0)
                setTiming(used++, (byte) slot, count, frame);
        }
        // fill the remaining timing slots with empty entries
        while (used < 3)
            setTiming(used++, (byte) 6, 0, frame);
        NodeOps.flushVarLength((GameElement) frame.slots[25]);
    }

    /**
     * Every element other than kind 170 returns true. A kind 170 group therefore stops at its
     * first child that is not a group, or at a nested group that accepts; an empty group returns
     * false.
     */
    public static boolean advanceState(int x, int y, GameElement element) {
        switch (element.kind) {
            case 170:
                break;
            default: {
                GameElement linked = (GameElement) NodeOps.current().slots[18];
                GameElement child = (GameElement) element.slots[2];
                // The count at 1 acts as a phase. Phase 0 clears pending work and, unless this is
                // the last child, sets the link flag on the current node's slot 18.
                if (NodeOps.countAt(1, element) == 0) {
                    NodeOps.clearPending(element);
                    if (!isLastChild(element))
                        NodeOps.setLinkFlag(true, linked);
                } else if (1 == NodeOps.countAt(1, element)
                        && isLastChild(element)) {
                    // This branch runs only in phase 1 for the last child; phase 1 on any other
                    // child falls through to tallyPair.
                    if (1 == NodeOps.countAt(1, element)) {
                        NodeOps.clearLast(element);
                        NodeOps.clearChildren(element);
                        NodeOps.setLinkFlag(true, child);
                        NodeOps.setLinkFlag(false, linked);
                        NodeOps.resetNode((GameElement) element.slots[1]);
                        setIntAt0(1, 2, element);
                    }
                    // This is tested after the phase was rewritten above, so it acts on whatever
                    // the count at 1 reads now.
                    if (2 == NodeOps.countAt(1, element)) {
                        NodeOps.setPrimary(true, element);
                        setIntAt0(1, 3, element);
                    }
                } else if (4 == NodeOps.countAt(1, element)) {
                    // In phase 4, only states 0 and 1 are moved on: phase 5 and count 0 of 3. Both
                    // return true, as every other path here does.
                    int state = NodeOps.countAt(0, element);
                    if (state == 0 || state == 1) {
                        NodeOps.setPrimary(false, element);
                        setIntAt0(1, 5, element);
                        setIntAt0(0, 3, element);
                        if (state == 0)
                            return true;
                        if (state == 1)
                            return true;
                    }
                } else
                    NodeOps.tallyPair(x, y, element);
                return true;
            }
        }
        // a group passes the call on to its children until one accepts it
        GameElement[] children = (GameElement[]) element.slots[1];
        for (int i = 0; i < NodeOps.countAt(0, element); i++) {
            if (advanceState(x, y, children[i]))
                return true;
        }
        return false;
    }

    public static void drawClippedImage(ImageHolder holder, short x, short y, short srcX, short srcY, short width,
            short height, GameElement clip) {
        // left and top are the requested position shifted by the clip element's offsets stored at
        // 1 and 2.
        short left = (short) (x + getShortAt0(1, clip));
        short top = (short) (y + getShortAt0(2, clip));
        short clipLeft = left;
        short clipTop = top;
        short clipWidth = width;
        short clipHeight = height;
        // Only in mode 0 is the drawn rectangle intersected with the area at (phase, flags), whose
        // width is stored at 0 and whose height is level. For example, an area at 10 with width 50
        // and a draw at 40 with width 30 give clipLeft 40, clipRight 60 and a width of 20.
        if (clip.mode == 0) {
            short areaLeft = clip.phase;
            short areaTop = clip.flags;
            int areaRight = areaLeft + getShortAt0(0, clip);
            int clipRight = left + width;
            int areaBottom = areaTop + clip.level;
            int clipBottom = top + height;
            if (areaLeft > left)
                clipLeft = areaLeft;
            if (areaTop > top)
                clipTop = areaTop;
            if (areaRight < clipRight)
                clipRight = areaRight;
            if (areaBottom < clipBottom)
                clipBottom = areaBottom;
            clipWidth = (short) (clipRight - clipLeft);
            clipHeight = (short) (clipBottom - clipTop);
        }
        // A zero or negative size means there is no overlap, and nothing is drawn or set up.
        if (clipWidth > 0 && clipHeight > 0) {
            // holder must be a LoadedImage or this cast throws ClassCastException.
            Image image = ((LoadedImage) holder).image;
            // This reduces to left - srcX, so the source point always lands at left whatever was
            // clipped. For example, left 40 and srcX 16 give 24.
            int drawX = clipLeft - (srcX + (clipLeft - left));
            int drawY = clipTop - (srcY + (clipTop - top));
            // initCell receives the clipped rectangle before the Graphics in slot 2 is read and
            // drawn on.
            NodeOps.initCell(clipLeft, clipTop, clipWidth, clipHeight, clip);
            Graphics graphics = (Graphics) clip.slots[2];
            // drawX and drawY are the top-left corner of the image.
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void applyLayout(GameElement panel) {
        GameElement item = (GameElement) takeSlot(1, (GameElement) panel.slots[4]);
        boolean disable = false;
        int top;
        // The top edge is 105 when slot 11's mode is nonzero, 88 when its primary is enabled, and
        // 61 otherwise. Only the 61 case disables the panel, after the refresh.
        if (((GameElement) panel.slots[11]).mode != 0)
            top = 105;
        else if (NodeOps.isPrimaryEnabled((GameElement) panel.slots[11])) {
            top = 88;
            swapActiveChild(true, (GameElement) panel.slots[13]);
        } else {
            top = 61;
            swapActiveChild(false, (GameElement) panel.slots[13]);
            disable = true;
        }
        short base = NodeOps.shortOf(item);
        NodeOps.setFlagBool(true, NodeOps.current());
        // Both sizes are chosen so that the item spans from its own phase and flags to base and
        // top inclusive. For example, top 88 and flags 20 give level 69.
        NodeOps.setShort(0, (short) (base + 1 - item.phase), item);
        item.level = (short) (top + 1 - item.flags);
        refreshFrame(item);
        NodeOps.setFlagBool(true, NodeOps.current());
        if (disable)
            NodeOps.setEnabledFlag(false, panel);
    }

    public static byte readByte(GameElement source) {
        // The default label sits before cases 74 and 14, but Java still matches those labels
        // first, so default handles every other kind.
        switch (source.kind) {
            // Kind 20 reads from its byte array at the cursor stored at 2 and then advances the
            // cursor. Reading past the array's length throws ArrayIndexOutOfBoundsException.
            case 20: {
                byte[] buffer = (byte[]) source.slots[1];
                int offset = NodeOps.countAt(2, source);
                setIntAt0(2, offset + 1, source);
                return buffer[offset];
            }
            default: {
                // When the position stored at 2 reaches the limit stored at 4, the source is cut,
                // the piece number at 0 is raised and the next piece is loaded before the read.
                if (NodeOps.countAt(2, source) >= NodeOps.countAt(4, source)) {
                    NodeOps.cut(source);
                    setIntAt0(0, NodeOps.countAt(0, source) + 1, source);
                    loadStream(NodeOps.countAt(0, source), source);
                }
                byte[] buffer = (byte[]) source.slots[1];
                try {
                    int read;
                    // retry until one byte arrives; the end of the stream gives up
                    do {
                        read = ((InputStream) source.slots[3]).read(buffer, 0, 1);
                        // A read of 0 bytes loops again, and -1 ends the loop.
                        if (read >= 1)
                            break;
                    } while (read >= 0);
                    if (read < 1)
                        throw new IOException();
                } catch (Exception exception) {
                    // a failed read leaves the previous byte in the buffer
                }
                // The position advances even when the read failed.
                setIntAt0(2, NodeOps.countAt(2, source) + 1, source);
                return buffer[0];
            }
            case 74:
                return readByte((GameElement) source.slots[2]);
            // Kind 14 works like kind 20, but its cursor is kept at 1 instead of 2.
            case 14: {
                byte[] buffer = (byte[]) source.slots[1];
                int offset = NodeOps.countAt(1, source);
                setIntAt0(1, offset + 1, source);
                return buffer[offset];
            }
        }
    }

    public static void releaseState(GameElement frame) {
        // Only kinds 121, 81 and 146 do work on frame's own slots, and the six listed kinds do
        // nothing. Any other kind releases the children of the current node's aux element, not of
        // frame.
        switch (frame.kind) {
            case 121:
                if ((GameElement) frame.slots[7] != null)
                    releaseChildren((GameElement) frame.slots[7]);
                break;
            case 175:
            case 45:
            case 23:
            case 54:
            case 41:
            case 70:
                break;
            case 81:
                NodeOps.setMark(-97, (GameElement) frame.slots[14]);
                break;
            case 146:
                // For kind 146, slots 12 and 11 are always released, so they must be present; slot
                // 7 is optional.
                releaseChildren((GameElement) frame.slots[12]);
                releaseChildren((GameElement) frame.slots[11]);
                NodeOps.setNodeFlag(false, (GameElement) frame.slots[18]);
                NodeOps.resetNode((GameElement) frame.slots[13]);
                if ((GameElement) frame.slots[7] != null)
                    releaseChildren((GameElement) frame.slots[7]);
                break;
            default:
                releaseChildren(getAux(NodeOps.current()));
                return;
        }
    }

    public static void computeOffset(short[] out, GameElement element, boolean toFarEdge, GameElement container) {
        int offsetX = 0;
        int offsetY = 0;
        int sumX = 0;
        int sumY = 0;
        // The walk adds each ancestor's size minus its stored offsets until it reaches container.
        // If the chain ends first, both outputs are 0.
        GameElement parent = getFrameTarget(element);
        while (parent != null) {
            if (parent == container)
                break;
            sumX += NodeOps.widthOf(parent) - getShortAt0(3, parent);
            sumY += NodeOps.heightOf(parent) - getShortAt0(4, parent);
            parent = getFrameTarget(parent);
        }
        if (parent == null)
            out[0] = (out[1] = 0);
        else {
            // The element's own position relative to container is added. farX is how far its far
            // edge passes container's width stored at 0, and farY is the same against level.
            sumX += NodeOps.widthOf(element) - getShortAt0(3, container);
            sumY += NodeOps.heightOf(element) - getShortAt0(4, container);
            int farX = sumX + NodeOps.offsetOf(element) - getShortAt0(0, container);
            int farY = sumY + getHeight(element) - container.level;
            boolean wider = NodeOps.offsetOf(element) > getShortAt0(0, container);
            boolean taller = getHeight(element) > container.level;
            // An element larger than the container is aligned to the near or far edge according to
            // toFarEdge.
            if (wider) {
                offsetX = toFarEdge ? farX : sumX;
            } else {
                // Otherwise it scrolls back when it starts before the container, or forward when
                // it ends past it, and the far test wins. For example, sumX 80, width 40 and
                // container 100 give farX 20, so the offset is 20. An element fully inside gives
                // 0.
                if (sumX < 0)
                    offsetX = sumX;
                if (farX > 0)
                    offsetX = farX;
            }
            if (taller) {
                offsetY = toFarEdge ? farY : sumY;
            } else {
                if (sumY < 0)
                    offsetY = sumY;
                if (farY > 0)
                    offsetY = farY;
            }
            out[0] = (short) offsetX;
            out[1] = (short) offsetY;
        }
    }

    /**
     * Moves the item tagged -18 to the end of the item list, then updates
     * the list's flag.
     */
    private static void compactItems(GameElement owner) {
        GameElement items;
        // The reorder happens only when findSlot(city) is 0, and it expects an item tagged -18 to
        // be in the list; the shift starts at that item's index.
        if (NodeOps.findSlot(city) == 0) {
            items = (GameElement) owner.slots[7];
            GameElement scanned = (GameElement) owner.slots[7];
            int count = getIntAt5(1, scanned);
            int index = -1;
            for (int i = 0; i < count; i++) {
                GameElement item = getFrameAtSlot(i, scanned);
                if ((byte) getShortAt0(8, item) == -18) {
                    index = i;
                    break;
                }
            }
            count = getIntAt5(1, items);
            GameElement moved = getFrameAtSlot(index, items);
            setFlagState(false, moved);
            NodeOps.setLinkFlag(false, moved);
            // Each later item moves down one place and the removed item is stored last. With count
            // 4 and index 1, places 1 and 2 take items 2 and 3, and place 3 takes the moved item.
            for (/**/; index < count - 1; index++)
                NodeOps.copySlot(index, getFrameAtSlot(index + 1, items), items);
            NodeOps.copySlot(count - 1, moved, items);
        }
        // The flag update and resetMeta run whether or not the reorder ran.
        short flag = NodeOps.shortAt(0, owner);
        items = (GameElement) owner.slots[7];
        NodeOps.setSlotFlag(items, 0, 7, flag != 0);
        NodeOps.resetMeta(owner);
    }

    public static void computeStats(boolean immediate, GameElement stats) {
        int count = NodeOps.countAt(3, stats);
        int total = 0;
        int withSpare = 0;
        int flagged = 0;
        int cached = 0;
        // Each session adds its index to the total and counts whether it has a spare, has bit 28
        // of its buffer set, or has a cache.
        for (int i = 0; i < count; i++) {
            Session session = ((Session[]) stats.slots[1])[i];
            total += session.index;
            if (session.spare != null)
                withSpare++;
            if (testBit(28, session.buffer))
                flagged++;
            if (session.cache != null)
                cached++;
        }
        int[] totals = (int[]) stats.slots[3];
        totals[0] = count;
        totals[1] = total;
        totals[2] = withSpare;
        // The fourth total counts sessions whose bit 28 is clear.
        totals[3] = count - flagged;
        totals[4] = cached;
        int sparePercent = 0;
        int clearPercent = 0;
        // With no sessions both percentages stay 0, so there is no division by zero. For example,
        // 2 spares out of 8 sessions give 25.
        if (count > 0) {
            sparePercent = withSpare * 100 / count;
            clearPercent = totals[3] * 100 / count;
        }
        // When not immediate, each stored percentage is passed through stepTowards with the new
        // target rather than being replaced directly.
        if (!immediate) {
            sparePercent = stepTowards(NodeOps.countAt(2, stats), sparePercent, stats);
            clearPercent = stepTowards(NodeOps.countAt(1, stats), clearPercent, stats);
        }
        setIntAt0(2, sparePercent, stats);
        setIntAt0(1, clearPercent, stats);
    }

    public static void drawText(GameElement target, GameElement text, short x, short y, int start, int length,
            Cell font) {
        Cell glyphs = font.next;
        Table metrics = font.extra;
        // Needed because the do-while decrements before testing. A length of 0 would not stop at
        // zero; one that becomes 0 below reads only the terminator.
        if (length == 0)
            return;
        // A negative length means drawing to the terminator, measured from start.
        if (length < 0)
            length = measureCString((byte[]) text.slots[0]) - start;
        boolean first = true;
        do {
            int position = start++;
            byte character = ((byte[]) text.slots[0])[position];
            // line breaks and control markers are not drawn
            if (character != 10 && character != 13 && character != 31 && character != 29) {
                int glyph = NodeOps.glyphIndex(character, glyphs);
                // Glyph 255 means no glyph: nothing is drawn and x does not move.
                if (glyph != 255) {
                    short drawX = x;
                    short[] entries = metrics.entries;
                    // Each glyph has eight metric shorts. Entry 4 is taken off the first drawn
                    // glyph's position and then added back into every advance. For example, x 10,
                    // entry 4 of 2 and entry 6 of 7 draw at 8, and the next glyph starts at 17.
                    int base = glyph << 3;
                    if (first)
                        drawX = (short) (x - entries[base + 4]);
                    drawTileAt(glyph, target, drawX, y, entries[base + 6], entries[base + 7], false, false, metrics);
                    x = (short) (drawX + entries[base + 6] + entries[base + 4]);
                    first = false;
                }
            }
        } while (--length > 0);
    }

    public static void initTable(GameElement table) {
        // The table is built only once; a filled slot 0 means it is already built.
        if ((GameElement) table.slots[0] != null)
            return;
        GameElement data = new GameElement((GameElement) table.slots[1], 0);
        table.slots[0] = data;
        GameElement reader = new GameElement(74);
        reader.slots[2] = (GameElement) table.slots[0];
        // The first two values read are skipped before the count.
        NodeOps.readNext(reader);
        NodeOps.readNext(reader);
        int count = getShortValue(reader);
        // The array holds one more element than count, and the last element stays 0. For example,
        // a count of 3 gives a length of 4 with index 3 left at 0.
        table.slots[2] = new int[count + 1];
        for (int i = 0; i < count; i++) {
            int value = NodeOps.readNext(reader);
            ((int[]) table.slots[2])[i] = value;
        }
    }

    public static int computeWeight(GameElement zone) {
        int total = 0;
        for (int row = 0; row < 3; row++) {
            // Row lengths come from the short array in slot 4, and only three rows are read.
            for (int column = 0; column < ((short[]) zone.slots[4])[row]; column++) {
                GameElement item = ((GameElement[][]) zone.slots[3])[row][column];
                switch (item.kind) {
                    // Kind 88 adds 3 only when the frame is empty.
                    case 88:
                        if (!isFrameEmpty(item)) {
                            total += 0;
                            break;
                        }
                        total += 3;
                        break;
                    case 160:
                        if (isFrameEmpty(item)) {
                            total += 0;
                            break;
                        }
                        // Kind 160 adds twice the count at 1 when it is not empty.
                        total += 2 * NodeOps.count(1, item);
                        break;
                    case 147:
                        // Each kind 147 item takes 1 away, so the total can fall below zero. For
                        // example, an empty kind 88 and one kind 147 give 2.
                        total += -1;
                        break;
                    default:
                        if (!isFrameEmpty(item)) {
                            total += 0;
                            break;
                        }
                        int weight = 2;
                        // The base weight of 2 gains the number of kind 5 entries under the root
                        // frame, and the sum is clamped at zero before it is added.
                        if (!matchesAt(item) && NodeOps.indexOf(item) >= 0) {
                            GameElement root = getLeft(NodeOps.parentOf(NodeOps.current()));
                            root = findRootFrame(root);
                            weight = weight + NodeOps.countKind((byte) 5, root);
                        }
                        total += (weight >= 0 ? weight : 0);
                        break;
                }
            }
        }
        return total;
    }

    public static void refreshLinks(GameElement element) {
        GameElement current = (GameElement) NodeOps.current().slots[10];
        // Nothing happens unless the current node's slot 10 has frame index 1.
        boolean active = getFrameIndex(current) == 1;
        if (!active)
            return;
        // From here on, current is the inner frame of element's own slot 10, not the current
        // node's.
        current = (GameElement) ((GameElement) element.slots[10]).slots[1];
        if (getFrameIndex(current) != 0) {
            GameElement child = NodeOps.allocChild(element);
            GameElement first = getFrameAt(0, current);
            NodeOps.insertAfter(first, child);
            linkPendingChild(NodeOps.parentOf(element));
            // With a flagged descendant, both counts are set to 4 and slot 3 gets a new element
            // built from slot 4 and the link count; otherwise only the count at 2 becomes 3.
            if (hasDescendantWithFlag(current)) {
                setIntAt0(2, 4, current);
                setIntAt0(1, 4, current);
                current.slots[3] = new GameElement((GameElement) current.slots[4], (byte) 1, NodeOps.countLinks(current), 14);
                NodeOps.tallyPair(0, 0, (GameElement) current.slots[1]);
            } else
                setIntAt0(2, 3, current);
        }
    }

    public static void updateFlag(GameElement element) {
        GameElement left = getLeft(NodeOps.parentOf(NodeOps.current()));
        boolean show = (GameElement) ((GameElement) left.slots[3]).slots[2] != null && NodeOps.isRootFrame(left);
        // The nested tests act on isFlagged and show. Blocked, show and not flagged sets the link
        // flag; blocked, flagged and not show clears it; other blocked cases do nothing; an
        // element that is not blocked has it cleared when slot 14 exists.
        if (NodeOps.isBlocked(element) && (!NodeOps.isFlagged((GameElement) element.slots[14]) || show))
            if (NodeOps.isFlagged((GameElement) element.slots[14]) || !show)
                return;
            else
                NodeOps.setLinkFlag(true, (GameElement) element.slots[14]);
        else if ((GameElement) element.slots[14] != null)
            NodeOps.setLinkFlag(false, (GameElement) element.slots[14]);
    }

    private static void clearSlots(GameElement element) {
        // Each linked element is detached before its reference is dropped, so the callee can still
        // reach it.
        if ((GameElement) element.slots[6] != null) {
            setChild(null, (GameElement) element.slots[6]);
            element.slots[6] = null;
        }
        if ((GameElement) element.slots[5] != null) {
            propagateMark(null, (GameElement) element.slots[5]);
            element.slots[5] = null;
        }
        if ((GameElement) element.slots[4] != null) {
            // Every item in the slot 4 list gets a null mark, and then the list length is set to 0
            // before the list is unlinked.
            for (int i = 0; i < getIntAt5(1, (GameElement) element.slots[4]); i++) {
                GameElement item = getFrameAtSlot(i, (GameElement) element.slots[4]);
                propagateMark(null, item);
            }
            setIntAt5(1, 0, (GameElement) element.slots[4]);
            element.slots[4] = null;
        }
    }

    public static void releaseChild(GameElement element) {
        // Kind 170 recurses into its children. Kind 93 releases slot 1 and marks count 0 with
        // -101. Kind 72 and any other kind release slot 2 if present and zero the count at 1.
        switch (element.kind) {
            case 170:
                for (int i = 0; i < NodeOps.countAt(0, element); i++)
                    releaseChild(((GameElement[]) element.slots[1])[i]);
                break;
            case 72:
                if ((GameElement) element.slots[2] != null) {
                    release((GameElement) element.slots[2]);
                    element.slots[2] = null;
                }
                setIntAt0(1, 0, element);
                break;
            case 93:
                release((GameElement) element.slots[1]);
                setIntAt0(0, -101, element);
                break;
            default:
                if ((GameElement) element.slots[2] != null) {
                    release((GameElement) element.slots[2]);
                    element.slots[2] = null;
                }
                setIntAt0(1, 0, element);
                break;
        }
    }

    private static void rebuildMap(GameElement map) {
        relinkBlocks(map);
        layoutChildren((GameElement) map.slots[7]);
        GameElement last = NodeOps.lastOf(NodeOps.current());
        // The temporary frame from createFrame is handed back through releaseChildFrame with the
        // same last node after both takes.
        GameElement frame = createFrame(32, last);
        GameElement source = (GameElement) frame.slots[1];
        int index = NodeOps.countAt(10, map);
        // Slot 8 is taken at the index stored at 10. The entry at the index stored at 7 is merged
        // into slot 7 together with slot 9.
        map.slots[8] = (GameElement) takeSlot(index, source);
        index = NodeOps.countAt(7, map);
        GameElement taken = (GameElement) takeSlot(index, source);
        NodeOps.mergeSlots((GameElement) map.slots[7], taken, true, (GameElement) map.slots[9]);
        releaseChildFrame(frame, last);
    }

    public static void loadTable(GameElement source, Cell cell) {
        cell.next = (Cell) NodeOps.createCell((byte) 4, false, false, source);
        cell.extra = (Table) NodeOps.createCell((byte) 12, true, false, source);
        cell.flag = readByte(source);
        // The table's entries are the same array as the glyph cell's shorts, not a copy, so
        // changes to either are seen by both.
        cell.extra.entries = cell.next.shorts;
        int count = cell.extra.entries.length;
        // Each entry takes eight shorts, so the shift gives the entry count.
        count >>= 3;
        Cell glyphs = cell.next;
        Table metrics = cell.extra;
        short[] entries = metrics.entries;
        // A zero at table[2] means the lookup has not been built yet. Once it is built, table[2]
        // holds the code range.
        if (glyphs.table[2] == 0) {
            // build the character-to-entry lookup from the codes in each 8-short entry
            int firstCode = entries[7] & 0xff;
            // The first and last entries' field 7 codes set the range, so entries are expected in
            // ascending code order.
            int lastCode = entries[(count - 1 << 3) + 7] & 0xff;
            short[] lookup = glyphs.table;
            for (int code = firstCode; code <= lastCode; code++)
                lookup[3 + code - firstCode] = (short) -1;
            // Codes that no entry uses keep -1. For example, codes 32 to 126 give lookup[1] 32,
            // lookup[2] 95, and code 65 at lookup[36].
            for (int entry = 0; entry < count; entry++)
                lookup[3 + (entries[(entry << 3) + 7] & 0xff)
                        - firstCode] = (short) entry;
            lookup[1] = (short) firstCode;
            lookup[2] = (short) (lastCode - firstCode + 1);
        }
    }

    public static byte readLocale(GameElement locales) {
        GameElement self = NodeOps.current();
        byte[] lang = (byte[]) locales.slots[0];
        // The locale is worked out once and cached in the current node's short 10; 0 means not set
        // yet.
        if ((byte) getShortAt0(10, self) == 0) {
            String language = new String(selectLocale(lang, 5, city));
            byte locale;
            // A language value of "menu" maps straight to locale 2.
            if (language.equals("menu")) {
                locale = 2;
            } else {
                language = language.toLowerCase();
                // Every code in the list takes three characters, so dividing the match position by
                // 3 gives its place. For example, "fr" is found at 6 and gives locale 5; no match
                // gives 1.
                int idx = "en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru".indexOf(language);
                if (idx == -1)
                    locale = 1;
                else
                    locale = (byte) (3 + (idx / 3));
            }
            NodeOps.setShort(10, (short) locale, self);
        }
        byte locale = (byte) getShortAt0(10, self);
        // An unrecognised language, or one that locales has no entry for, falls back to locale 2.
        if (locale != 1 && findKindIndex(locale, locales) != -1)
            return locale;
        return 2;
    }

    private static void setChild(GameElement child, GameElement frame) {
        // Kind 113 always runs the pending operation and stores child, even when child is null.
        if (frame.kind == 113) {
            processPendingOp(frame);
            frame.slots[7] = child;
        } else {
            // Any existing child first has its stored short 7 queued as pending. The pending
            // operation runs only when there is an old or a new child, so passing null with
            // nothing stored does nothing.
            if ((GameElement) frame.slots[7] != null)
                setPending(getShortAt0(7, frame), frame);
            if ((GameElement) frame.slots[7] != null || child != null) {
                processPendingOp(frame);
                frame.slots[7] = child;
            }
            // A new child records the frame size at 7 and -1 at 25. When checkFrameLimit fails,
            // vibrateDevice is called with 1000.
            if (child != null) {
                NodeOps.setIntAt(7, NodeOps.sizeOfFrame(frame), frame);
                NodeOps.setValue(25, -1, frame);
                if (!checkFrameLimit(frame))
                    vibrateDevice(1000, frame);
            }
        }
    }

}
