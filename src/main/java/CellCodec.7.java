/*
 * Creates, lays out and refreshes GameElement nodes whose slots array holds children, arrays,
 * caches and linked chains. createSpecial maps command ids to configured elements, and buildNode
 * recursively builds a node tree: it reuses nodes cached in a container array and either queues
 * load work on the vector in queueElement or runs it at once. stepSelection, scrollView,
 * layoutChildren and arrangeSlots move list cursors, scroll frames and size views; arrangeSlots
 * calls layoutChildren last, so the scroll markers match the new frames. updateGroup and
 * refreshStats read city state through NodeOps.getRoot and push it into session amounts or display
 * labels, bars and a rating. refreshStats keeps its last shown values so it redraws only what
 * changed.
 */
import java.util.Vector;

public final class CellCodec {
    public static GameElement mainElement;
    /**
     * Slot 4 holds the Vector that buildNode appends deferred nodes to, so it must be set before
     * buildNode runs for an owner in state 0.
     */
    public static GameElement queueElement;
    public static boolean enabled = true;
    public static GameElement focusElement;
    public static Object syncObject;
    public static simcitysocieties game;
    public static GameScreen screen;
    public static simcitysocieties activeGame;
    public static short[] shortBuffer;
    /**
     * When true, buildNode calls for a full garbage collection before each node it starts loading.
     */
    public static boolean collectGarbage;
    public static boolean secondaryFlag;

    /**
     * Returns null for any id not listed here, and for -3 whenever that case handles the player
     * state itself. Ids -17 and -16 return a new effect element; the rest return a new element
     * with one field and a code set.
     */
    private static GameElement createSpecial(int id, GameElement owner) {
        GameElement element = null;
        GameElement effect = null;
        switch (id) {
            case -17: {
                effect = new GameElement(173);
                NodeOps.initEffect((byte) 15, 18, -100, -98, 50, effect);
            }
            break;
            case -16: {
                effect = new GameElement(173);
                NodeOps.initEffect((byte) 14, 18, -99, -96, 49, effect);
            }
            break;
            case -8 : {
                element = new GameElement(175);
                setField(1, 11, element);
                element.code = 3;
            }
            break;
            case -14: {
                element = new GameElement(84);
                setField(1, 14, element);
                element.code = 7;
            }
            break;
            case -13: {
                element = new GameElement(169);
                setField(1, 13, element);
                element.code = 8;
            }
            break;
            case -12: {
                element = new GameElement(false, 37);
                setField(1, 15, element);
                element.code = 9;
            }
            break;
            case -11: {
                element = new GameElement(75);
                setField(1, 16, element);
                element.code = 10;
            }
            break;
            case 2 : {
                element = new GameElement(3000, 45);
                setField(1, 23, element);
                element.code = 2;
            }
            break;
            case -9 : {
                element = new GameElement(13);
                setField(1, 12, element);
                element.code = 6;
            }
            break;
            case -10: {
                element = new GameElement(146);
                setField(1, 19, element);
                element.code = 22;
            }
            break;
            case -3: {
                // -3 yields a node only when the player state is 0 and the mode element's kind is
                // 2. A nonzero state, or a kind other than 2 (which is written back and sets the
                // player code to 1), ends the case with player state 1 and a null result.
                GameElement root = NodeOps.getRoot(), player = NodeOps.getPlayerState(root);
                boolean fallThrough = true;
                if (player.state != 0) {
                    fallThrough = false;
                } else {
                    byte frameKind = readKind(NodeOps.getModeElement(root));
                    if (frameKind != 2) {
                        setModeByte(frameKind, NodeOps.getModeElement(NodeOps.getRoot()));
                        player.code = 1;
                        fallThrough = false;
                    }
                }
                if (!fallThrough) {
                    player.state = 1;
                    break;
                }
            }
            // nothing handled above: build the same element as -4, but inactive
            case -4: {
                // Only a direct -4 makes the element active; arriving from -3 gives false, so
                // short 0 is written as 0 instead of 1.
                final boolean active = id == -4;
                element = new GameElement(active, 139);
                setField(1, 29, element);
                element.code = 5;
                NodeOps.setShort(0, (short) (active ? 1 : 0), element);
            }
            break;
            default:
                break;
        }

        // Only the -17 and -16 cases set effect, and they leave element null, so the result is the
        // effect for those ids and element for all others.
        if (effect != null) {
            element = effect;
        }
        return element;
    }

    /**
     * A type 25 element is a cursor list: int 2 is the cursor, int 1 the entry count, short 7
     * turns on wrapping and short 8 skips entries whose short 5 is 0. Every other element is
     * scrolled instead, toward the next child that lies outside the visible area.
     */
    private static void stepSelection(int step, boolean advance, GameElement screen) {
        if (screen.typeId == 25) {
            final int current = getIntAt5(2, screen);
            int index = current;
            final int count = getIntAt5(1, screen);
            final boolean wrap = getShortAt0(7, screen) != 0;
            final boolean selectableOnly = getShortAt0(8, screen) != 0;
            int tries = 0;
            do {
                index += step;
                // unwrapped keeps the raw index so the branch without wrapping can tell that an
                // end was crossed. Count 5, cursor 4 and step 1 give index 5, which wraps to 0;
                // without wrapping index then returns to 5 - 1 = 4 and stays on the last entry.
                final int unwrapped = index;
                if (index < 0) {
                    index = count - 1;
                }
                if (index >= count) {
                    index = 0;
                }
                // With wrapping, stepping all the way round back to the current entry ends the
                // search. A list with no other selectable entry keeps its cursor, also when it
                // has none (-1): then the round is count steps long.
                if (wrap) {
                    if (index == current || ++tries > count) {
                        index = current;
                        break;
                    }
                } else if (index != unwrapped) {
                    // no wrapping: stay on the last reachable entry
                    index = unwrapped - step;
                    // If the end entry it stops on cannot be selected, the cursor falls back to
                    // the stored int 2, which the loop has not changed.
                    if (selectableOnly && getShortAt0(5, ((GameElement[]) screen.slots[6])[index]) == 0) {
                        index = getIntAt5(2, screen);
                    }
                    break;
                }
            }
            while (selectableOnly && getShortAt0(5, ((GameElement[]) screen.slots[6])[index]) == 0);

            // On advance, int 2 is first brought into line with int 3; then the new index is
            // selected and event -112 is sent. Otherwise the index is only stored in int 2.
            if (advance) {
                if (getIntAt5(3, screen) != getIntAt5(2, screen)) {
                    setIntAt5(2, getIntAt5(3, screen), screen);
                }
                NodeOps.select(index, true, screen);
                NodeOps.sendEvent(screen, -112, 0, screen);
                return;
            }
            setIntAt5(2, index, screen);
            return;
        }

        // Only step 1 scans forward, for the first selectable child with a positive offset; any
        // other step scans backward for a negative one. With no such child, nothing moves and no
        // event is sent.
        int target = -1;
        final short[] offset = new short[2];
        final GameElement[] screenChildren = (GameElement[]) screen.slots[6];
        if (step == 1) {
            for (int slot = 0; slot < getIntAt5(1, screen); slot++) {
                computeOffset(offset, screenChildren[slot], true, (GameElement) screen.slots[9]);
                if (offset[1] > 0 && NodeOps.isSelectable(screenChildren[slot])) {
                    target = slot;
                    break;
                }
            }
        } else {
            for (int slot = getIntAt5(1, screen) - 1; slot >= 0; slot--) {
                computeOffset(offset, screenChildren[slot], false, (GameElement) screen.slots[9]);
                if (offset[1] < 0 && NodeOps.isSelectable(screenChildren[slot])) {
                    target = slot;
                    break;
                }
            }
        }

        if (target >= 0) {
            // Children whose type can reach type 85 move the container by one line (padding plus
            // line height) in the step direction. Any other target is scrolled into view with
            // scrollTo.
            if (screenChildren[target] instanceof GameElement && isReachable(((GameElement) screenChildren[target]).typeId, (short) 85)) {
                Cell cell = (Cell) screenChildren[target].slots[3];
                final GameElement container = (GameElement) screen.slots[9];
                final int lineHeight = NodeOps.getLineHeight(cell);
                offsetPosition((short) 0, (short) (step * (cell.padding + lineHeight)), container);
            } else {
                NodeOps.scrollTo(screenChildren[target], step == 1, (GameElement) screen.slots[9]);
            }
            NodeOps.invalidate(screen);
            NodeOps.sendEvent(screen, -112, 0, screen);
        }
    }

    /**
     * Builds the node for nodeId and, through recursion, every node below it. A node already in
     * the container's slot 1 array at normalizeIndex(nodeId) is reused, and only its children are
     * rebuilt. Up to 9 child ids are collected per node.
     */
    private static GameElement buildNode(int nodeId, byte mode, GameElement owner) {
        final int[] childIds = new int[9];
        final int count = NodeOps.collectChildren(nodeId, childIds, owner);
        final GameElement container = NodeOps.findContainer(nodeId, mode, owner);

        int index = normalizeIndex(nodeId);
        GameElement node = ((GameElement[]) container.slots[1])[index];
        if (node == null) {
            final GameElement root = (GameElement) owner.slots[1];
            int kindIndex = 0;
            // kindIndex is looked up only for ids 10 to 33, and only ids 30 to 33 use it: each
            // kind step adds 4, so kindIndex 2 turns id 30 into code 42 and id 33 into code 45.
            if (nodeId >= 10 && nodeId <= 33) {
                kindIndex = findKindIndex(mode, NodeOps.getModeElement(NodeOps.getRoot()));
            }

            int nodeCode;
            switch (nodeId) {
                case 0: nodeCode = 0; break;
                case 1: nodeCode = 23; break;
                case 5: nodeCode = 28; break;
                case 4: nodeCode = 29; break;
                case 6: nodeCode = 25; break;
                case 7: nodeCode = 26; break;
                case 3: nodeCode = 24; break;
                case 2: nodeCode = 22; break;
                case 21: nodeCode = 12; break;
                case 16: nodeCode = 10; break;
                case 15: nodeCode = 9; break;
                case 9: nodeCode = 15; break;
                case 18: nodeCode = 11; break;
                case 17: nodeCode = 20; break;
                case 14: nodeCode = 2; break;
                case 12: nodeCode = 14; break;
                case 10: nodeCode = mode == 2 ? 0 : 1; break;
                case 19: nodeCode = 16; break;
                case 20: nodeCode = 13; break;
                case 13: nodeCode = 18; break;
                case 11: nodeCode = 17; break;
                case 23: nodeCode = 7; break;
                case 29: nodeCode = 19; break;
                case 24: nodeCode = 21; break;
                case 22: nodeCode = 3; break;
                case 28: nodeCode = 4 ; break;
                case 26: nodeCode = 5; break;
                case 27: nodeCode = 6; break;
                case 25: nodeCode = 8; break;
                case 30: nodeCode = 34 + 4 * kindIndex; break;
                case 31: nodeCode = 35 + 4 * kindIndex; break;
                case 32: nodeCode = 36 + 4 * kindIndex; break;
                case 33: nodeCode = 37 + 4 * kindIndex; break;
                default: {
                    // This test passes for id 8 alone, which gets code 27; every other unlisted id
                    // gets code 0.
                    nodeCode = (nodeId >= 8 && nodeId <= 8) ? 27 + nodeId - 8 : 0;
                } break;
            }

            final GameElement created = new GameElement(74);
            created.slots[1] = root;
            created.code = (short) nodeCode;
            node = created;

            NodeOps.attachChild(created, index, container);
            setField(5, count, created);
            // The child array is sized from int 5 of the new node, read after field 5 has been set
            // to the child count.
            final GameElement[] children = new GameElement[NodeOps.getInt(5, created)];
            created.slots[3] = children;
        }

        // Each child is built first and then stored by position in the node's slot 3. A reused
        // node gets its first count entries overwritten.
        for (int k = 0; k < count; k++) {
            final GameElement child = buildNode(childIds[k], mode, owner);
            ((GameElement[]) node.slots[3])[k] = child;
        }

        // Load work starts only once, for a node that is neither loaded nor pending. State 1 is
        // set on both paths before the node is queued or processed.
        if (!NodeOps.isLoaded(node) && !NodeOps.isPending(node)) {
            // an owner in state 0 defers the work to the shared queue, otherwise it runs at once
            final boolean deferred = owner.state == 0;
            if (collectGarbage) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector queue = (Vector) queueElement.slots[4];
                node.state = 1;
                queue.addElement(node);
            } else {
                node.state = 1;
                NodeOps.processNow(node);
            }
        }

        // The counter is raised on every call, for cached nodes as well as new ones.
        incrementCounter(nodeId, mode, owner);
        return node;
    }

    public static void updateGroup(Session session) {
        // A null target counts as category 4, so it never matches category 2.
        final byte targetCategory = session.target == null ? (byte) 4 : NodeOps.getCategory(session.target);
        final boolean targetInTwo = targetCategory == 2;
        // The number of picks is 1 with a source and bit 24 of the owner set, 2 with a source and
        // the bit clear, and 3 with no source, plus a bonus. A source, a clear bit and a bonus of
        // 1 give 3 picks.
        final int picks = (session.source != null ? (testBit(24, session.owner) ? 1 : 2) : 3)
                + NodeOps.getBonus((byte) 6, findRootFrame(resolveOwner(NodeOps.getCity(NodeOps.getRoot()))));

        GameElement result = null;
        for (int i = 0; i < picks; i++) {
            final GameElement root = resolveOwner(NodeOps.getCity(NodeOps.getRoot()));
            final GameElement anchor = getHead((GameElement) root.slots[2]);
            short start = 0;
            // The random start is drawn only when the anchor's list is not empty; with length 0
            // the scan below does not run and the pick finds nothing.
            if (((short[]) anchor.slots[4])[1] > 0) {
                start = NodeOps.randomRange((short) 0, (short) (((short[]) anchor.slots[4])[1] - 1));
            }
            GameElement found = null;
            for (int j = 0; j < ((short[]) anchor.slots[4])[1]; j++) {
                // Candidates are visited in a circle from the random start: length 5 and start 3
                // give order 3, 4, 0, 1, 2.
                final GameElement candidate = ((GameElement[][]) anchor.slots[3])[1][(j + start) % ((short[]) anchor.slots[4])[1]];
                // A candidate is skipped if its short 0 is set, its frame is not empty, it is
                // already at capacity, or it is in category 2 while the target is not.
                if (((short[]) candidate.slots[4])[0] != 0 || !isFrameEmpty(candidate) ||
                        (!targetInTwo && 2 == NodeOps.getCategory(candidate)) ||
                        getFrameCount(candidate) >= NodeOps.getCapacity(candidate)) {
                    continue;
                }

                found = candidate;
                break;
            }

            if (found != null) {
                // Found elements form a chain through slot 5: the first becomes the head, and each
                // later one is inserted right after the head. releaseChain receives the whole
                // chain at the end.
                if (result != null) {
                    NodeOps.markUsed(found);
                    found.slots[5] = (GameElement) result.slots[5];
                    result.slots[5] = found;
                } else {
                    result = found;
                    NodeOps.markUsed(found);
                }

                final int foundLevel = NodeOps.getLevel(found);
                if (matchesAt(found)) {
                    final byte level = (byte) foundLevel;
                    // 16.16 fixed-point scale factor
                    int scale;
                    // Level 1 keeps 3/4 of the amount, level 2 half, level 3 a quarter, and any
                    // other level sets it to 0. Level 2 with amount 300 gives (32768 * 300) >> 16
                    // = 150. The product is an int, so at level 1 an amount above 43690 wraps
                    // before the shift.
                    if (1 == level) {
                        scale = 49152;
                    } else if (2 == level) {
                        scale = 32768;
                    } else if (3 == level) {
                        scale = 16384;
                    } else {
                        scale = 0;
                    }

                    session.amount = (scale * session.amount) >> 16;
                    // After scaling, a missing source closes the session and a missing target
                    // prepares it; both can run on one pick.
                    if (session.source == null) {
                        finishSession(session);
                    }
                    if (session.target == null) {
                        prepareSession(session);
                    }
                } else {
                    NodeOps.applyToSession(foundLevel, session);
                }
            }
        }

        if (result != null) {
            releaseChain(result);
        }
    }

    /**
     * Int array slot 3 caches the last shown values at indices 0 to 9. Each display is written
     * only when its value changed, and releaseChildren runs once per group of changes instead of
     * once per value.
     */
    public static void refreshStats(GameElement statsContainer) {
        boolean changedStats = false;
        for (int i = 0; i <= 4; i++) {
            final GameElement city = NodeOps.getCity(NodeOps.getRoot());
            final GameElement head = resolveOwner(city);
            final int value = computeValue((byte) i, head);

            // Values 0 to 4 each become a label, formatted with the first format at the same label
            // index.
            if (value == ((int[]) statsContainer.slots[3])[i]) continue;
            final GameElement cell = (GameElement) statsContainer.slots[1];
            GameElement[] formats = (GameElement[]) cell.slots[9];
            GameElement label = NodeOps.formatValue(formats[0], value);
            NodeOps.setLabel((byte) i, label, cell);
            ((int[]) statsContainer.slots[3])[i] = value;
            changedStats = true;
        }
        if (changedStats) {
            releaseChildren(statsContainer);
        }

        changedStats = false;
        final GameElement head = resolveOwner(NodeOps.getCity(NodeOps.getRoot()));
        final int total = computeValue((byte) 5, head);
        final boolean totalChanged = total != ((int[]) statsContainer.slots[3])[5];
        if (totalChanged) {
            updateTotal(total, (GameElement) statsContainer.slots[1]);
            ((int[]) statsContainer.slots[3])[5] = total;
        }

        final int sum = computeValue((byte) 6, head);
        if (totalChanged || sum != ((int[]) statsContainer.slots[3])[6]) {
            final GameElement cell = (GameElement) statsContainer.slots[1];
            // The average is shown with the second format and is redrawn when either total or sum
            // changed: total 40 and sum 1000 give 25, and total 0 gives 0 without dividing.
            final int average = total == 0 ? 0 : sum / total;
            final GameElement[] formats = (GameElement[]) cell.slots[9];
            NodeOps.setLabel(getIntAt6(3, cell), NodeOps.formatValue(formats[1], average), cell);

            ((int[]) statsContainer.slots[3])[6] = sum;
            changedStats = true;
        }
        // Values 7 to 9 drive bars 2 to 4. While total is 0 the bars are forced to 0 and rewritten
        // on every call, even when nothing changed.
        for (int index = 7; index <= 9; index++) {
            final int value = computeValue((byte) index, head);
            if (totalChanged || value != ((int[]) statsContainer.slots[3])[index] || total == 0) {
                if (total > 0) {
                    NodeOps.setBar((byte) (index - 5), value, (GameElement) statsContainer.slots[1]);
                } else {
                    NodeOps.setBar((byte) (index - 5), 0, (GameElement) statsContainer.slots[1]);
                }
                ((int[]) statsContainer.slots[3])[index] = value;
                changedStats = true;
            }
        }
        if (changedStats) {
            releaseChildren(statsContainer);
        }

        final int rating = NodeOps.getInt(1, NodeOps.getRating(resolveOwner(NodeOps.getCity(NodeOps.getRoot()))));
        final int max = 100, min = -100;
        // The rating is clamped to -100 to 100, so 250 shows as 100 and -130 as -100, and it is
        // compared with int 0 of the container.
        final int value = rating < min ? min : rating > max ? max : rating;
        if (value != NodeOps.getInt(0, statsContainer)) {
            final GameElement container = (GameElement) statsContainer.slots[1];
            NodeOps.setRating(value, container);
            setField(0, value, statsContainer);
            releaseChildren(statsContainer);
        }
    }

    /**
     * Moves the first frame under slot 7 to x = delta, then corrects a copy of its frame (x at
     * index 0, width at index 2) against the width of slot 7 and writes the copy back.
     */
    public static void scrollView(short delta, GameElement view) {
        final GameElement frame = getNthSibling(0, (GameElement) view.slots[7]);
        final short y = NodeOps.getY(getNthSibling(0, (GameElement) view.slots[7]));
        NodeOps.setPosition(delta, y, frame);
        final short[] viewFrame = copyShortArray(getFrameShorts(getNthSibling(0, (GameElement) view.slots[7])));
        final short space = NodeOps.getWidth((GameElement) view.slots[7]);

        boolean clamped;
        if (getShortAt0(5, view) != 0) {
            // cyclic view: wrap the frame around instead of clamping
            while ((short) (viewFrame[0] + viewFrame[2] - 1) <= 0) {
                addToShortPair(space + viewFrame[2], 0, viewFrame);
            }
            while (viewFrame[0] >= space) {
                addToShortPair(-space - viewFrame[2], 0, viewFrame);
            }
        } else {
            // clamped starts true when int 0 is 0. Otherwise a clamp at the right end sets it only
            // if int 0 is at most 0, and one at the left end only if int 0 is at least 0.
            clamped = getIntAt6(0, view) == 0;
            if (viewFrame[0] + viewFrame[2] < space) {
                viewFrame[0] = (short) (space - viewFrame[2]);
                clamped = (clamped || getIntAt6(0, view) <= 0);
            }
            // This check runs after the right-end check, so a frame narrower than space always
            // ends at x = 0.
            if (viewFrame[0] > 0) {
                viewFrame[0] = 0;
                clamped = (clamped || getIntAt6(0, view) >= 0);
            }

            if (clamped) {
                processPendingOp(view);
                // Type 113 never posts event 25. Other views post -1 when the frame's current x is
                // not negative, otherwise 1 if checkFrameLimit holds, each followed by
                // findLevel(1000).
                if (view.typeId != 113) {
                    if (NodeOps.getX(getNthSibling(0, (GameElement) view.slots[7])) >= 0) {
                        NodeOps.postEvent(25, -1, view);
                        findLevel(1000, view);
                    } else if (checkFrameLimit(view)) {
                        NodeOps.postEvent(25, 1, view);
                        findLevel(1000, view);
                    }
                }
            }
        }

        NodeOps.setFrame(viewFrame, getNthSibling(0, (GameElement) view.slots[7]));
    }

    /**
     * With children, it sets the container's scroll shorts 3 and 4, then shows or hides the
     * markers in slots 7 and 8. The element is invalidated in every case.
     */
    public static void layoutChildren(GameElement menu) {
        if (getIntAt5(1, menu) > 0) {
            final GameElement first = NodeOps.getFirstChild(menu);
            final GameElement last = NodeOps.getLastChild(menu);
            final GameElement container = (GameElement) menu.slots[9];
            final boolean scroll = getShortAt0(5, menu) != 0;
            // Short 5 set means vertical: content overflows when the last bottom minus the first y
            // exceeds the container's height. Otherwise the same test runs on x and width.
            final boolean overflow = scroll ? NodeOps.getBottom(last) - NodeOps.getY(first) > getHeight(container) : NodeOps.getRight(last) - NodeOps.getX(first) > NodeOps.getWidth(container);
            short x = getShortAt0(3, container);
            short y = getShortAt0(4, container);
            final boolean center = getShortAt0(6, menu) != 0;
            // Without centering, or when content overflows, the container aligns to the first
            // child on the active axis. The other axis keeps the container's current value.
            if (!center || overflow) {
                if (scroll) {
                    y = NodeOps.getY(first);
                } else {
                    x = NodeOps.getX(first);
                }
            } else if (scroll) {
                // Centering puts the leftover space in equal halves: height 100, first y 0 and
                // last bottom 60 give -(100 + 0 - 60) / 2 = -20.
                y = (short) (-(getHeight(container) + NodeOps.getY(first) - NodeOps.getBottom(last)) / 2);
            } else {
                x = (short) (-(NodeOps.getWidth(container) + NodeOps.getX(first) - NodeOps.getRight(last)) / 2);
            }

            NodeOps.setShortAt(3, x, container);
            NodeOps.setShortAt(4, y, container);
            NodeOps.setDirty(true, NodeOps.getRoot());
        }
        if ((GameElement) menu.slots[7] != null) {
            boolean visible = false;
            if (getIntAt5(1, menu) > 0) {
                final short[] offset = new short[2];
                final GameElement container = (GameElement) menu.slots[9];
                computeOffset(offset, NodeOps.getFirstChild(menu), false, container);
                final boolean firstAtX = offset[0] == 0, firstAtY = offset[1] == 0;
                computeOffset(offset, NodeOps.getLastChild(menu), true, container);
                final boolean lastAtX = offset[0] == 0, lastAtY = offset[1] == 0;
                // the scroll markers show only when the content does not fit
                visible = !firstAtX || !firstAtY || !lastAtX || !lastAtY;
            }
            NodeOps.setVisible(visible, (GameElement) menu.slots[7]);
            NodeOps.setVisible(visible, (GameElement) menu.slots[8]);
        }

        NodeOps.invalidate(menu);
    }

    /**
     * body is sibling 0, bar is sibling 1 and list is the first entry of slots 6. The list frame
     * is first set to the view's size, then to its full content height (item count times line
     * height) in either branch. The body gets the visible height.
     */
    public static void arrangeSlots(GameElement view, GameElement scroll, boolean reserveBar, GameElement cell) {
        final GameElement body = getNthSibling(0, view);
        final GameElement bar = getNthSibling(1, view);
        final GameElement list = ((GameElement[]) view.slots[6])[0];

        updateFrame(body, list);
        NodeOps.copyStyle(scroll, list);
        setFrameRange(NodeOps.getWidth(view), getHeight(view), list);

        // Rows are the whole line-height steps that fit in the view height minus the reserved
        // bar height. The line height must be nonzero.
        if (cell.typeId != 116) {
            final short limit = NodeOps.getWidth(view);
            final short viewHeight = getHeight(view);
            final short barHeight = getHeight(bar);
            final short reserved = reserveBar ? barHeight : 0;
            int height = viewHeight - reserved;
            final int step = NodeOps.getLineHeight((Cell) list.slots[3]);
            int rows = height / step;
            final short itemCount = getShortAt0(4, list);
            setFrameRange(limit, (short) (itemCount * step), list);
            // Cell state 1 means the items do not fit in the rows; the bar is moved only then.
            cell.state = (short) ((itemCount > rows) ? 1 : 0);
            // When items exceed rows, the bar height is reserved if reserveBar did not already do
            // so, and height is snapped to whole rows. View height 200, step 20, bar 16,
            // reserveBar false and 12 items give rows 9 and height 180.
            if (cell.state != 0) {
                if (!reserveBar) {
                    rows = (height - barHeight) / step;
                }
                height = step * rows;

                // The bar is placed flush with the bottom of the view.
                NodeOps.setPosition(NodeOps.getX(bar), (short) (viewHeight - barHeight), bar);
            }
            setFrameRange(limit, (short) height, body);
            layoutChildren(view);
        } else {
            final short limit = NodeOps.getWidth(view);
            final short viewHeight = getHeight(view);
            final short barHeight = getHeight(bar);
            final short reserved = reserveBar ? barHeight : 0;

            final int step = NodeOps.getLineHeight((Cell) list.slots[3]);
            // This type reserves 30 plus (step - bar height) more and one row less. View height
            // 240, step 20, bar 16 and reserveBar true give height 190 and rows 8. With 10 items,
            // height becomes 160 and the offset 20 + 15 = 35.
            int height = viewHeight - reserved - (30 + (step - barHeight));
            final int rows = height / step - 1;
            final short itemCount = getShortAt0(4, list);
            setFrameRange(limit, (short) (itemCount * step), list);
            cell.state = (short) ((itemCount > rows) ? 1 : 0);
            int offset = 20;
            if (cell.state != 0) {
                if (!reserveBar) {
                    height -= barHeight;
                }
                final int available = height;
                height = rows * step;
                // center the visible rows in the space left over
                offset = 20 + (available - height) / 2;

                // In this type the bar sits 2 higher than the bottom of the view.
                NodeOps.setPosition(NodeOps.getX(bar), (short) (viewHeight - barHeight - 2), bar);
            }
            // The offset is added to the body's current y rather than set as an absolute position;
            // it is 20 when all items fit.
            NodeOps.setPosition(NodeOps.getX(body), (short) (NodeOps.getY(body) + offset), body);
            setFrameRange(limit, (short) height, body);
            layoutChildren(view);
        }
    }

}
