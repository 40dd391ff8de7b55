/**
 * Builds and runs a cell-and-session simulation held in GameElement trees, and routes input
 * actions through UI nodes. buildSimData reads a fixed-order record from a store node found under
 * the engine root, one field at a time. It creates a module tree, links grid cells to the session
 * array and writes the result into node.slots[2]. tickSim processes a slice of that session array
 * per call, keeping its progress, total and random start offset in the node's int slots 0, 3 and
 * 4. tryAction picks a behaviour from node.kind and recurses into child nodes. Each read advances
 * the shared store, so the read order in buildSimData is the record layout and must not change.
 */
public final class CellCodec {
    public static GameElement currentNode;
    public static GameElement activeFrame;
    public static boolean enabled = true;
    public static GameElement scratchNode;
    public static Object lock;
    public static simcitysocieties city;
    public static GameCanvas currentScreen;
    public static boolean busy;
    public static boolean debugMode;

    /**
     * Every readByte/readShort/readWord call consumes the next field of store, so adding, removing
     * or reordering a read shifts every later field. Cells are created from the record and
     * attached to node.slots[1]; sessions are created in a separate map and wired to those cells.
     */
    public static void buildSimData(GameElement node) {
        // The record source is child 1 of slot 1 of the element in slot 10 of the engine root; all
        // reads below come from this one node in sequence.
        GameElement store = Engine.childOf(1, (GameElement) ((GameElement) Engine.root().slots[10]).slots[1]);
        GameElement mainGrid = (GameElement) node.slots[1];

        // -------- module 0 (type 132) --------
        GameElement module0 = new GameElement(node, false, 132);
        // Module 0's int slots 0 to 2 take a word, a byte and a word, in that order.
        setIntAt0(0, readWord(store), module0);
        setIntAt0(1, readByte(store), module0);
        setIntAt0(2, readWord(store), module0);
        module0.phase = readByte(store);
        GameElement valueArray = new GameElement(126);
        // This relies on slot 5 of the new element already holding an int array with at least five
        // entries; the cast and index fail otherwise.
        for (int i = 0; i < 5; ++i) {
            ((int[]) valueArray.slots[5])[i] = readShort(store);
        }
        module0.slots[1] = valueArray;

        // -------- module 5 (type 48) --------
        GameElement module5 = new GameElement(48);
        setIntAt0(1, readShort(store), module5);
        module5.level = readByte(store);
        // Only a stored byte of exactly 1 gives mode 1; every other value gives mode 0.
        boolean coordMode = readByte(store) == 1;
        module5.mode = (short) (coordMode ? 1 : 0);
        setIntAt0(0, readByte(store), module5);
        module0.slots[5] = module5;

        // -------- module 3 (type 156) --------
        GameElement module3 = new GameElement(156);
        // A leading byte of 1 means a child record follows. Otherwise the same span is skipped
        // byte by byte, so the fields after it are read from the same place either way.
        if (readByte(store) == 1) {
            // optional child of type 107
            GameElement zoneChild = new GameElement(readByte(store), 107);
            setIntAt0(4, readShort(store), zoneChild);
            setIntAt0(5, readShort(store), zoneChild);
            zoneChild.mode = readByte(store);
            setIntAt0(2, readByte(store), zoneChild);
            setIntAt0(3, readByte(store), zoneChild);
            setIntAt0(1, readByte(store), zoneChild);
            setIntAt0(0, readByte(store), zoneChild);
            module3.slots[2] = zoneChild;
        } else {
            // no child stored: skip its 10 bytes
            for (int i = 0; i < 10; ++i) {
                readByte(store);
            }
        }
        // Runs once and stores a single byte in the first entry of slot 1's byte array.
        for (int i = 0; i < 1; ++i) {
            ((byte[]) module3.slots[1])[i] = readByte(store);
        }
        module3.level = readByte(store);
        module3.phase = readByte(store);
        setIntAt0(1, readByte(store), module3);
        boolean gridMode = readByte(store) == 1;
        module3.mode = (short) (gridMode ? 1 : 0);
        setIntAt0(0, readByte(store), module3);
        module0.slots[3] = module3;

        // -------- module 2 (type 63) --------
        GameElement module2 = new GameElement(node, false, 63);
        GameElement gridSprite = new GameElement(82);
        int totalCells = 0;
        // read three layers of cells
        for (int z = 0; z < 3; ++z) {
            // The layer's cell count is stored in gridSprite.slots[4][z] and also bounds the inner
            // loop. Later code reads it back to find how many cells in slots[3][z] are filled.
            short count = readShort(store);
            ((short[]) gridSprite.slots[4])[z] = count;
            for (int i = 0; i < count; ++i) {
                GameElement cell = null;
                // z runs only from 0 to 2, so every pass takes one of the three cases; layer 0, 1
                // and 2 cells get kinds 160, 17 and 88.
                switch ((byte) z) {
                    case 0: {
                        cell = new GameElement(getRoot(Engine.stateOf(Engine.root())), 160);
                        break;
                    }
                    case 1: {
                        cell = new GameElement(getRoot(Engine.stateOf(Engine.root())), 17);
                        break;
                    }
                    case 2: {
                        cell = new GameElement(getRoot(Engine.stateOf(Engine.root())), 88);
                        break;
                    }
                    default:
                        break;
                }
                // After readInto, each cell consumes four more single bytes, stored in this order:
                // int slot 1, phase, flags, int slot 0.
                Engine.readInto(store, cell);
                setIntAt2(1, readByte(store), cell);
                cell.phase = readByte(store);
                cell.flags = readByte(store);
                setIntAt2(0, readByte(store), cell);
                ((GameElement[][]) gridSprite.slots[3])[z][i] = cell;
                // Every cell is attached to the main grid as well as being stored in its layer
                // array.
                Engine.attach(cell, mainGrid);
            }
            totalCells += count;
        }
        // the store always holds 200 cell records of 6 bytes; skip the unused ones
        for (int i = totalCells; i < 200; ++i) {
            for (int j = 0; j < 6; ++j) {
                readByte(store);
            }
        }
        module2.slots[0] = gridSprite;

        // -------- module 2.1 (type 102) --------
        GameElement simMap = new GameElement(102);
        short cellCount = readShort(store);
        short flaggedCount = readShort(store);
        // The third short is subtracted, not stored. With cellCount 40 and a stored 35,
        // activeCount is 5; a stored value above cellCount makes it negative, and the activation
        // loop below then does nothing.
        int activeCount = cellCount - readShort(store);

        // Seven group sizes; together they set how many consecutive sessions receive each group
        // index.
        int[] template = new int[7];
        for (int i = 0; i < 7; ++i) {
            template[i] = readShort(store);
        }
        // This runs before anything below indexes simMap.slots[1] or calls getFrameCount(simMap).
        advanceCounter(cellCount, simMap);

        // link layer 2 cells to the sessions
        GameElement[] layer2 = ((GameElement[][]) gridSprite.slots[3])[2];
        short count2 = ((short[]) gridSprite.slots[4])[2];
        int spareSlot = 0;
        // spareSlot keeps counting across cells, so sessions are filled in layer order. Layer-2
        // cells with frame counts 3 and 2 make sessions 0 to 2 use the first cell and sessions 3
        // and 4 use the second.
        for (int l = 0; l < count2; ++l) {
            GameElement cell = layer2[l];
            for (int i = 0; i < getFrameCount(cell); ++i) {
                ((Session[]) simMap.slots[1])[spareSlot++].spare = cell;
            }
        }
        // link layer 0 cells to the sessions
        GameElement[] layer0 = ((GameElement[][]) gridSprite.slots[3])[0];
        short count0 = ((short[]) gridSprite.slots[4])[0];
        // This counter starts again at 0, so cache links run from the first session independently
        // of the spare links above.
        int cacheSlot = 0;
        for (int i = 0; i < count0; ++i) {
            GameElement cell = layer0[i];
            for (int j = 0; j < getFrameCount(cell); ++j) {
                ((Session[]) simMap.slots[1])[cacheSlot++].cache = cell;
            }
        }
        // give each session the index of its group
        int groupSlot = 0;
        // Group sizes {2, 3, ...} give sessions 0 and 1 index -92 and sessions 2 to 4 index -70,
        // and so on through the seven groups. Each session left without a spare or cache cell by
        // the two loops above is clamped right after it gets its index.
        for (int l = 0; l < 7; ++l) {
            for (int i = 0; i < template[l]; ++i) {
                Session session = ((Session[]) simMap.slots[1])[groupSlot++];
                switch ((byte) l) {
                    case 0: {
                        session.index = -92;
                        break;
                    }
                    case 1: {
                        session.index = -70;
                        break;
                    }
                    case 2: {
                        session.index = -38;
                        break;
                    }
                    case 3: {
                        session.index = 0;
                        break;
                    }
                    case 4: {
                        session.index = 38;
                        break;
                    }
                    case 5: {
                        session.index = 71;
                        break;
                    }
                    case 6: {
                        session.index = 93;
                        break;
                    }
                    default:
                        break;
                }
                if (session.spare == null) {
                    clampMode3(session);
                }
                if (session.cache == null) {
                    clampMode2(session);
                }
            }
        }
        // set bit 24 on the last flaggedCount sessions that have a cell
        for (int k = 0; k < flaggedCount; ++k) {
            // k = 0 selects the last session, k = 1 the one before it. A session without a spare
            // cell still uses up one k, so fewer than flaggedCount sessions may end up with bit
            // 24.
            int last = getFrameCount(simMap) - k - 1;
            Session session = ((Session[]) simMap.slots[1])[last];
            if (session.spare != null) {
                setBitFlag(24, true, session.buffer);
            }
        }
        // activate the last activeCount sessions
        for (int m = 0; m < activeCount; ++m) {
            // Counts back from the end of the session array in the same way as the flag loop
            // above.
            int last = getFrameCount(simMap) - m - 1;
            Engine.setActive(true, ((Session[]) simMap.slots[1])[last]);
        }
        // Stats are computed only after the links, group indices, bit-24 flags and activation are
        // all in place.
        computeStats(true, simMap);
        module2.slots[1] = simMap;

        module0.slots[2] = module2;
        // The finished module tree becomes visible on node only at this final step.
        node.slots[2] = module0;
    }

    /**
     * fraction is read as a fixed-point share with 16 fractional bits of the total in int slot 3.
     * Each call handles the next batch of sessions after the progress counter in int slot 0,
     * rotated by the random offset in int slot 4.
     */
    public static void tickSim(int fraction, GameElement node) {
        // This value is read once and used as the modulus when computing session indices in the
        // loop.
        int slotCount = Engine.getInt(3, node);
        // Setting mode to 1 makes this setup block run only on the first call.
        if (node.mode == 0) {
            node.mode = 1;
            GameElement root = Engine.root();
            int total = Engine.getInt(3, node);
            // The root frame stat acts as a percentage: a stat of 10 with 50 sessions gives 5. The
            // check below caps the result at the session total.
            int sick = Engine.statOf((byte) 4, findRootFrame(getLeft(Engine.stateOf(root)))) * total / 100;
            int sickCount = total;
            if (sick < total) {
                sickCount = sick;
            }
            GameElement message = new GameElement(Engine.text("sim sick :"), 110);
            Engine.append(new GameElement(sickCount, 110), message);
            System.out.println(message);
            if (sickCount > 0) {
                // The marked sessions are consecutive from the random start and wrap around. With
                // a total of 10, start 8 and sickCount 3, sessions 8, 9 and 0 get bit 27.
                short start = Engine.random((short) 0, (short) (total - 1));
                for (int i = 0; i < sickCount; ++i) {
                    setBitFlag(27, true, ((Session[]) node.slots[1])[(i + start) % total].buffer);
                }
            }
            // Skipped when there are no slots, so the random range upper bound is never negative.
            if (slotCount > 0) {
                setIntAt0(4, Engine.random((short) 0, (short) (slotCount - 1)), node);
            }
        }
        // This computes the ceiling of fraction times total divided by 65536. Fraction 32768 with
        // 7 sessions gives 229376 / 65536 = 3.5, rounded up to 4.
        int scaled = -(-(fraction * Engine.getInt(3, node)) >> 16 << 16) >> 16;
        int batch;
        // batch becomes the smaller of the scaled count and the sessions still left, so progress
        // never passes the total. Once progress reaches the total, batch is at most 0 and no
        // session is processed.
        if (scaled < (batch = Engine.getInt(3, node) - Engine.getInt(0, node))) {
            batch = scaled;
        }
        for (int step = 0; step < batch; ++step) {
            int index = (Engine.getInt(0, node) + step + Engine.getInt(4, node)) % slotCount;
            Session session = ((Session[]) node.slots[1])[index];
            // Each processed session starts with bit 24 cleared and is deactivated before its
            // branch decides what happens next.
            setBitFlag(24, false, session.buffer);
            Engine.setActive(false, session);
            if (session.cache != null) {
                Engine.place(Engine.slotOf(session.cache), session);
            }
            // Sessions with a spare cell roll 0 to 99 against the type-1 chance for their group
            // index. Sessions marked with bit 27 never take the timer path; they count up in
            // packed byte 0 instead.
            if (session.spare != null) {
                releaseSegmentTail(session);
                int chance = Engine.chance((byte) 1, findLevel(session.index));
                if (!testBit(27, session.buffer) && Engine.random((short) 0, (short) 99) < chance && !testBit(27, session.buffer)) {
                    advanceTimer(session);
                } else {
                    setPackedByte(0, (byte) (Engine.packedByte(0, session.buffer) + 1), session.buffer);
                    byte counter = Engine.packedByte(0, session.buffer);
                    byte level = Engine.levelOf(session);
                    boolean expired;
                    // The counter needed for expiry depends on the level: up to 5 needs 4, up to
                    // 30 needs 7, and up to 50 needs 10. Above 50 the session never expires here,
                    // so a level-20 session detaches its head on the step its counter reaches 7.
                    if (5 >= level) {
                        expired = 4 <= counter;
                    } else if (30 >= level) {
                        expired = 7 <= counter;
                    } else if (50 >= level) {
                        expired = 10 <= counter;
                    } else {
                        expired = false;
                    }
                    if (expired) {
                        detachSegmentHead(session);
                    }
                    // Sessions marked with bit 27 skip the engine update on this step.
                    if (!testBit(27, session.buffer)) {
                        Engine.update(session);
                    }
                }
            } else {
                // Sessions without a spare cell roll against the type-2 chance and may trigger.
                // spare is tested again after the trigger call.
                int chance = Engine.chance((byte) 2, findLevel(session.index));
                if (!testBit(27, session.buffer) && Engine.random((short) 0, (short) 99) < chance) {
                    Engine.trigger(session);
                }
                if (session.spare != null) {
                    setPackedByte(2, (byte) 0, session.buffer);
                    releaseSegmentTail(session);
                    advanceTimer(session);
                } else {
                    // Packed byte 2 counts the steps that end with no spare cell; the other branch
                    // resets it to 0.
                    setPackedByte(2, (byte) (Engine.packedByte(2, session.buffer) + 1), session.buffer);
                    clampMode3(session);
                    if (session.cache != null) {
                        byte counter = Engine.packedByte(2, session.buffer);
                        int threshold;
                        // Cache category 0, 1 or 2 gives a threshold of 12, 8 or 5. For example, a
                        // category-1 cache detaches the tail once the counter reaches 8. Any other
                        // category uses -1.
                        switch (Engine.categoryOf(session.cache)) {
                            case 0: {
                                threshold = 12;
                                break;
                            }
                            case 1: {
                                threshold = 8;
                                break;
                            }
                            case 2: {
                                threshold = 5;
                                break;
                            }
                            default: {
                                threshold = -1;
                                break;
                            }
                        }
                        if (counter >= threshold) {
                            detachSegmentTail(session);
                        }
                    }
                    if (!testBit(27, session.buffer)) {
                        Engine.update(session);
                    }
                }
            }
            // The group update runs only for sessions that have a spare cell and have neither bit
            // 24 nor bit 27 set at this point.
            if (session.spare != null && !testBit(24, session.buffer) && !testBit(27, session.buffer)) {
                updateGroup(session);
            }
            // Every processed session ends the step with placement -1, revision 0, and bits 25 and
            // 27 cleared. The bit-27 mark from setup therefore lasts only one pass.
            Engine.place(-1, session);
            session.revision = 0;
            setBitFlag(25, false, session.buffer);
            setBitFlag(27, false, session.buffer);
            // A session with bit 26 looks for a partner, scanning all others from a random start.
            // Any candidate with a spare cell replaces the current best whatever its score;
            // otherwise a lower revision wins. The scan stops early at a spare-holding candidate
            // with revision 0.
            if (testBit(26, session.buffer)) {
                int bestIndex = -1;  // best index
                int bestScore = -1;  // best score
                boolean done = false;
                short start = Engine.random((short) 0, (short) (Engine.getInt(3, node) - 1));
                for (int j = 0; j < Engine.getInt(3, node) && !done; ++j) {
                    int other = (j + start) % Engine.getInt(3, node);
                    if (other != index) {
                        Session candidate = ((Session[]) node.slots[1])[other];
                        int score = candidate.revision;
                        if (bestScore == -1 || score < bestScore || candidate.spare != null) {
                            bestIndex = other;
                            bestScore = score;
                            if (candidate.spare != null && score == 0) {
                                done = true;
                            }
                        }
                    }
                }
                if (bestIndex != -1) {
                    Session current = ((Session[]) node.slots[1])[index];
                    Session best = ((Session[]) node.slots[1])[bestIndex];
                    setBitFlag(26, false, current.buffer);
                    Engine.place(3, current);
                    // Only partners whose group index is at least -30 are reset to -1, so sessions
                    // given index -92, -70 or -38 keep their placement.
                    if (best.index >= -30) {
                        Engine.place(-1, best);
                    }
                }
            }
        }
        // Progress grows by batch; after it reaches the total, later calls process nothing.
        setIntAt0(0, Engine.getInt(0, node) + batch, node);
    }

    /**
     * Returns true when the node consumes the action. Container kinds recurse into their children
     * and stop at the first child that returns true.
     */
    public static boolean tryAction(int action, GameElement node) {
        switch (node.kind) {
            case 97:
            case 83: {
                // Kinds 97 and 83 consume every action, but only while open and the last child.
                if (Engine.isOpen(node) && isLastChild(node)) {
                    return true;
                }
                return false;
            }
            // Kind 72 always returns true. It sends command 18 to slot 1 only for action 6, and
            // only while open and the last child.
            case 72: {
                if (Engine.isOpen(node) && isLastChild(node)) {
                    if (action == 6) {
                        sendCommand(18, (GameElement) node.slots[1]);
                    }
                }
                return true;
            }
            case 170: {
                // Only the first int-slot-0 entries of slots[1] are tried, in order.
                for (int i = 0; i < Engine.getInt(0, node); ++i) {
                    if (tryAction(action, ((GameElement[]) node.slots[1])[i])) {
                        return true;
                    }
                }
                return false;
            }
            case 36: {
                // The flags byte must not be 1. Even when this test fails, the node still reports
                // the action as consumed.
                if (Engine.isOpen(node) && isLastChild(node) && 1 != (byte) node.flags) {
                    if (action == 6) {
                        clearChildren(node);
                        Engine.setMode((byte) 7, (GameElement) node.slots[1]);
                    }
                }
                return true;
            }
            case 146: {
                boolean handled;
                // Slot 15 gets the first chance at every action. The tabs in slot 11 are consulted
                // only if it declines and their mode is 0.
                if (tryAction(action, (GameElement) node.slots[15])) {
                    handled = true;
                } else {
                    GameElement tabs = (GameElement) node.slots[11];
                    boolean tabHandled;
                    if (tabs.mode != 0) {
                        tabHandled = false;
                    } else {
                        tabHandled = true;
                        switch (action) {
                            case 8:
                            case 9:
                            case 10: {
                                // Actions 8, 9 and 10 select tabs 0, 1 and 2. Choosing a different
                                // tab moves the cursor and stores the tab in the root aux int slot
                                // 0; choosing the current tab toggles its checked state.
                                int tab = action - 8;
                                if (tab != getIntAt0(0, (GameElement) tabs.slots[1])) {
                                    updateBoolValue(false, tabs);
                                    moveFrameCursor(tab, (GameElement) tabs.slots[1]);
                                    setIntAt0(0, tab, getAux(Engine.root()));
                                    break;
                                }
                                boolean open = !Engine.isChecked(tabs);
                                updateBoolValue(open, tabs);
                                break;
                            }
                            default: {
                                tabHandled = false;
                                break;
                            }
                        }
                    }
                    handled = tabHandled;
                }
                // These lookups run before the early return below, on every action that reaches
                // this point.
                GameElement frame = (GameElement) node.slots[14];
                GameElement next = getNext(frame);
                GameElement left = getLeft(frame);
                GameElement target = (GameElement) left.slots[2];
                GameElement head = getHead(target);
                GameElement selection = Engine.selectionOf(getNext(frame));
                // Once a sub-element has handled the action, or while the frame is idle, the node
                // consumes it without doing anything more.
                if (handled || isFrameIdle(node)) {
                    return true;
                }
                boolean result = true;
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        ((GameElement) ((GameElement) node.slots[13]).slots[7]).level = 0;
                        // Actions 1, 2, 3 and 4 map to directions 0, 2, 3 and 1. The starting
                        // value 5 is always replaced, since only these four actions reach here.
                        int direction = 5;
                        switch (action) {
                            case 1: {
                                direction = 0;
                                break;
                            }
                            case 2: {
                                direction = 2;
                                break;
                            }
                            case 3: {
                                direction = 3;
                                break;
                            }
                            case 4: {
                                direction = 1;
                                break;
                            }
                            default:
                                break;
                        }
                        Engine.move((byte) direction, selection);
                        Engine.setEditing(false, node);
                        Engine.refresh(node);
                        break;
                    }
                    case 5: {
                        // When the next frame has its single flag set, an available selection is
                        // charged at the negated cost of left.slots[2], written into the target
                        // and released. An unavailable one sets default kind 3 instead. Either
                        // outcome marks the root dirty and clears its second element.
                        if (isSingleFlagSet(next)) {
                            if (Engine.isAvailable(selection)) {
                                Engine.adjust(-Engine.costOf((GameElement) left.slots[2]), left);
                                setCellFlag(readFirstShort(head), getFrameValue(selection), Engine.flagOf(selection), target);
                                Engine.release(next);
                                Engine.refresh(node);
                                setDefaultKind((byte) 2);
                            } else {
                                setDefaultKind((byte) 3);
                            }
                        } else {
                            ((GameElement) ((GameElement) node.slots[13]).slots[7]).level = 0;
                            Engine.setMode((byte) 1, node);
                        }
                        Engine.setDirty(true, Engine.root());
                        clearSecond(Engine.root());
                        break;
                    }
                    case 6: {
                        // Without the single flag, the result depends on whether slots[13] is
                        // idle, and the root's second element is cleared only when the result is
                        // true.
                        if (isSingleFlagSet(next)) {
                            Engine.release(next);
                            Engine.setDirty(true, Engine.root());
                        } else {
                            result = !Engine.isIdle((GameElement) node.slots[13]);
                        }
                        Engine.refresh(node);
                        if (result) {
                            clearSecond(Engine.root());
                        }
                        break;
                    }
                    default: {
                        result = false;
                        break;
                    }
                }
                return result;
            }
            case 62:
            case 5: {
                // Action 6 sets flag 6 on slot 3 and action 5 sets it on slot 4. The method still
                // returns false, so a parent container goes on to its next child.
                if (action == 6) {
                    setFlag6(true, (GameElement) node.slots[3]);
                } else if (action == 5) {
                    setFlag6(true, (GameElement) node.slots[4]);
                }
                return false;
            }
            case 56: {
                // Kind 56 acts only while open, as the last child, and with the low byte of its
                // first slots[3] short equal to 0. Whatever happens inside, it returns true.
                if (Engine.isOpen(node) && isLastChild(node) && (byte) ((short[]) node.slots[3])[0] == 0) {
                    // With flags byte 1, actions 1, 3 and 4 dispatch cases 0, 1 and 2. Any other
                    // action falls through to the shared handling below.
                    if ((byte) node.flags == 1) {
                        boolean consumed = true;
                        int targetCase = 8;
                        switch (action) {
                            case 1: {
                                targetCase = 0;
                                break;
                            }
                            case 3: {
                                targetCase = 1;
                                break;
                            }
                            case 4: {
                                targetCase = 2;
                                break;
                            }
                            default: {
                                consumed = false;
                                break;
                            }
                        }
                        if (targetCase != 8) {
                            Engine.setShown(false, node);
                            dispatchCase(targetCase, node);
                        }
                        if (consumed) {
                            return true;
                        }
                    } else {
                        boolean consumed = true;
                        int targetCase = 8;
                        switch (action) {
                            case 1: {
                                targetCase = 5;
                                break;
                            }
                            case 3: {
                                targetCase = 4;
                                break;
                            }
                            case 4: {
                                // Action 4 is consumed even when phase is 0, but it dispatches
                                // case 6 only when phase is nonzero.
                                if (node.phase != 0) {
                                    targetCase = 6;
                                }
                                break;
                            }
                            default: {
                                consumed = false;
                                break;
                            }
                        }
                        if (targetCase != 8) {
                            Engine.setShown(false, node);
                            dispatchCase(targetCase, node);
                        }
                        if (consumed) {
                            return true;
                        }
                    }
                    int targetCase = 8;
                    // Actions not consumed above come here: action 2 dispatches case 3, and action
                    // 6 hides the node, sets mode 0 on slot 1 and clears the root's second
                    // element.
                    switch (action) {
                        case 2: {
                            targetCase = 3;
                            break;
                        }
                        case 6: {
                            Engine.setShown(false, node);
                            Engine.setMode((byte) 0, (GameElement) node.slots[1]);
                            clearSecond(Engine.root());
                            return true;
                        }
                        default:
                            break;
                    }
                    if (targetCase != 8) {
                        Engine.setShown(false, node);
                        dispatchCase(targetCase, node);
                    }
                }
                return true;
            }
            // Any other kind declines every action.
            default:
                return false;
        }
    }
}
