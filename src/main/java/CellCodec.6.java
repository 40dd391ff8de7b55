/**
 * Routes opcodes and layout requests on GameElement trees by switching on an element's kind field,
 * with most of the work passed to NodeOps and to helpers in this class. executeOp answers a
 * command for one element and returns whether it was handled. For most kinds it falls back to
 * NodeOps.dispatch, and kind 146 first offers the opcode to the elements in slots 10 and 16 by
 * recursion. applyRewrite handles negative opcodes together with an edge type. For kind 47 it
 * passes follow-up opcodes through NodeOps.forward and uses short 9 of NodeOps.current() to tell a
 * later -118 which branch to take. buildLayout attaches or stores content in a target and
 * positions frames, linkNode updates state from a kind-145 element, and relayoutBlocks rebuilds
 * rows and then hands them to buildLayout through a new kind-101 element.
 */
public final class CellCodec {
    public static GameElement mainElement;
    public static GameElement overlayElement;
    public static boolean enabled = true;
    public static GameElement focusElement;
    public static Object sharedObject;
    public static simcitysocieties midlet;
    public static GameState gameState;
    public static short[] values;
    public static boolean firstFlag;
    public static boolean secondFlag;

    /**
     * Handles an opcode for the given element, depending on the element's kind.
     *
     * @param opCode command opcode
     * @param owner element receiving the command
     * @return whether the command was handled
     */
    public static boolean executeOp(int opCode, GameElement owner) {
        // The element's kind picks the branch; kinds with no case go straight to NodeOps.dispatch,
        // so for them the result is whatever dispatch reports.
        switch (owner.kind) {
            case 104:
            case 37: {
                int operand = opCode;
                // For -82 and -92 the operand sent to dispatch is replaced by readTileValue at
                // index 2 or 3 of owner; any other opcode is dispatched unchanged.
                if (opCode == -82)
                    operand = readTileValue(2, owner);
                if (opCode == -92)
                    operand = readTileValue(3, owner);

                boolean result = NodeOps.dispatch(operand);
                // The frame is looked up from NodeOps.current() only after dispatch has returned.
                GameElement root = getActiveFrame(NodeOps.current());
                // The follow-up tests the value readTileValue gave: for -82, a value of -83 plays
                // sound 1 on root and anything else releases root; for -92, only -93 can call
                // vibrateDevice(700), and only when isFrameReady(root) holds. The dispatch result
                // is returned unchanged in every case.
                if (opCode == -82) {
                    if (operand == -83)
                        playSound((byte) 1, false, root);
                    else
                        releaseRootFrame(root);
                }
                if (opCode == -92) {
                    if (operand == -93) {
                        if (isFrameReady(root))
                            vibrateDevice(700, NodeOps.getScreen());
                    }
                }
                return result;
            }
            case 89:
                return NodeOps.tiltPhone(opCode, owner);
            case 72:
                // Kind 72 clears the pressed state for opcodes 17 to 20 and always returns false,
                // so a caller such as the kind-146 branch treats the opcode as not handled and
                // keeps going.
                switch (opCode) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        NodeOps.setPressed(false, owner);
                        break;
                    default:
                        break;
                }
                return false;
            case 36: {
                boolean handled;
                // Only opcode 16 is handled, and it reports true whether or not the action ran.
                if (opCode == 16) {
                    GameElement left = getLeft(NodeOps.getChild(NodeOps.current()));
                    // A modal owner runs the action only when left has items and canProceed
                    // agrees. Before that, if the tail of left's slot 2 is open, left is adjusted
                    // by the negative of that slot's offset. A non-modal owner runs the action
                    // unconditionally.
                    if (isModal(owner)) {
                        int proceed;
                        if (NodeOps.hasItems(left) && canProceed(left)) {
                            if (NodeOps.isOpen(getTail((GameElement) left.slots[2]))) {
                                NodeOps.adjust(-NodeOps.getOffset((GameElement) left.slots[2]), left);
                            }
                            proceed = 1;
                        } else {
                            proceed = 0;
                        }
                        if (proceed != 0) {
                            // performAction is bracketed by posting byte 8 and then byte 9 to the
                            // owner's slot 1, the same bracket as in the non-modal branch.
                            NodeOps.postByte((byte) 8, (GameElement) owner.slots[1]);
                            performAction(owner);
                            NodeOps.postByte((byte) 9, (GameElement) owner.slots[1]);
                        }
                    } else {
                        NodeOps.postByte((byte) 8, (GameElement) owner.slots[1]);
                        performAction(owner);
                        NodeOps.postByte((byte) 9, (GameElement) owner.slots[1]);
                    }
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
            case 146: {
                // the child panels in slots 10 and 16 get the opcode first
                int handledByChild;
                // The recursive call lets the child's own kind pick its branch.
                if ((GameElement) owner.slots[10] != null && executeOp(opCode, (GameElement) owner.slots[10])) {
                    handledByChild = 1;
                } else {
                    handledByChild = 0;
                }
                int childResult;
                // Slot 16 is tried only when slot 10 is null or returns false, because &&
                // short-circuits; a null slot counts as not handled.
                if (handledByChild == 0 && ((GameElement) owner.slots[16] == null || !executeOp(opCode, (GameElement) owner.slots[16]))) {
                    childResult = 0;
                } else {
                    childResult = 1;
                }
                int result = childResult;

                // The owner acts only when neither child handled the opcode. cacheStore is read
                // before the switch, so every case, including the default, needs slot 14 and its
                // left element to be non-null.
                if (childResult == 0) {
                    GameElement cacheStore = (GameElement) getLeft((GameElement) owner.slots[14]).slots[2];

                    switch (opCode) {

                        // Cases 18, 19 and 17 release the frame slot with true and case 20 with
                        // false. Case 18 then posts byte 1 to the owner, and case 19 queues opcode
                        // 22.
                        case 18:
                            releaseFrameSlot(true, owner);
                            NodeOps.postByte((byte) 1, owner);
                            break;
                        case 19:
                            releaseFrameSlot(true, owner);
                            queueCommand(22, owner);
                            break;
                        case 20: {
                            releaseFrameSlot(false, owner);
                            // cacheValue is looked up twice with indexOf from 0. The result from
                            // the root of the current child becomes the index of the tail cell.
                            // The result from the root of slot 14 picks the entry zeroed in the
                            // int array held in slot 9 of getAux(current). Both pass through a
                            // byte cast, so they are only meaningful up to 127.
                            short cacheValue = NodeOps.getShortValue(getTarget(NodeOps.getFrame(getNext((GameElement) owner.slots[14]))));
                            GameElement cell = getTail(cacheStore);
                            setIndex((byte) NodeOps.indexOf(cacheValue, 0, getRoot(NodeOps.getChild(NodeOps.current()))), cell);
                            // The tail cell gets state 1 and flags equal to cacheValue before
                            // rebuildCurrentChild runs on it.
                            cell.state = 1;
                            cell.flags = cacheValue;
                            rebuildCurrentChild(cell);

                            byte byteIndex = (byte) NodeOps.indexOf(cacheValue, 0, getRoot((GameElement) owner.slots[14]));
                            int[] arr = (int[]) getAux(NodeOps.current()).slots[9];
                            arr[byteIndex] = 0;
                            NodeOps.sendMessage((byte) 0, null, owner);
                            NodeOps.commit(owner);
                            break;
                        }
                        // Opcode 22 is the command queued by case 19 above. Mode and state are
                        // zeroed, then waitStep is polled with 4000 until it returns false. Mode
                        // goes back to 1 only after the wait ends, so it stays 0 for the whole
                        // wait.
                        case 22: {
                            // The owner's flags are cleared as well, separately from node's mode
                            // and state.
                            owner.flags = 0;
                            GameElement node = getLeft(NodeOps.getChild(NodeOps.current()));
                            node.mode = 0;
                            node.state = node.mode;
                            while (node.state == 0) {
                                if (!NodeOps.waitStep(4000, node)) {
                                    node.state = 1;
                                }
                            }
                            node.mode = 1;
                            break;
                        }
                        case 17: {
                            releaseFrameSlot(true, owner);
                            // computeFrameValue returning 2 skips selection, as does a host that
                            // isn't ready; the readiness check is made only for other values. A
                            // value of 0 selects kind 6 and any other value selects 5, so 1 gives
                            // selectKind(5).
                            int frameValue = computeFrameValue(cacheStore);

                            if (frameValue != 2 && NodeOps.isReady(NodeOps.getHost(NodeOps.current()))) {
                                byte modeChoice = (byte) (frameValue == 0 ? 6 : 5);
                                selectKind(modeChoice);
                            }
                            break;
                        }
                        default:
                            // Other opcodes count as handled when NodeOps.isEmpty reports that
                            // slot 13 is not empty.
                            result = NodeOps.isEmpty((GameElement) owner.slots[13]) ? 0 : 1;
                            break;
                    }
                }
                // An opcode nobody claimed still goes to NodeOps.dispatch; a handled one skips
                // dispatch because || short-circuits.
                return result != 0 || NodeOps.dispatch(opCode);
            }
            case 161:
            case 139: {
                // Dispatch is tried first; the mode mapping below runs only when it returns false.
                boolean handled = NodeOps.dispatch(opCode);

                if (!handled) {
                    GameElement grandParent = NodeOps.current();
                    GameElement host = NodeOps.getHost(grandParent);

                    // mapCodeValue turns the opcode into a mode, and a mode of 1 leaves handled
                    // false with nothing changed.
                    byte mappedMode = (byte) mapCodeValue(opCode);
                    byte currentKind = NodeOps.readByte(NodeOps.getLayer(NodeOps.current()));

                    if (mappedMode != 1) {
                        // A mode that differs from the layer's current byte releases child 2 of
                        // grandParent, stores the mode as the layer's default kind and sets the
                        // host's mode to 1. A matching mode skips all three steps.
                        if (mappedMode != currentKind) {
                            releaseChild2(NodeOps.getChild(grandParent));
                            setDefaultKind(mappedMode, NodeOps.getLayer(NodeOps.current()));
                            host.mode = 1;
                        }

                        // In both cases the host's state becomes 1, and the command is sent again
                        // as -96 when owner's value 0 is non-zero, or as -106 otherwise.
                        host.state = 1;
                        if (NodeOps.readValue(0, owner) != 0) {
                            handled = NodeOps.dispatch(-96);
                        } else {
                            handled = NodeOps.dispatch(-106);
                        }
                    }
                }
                return handled;
            }
            case 40: {
                boolean handled = false;

                // For -83 and -84 the opcode goes to tiltPhone first with its result ignored, then
                // -106 is sent. If that returns false, the return line sends the opcode to
                // tiltPhone a second time. Other opcodes reach tiltPhone once.
                if (opCode == -83 || opCode == -84) {
                    NodeOps.tiltPhone(opCode, owner);
                    handled = NodeOps.tiltPhone(-106, owner);
                }

                return handled || NodeOps.tiltPhone(opCode, owner);
            }
            default:
                return NodeOps.dispatch(opCode);
        }
    }

    /**
     * Returns true only on the paths that set handled; kinds other than 145, 164, 25 and 47 return
     * false. For kind 47, rulesBoard is the start of the chain for -117, the mark target for -119,
     * and is forwarded unchanged for -116.
     */
    public static boolean applyRewrite(final GameElement rulesBoard, int opCode, int edgeType, final GameElement primary) {
        boolean handled = false;
        switch (primary.kind) {
            case 145:
                // Kind 145 accepts opcodes -122 to -120 only with edge type 5; -122 sets the flag
                // state false, and -121 or -120 set it true.
                if (opCode >= -122 && opCode <= -120 && edgeType == 5) {
                    setFlagState(opCode != -122, primary);
                    handled = true;
                    break;
                }
                break;
            case 164:
            case 25:
                if (opCode == -115) {
                    layoutChildren(primary);
                    handled = true;
                    break;
                }

                // -128 enables or disables the frames in slots 7 and 8 according to whether
                // edgeType is non-zero, yet still reports not handled. Slot 8 has no null check of
                // its own, so it must be set whenever slot 7 is.
                if (opCode == -128) {
                    if ((GameElement) primary.slots[7] != null) {
                        setFrameEnabled(edgeType != 0, (GameElement) primary.slots[7]);
                        setFrameEnabled(edgeType != 0, (GameElement) primary.slots[8]);
                    }

                    handled = false;
                    break;
                }
                if (opCode >= -122 && opCode <= -120) {
                    // mode is a step direction. With short 5 set, edge types 1 and 2 give -1 and
                    // +1; with it clear, edge types 3 and 4 do. Any other edge type leaves 0.
                    int mode = 0;
                    if (getShortAt0(5, primary) != 0) {
                        if (edgeType == 1) {
                            mode = -1;
                        } else if (edgeType == 2) {
                            mode = 1;
                        }
                    } else if (edgeType == 3) {
                        mode = -1;
                    } else if (edgeType == 4) {
                        mode = 1;
                    }

                    // With a direction and at least one item (int 1 above 0), the frame in slot 7
                    // gets the flag for +1 and slot 8 gets it for -1, and only -120 also moves the
                    // selection by mode. A direction with no items still reports handled.
                    if (mode != 0) {
                        if (getIntAt5(1, primary) > 0) {
                            if ((GameElement) primary.slots[7] != null) {

                                setFlagState(opCode != -122, mode == 1 ? (GameElement) primary.slots[7] : (GameElement) primary.slots[8]);
                            }

                            if (opCode == -120) {
                                if (primary.kind != 25) {
                                    stepSelection(mode, true, primary);
                                } else {
                                    stepSelection(mode, true, primary);
                                }
                            }

                            handled = true;
                            break;
                        }
                        handled = true;
                        break;
                    } else if (primary.kind == 25) {
                        for (int i = 0; i < getIntAt5(1, primary); ++i) {
                            final GameElement child = ((GameElement[]) primary.slots[6])[i];
                            if ((getShortAt0(5, child) != 0
                                      || getShortAt0(8, primary) == 0)
                                    && edgeType == (byte) getShortAt0(9, child)) {
                                NodeOps.select(i, true, primary);
                                setFlagState(opCode != -122, child);
                                handled = true;
                                // This break leaves only the for loop; the break after it ends the
                                // case.
                                break;
                            }
                        }
                    }
                    break;
                }
                break;
            case 47:
                switch (opCode) {
                    case -116:
                        // If primary already has a successor in slot 5, propagateMark(null,
                        // primary) runs and the same opcode and edge type are forwarded to that
                        // successor, with rulesBoard unchanged.
                        if (primary.slots[5] != null) {
                            propagateMark(null, primary);
                            NodeOps.forward(rulesBoard, opCode, edgeType, (GameElement) primary.slots[5]);
                            handled = true;
                            break;
                        }
                        // Otherwise -117 is forwarded from current's old slot 7 toward primary,
                        // and only then is slot 7 replaced with primary and short 9 reset to 0.
                        final GameElement current = NodeOps.current();
                        NodeOps.forward((GameElement) current.slots[7], -117, -1, primary);
                        current.slots[7] = primary;
                        NodeOps.setShortAt(9, (short) 0, current);
                        GameElement holder;
                        GameElement owner;
                        owner = holder = NodeOps.current();
                        GameElement selected = (GameElement) owner.slots[7];
                        GameElement existingRewrite = (GameElement) selected.slots[5];
                        // When the selected element already holds a rewrite, short 9 is set to 1 so
                        // the -118 forwarded below takes the slot 7 branch.
                        if (null != existingRewrite) {
                            owner = NodeOps.current();
                            NodeOps.setShortAt(9, (short) 1, owner);
                            propagateUpdate(owner);
                            NodeOps.forward((GameElement) owner.slots[7], -118, -3, existingRewrite);
                            handled = true;
                            break;
                        }
                        // Without an existing rewrite, slot 7 of holder is cleared again after
                        // propagateUpdate, and propagateMark(null) runs on the selected element.
                        propagateUpdate(holder);
                        holder.slots[7] = null;
                        propagateMark(null, selected);
                        handled = true;
                        break;
                    case -117:
                        // Walks from rulesBoard along slot 5 until it reaches primary, clearing
                        // each node's link before forwarding -119 to its old successor. For board,
                        // A, primary: board's slot 5 is cleared and -119 goes to A, then A's slot
                        // 5 is cleared and -119 goes to primary. Primary must be reachable along
                        // slot 5, or the walk reaches a null node.
                        GameElement node = rulesBoard;
                        while (node != primary) {
                            final GameElement next = (GameElement) node.slots[5];
                            node.slots[5] = null;
                            NodeOps.forward(node, -119, -1, next);
                            node = next;
                        }
                        handled = true;
                        break;
                    case -119:
                        propagateMark(null, rulesBoard);
                        handled = true;
                        break;
                    case -118:
                        // Short 9 of the current element picks the target: 1 means current's slot
                        // 7, and any other value means primary's slot 5.
                        final GameElement dragNode = NodeOps.current();
                        final byte dragSide = (byte) getShortAt0(9, dragNode);
                        final GameElement dragTarget = (dragSide == 1) ? ((GameElement) dragNode.slots[7]) : ((GameElement) primary.slots[5]);
                        GameElement prevAlt = null;
                        if (dragTarget != null) {
                            // prevAlt is captured before any forward, and only when primary has no
                            // last frame; it is then passed to propagateMark together with
                            // primary.
                            if (getLastFrame(primary) == null) {
                                prevAlt = getLastFrame(dragTarget);
                            }
                            // Side 1 forwards -117 from the target to primary and makes primary
                            // the new slot 7. Side 2 runs propagateMark(null) on the target.
                            if (dragSide == 1) {
                                NodeOps.forward(dragTarget, -117, -1, primary);
                                dragNode.slots[7] = primary;
                            } else if (dragSide == 2) {
                                propagateMark(null, dragTarget);
                            }
                            if (prevAlt != null) {
                                propagateMark(prevAlt, primary);
                            }
                        }
                        // clearSecond and propagateUpdate run even without a target, and short 9
                        // goes back to 0, so a stored side serves a single -118.
                        clearSecond(dragNode);
                        propagateUpdate(primary);
                        NodeOps.setShortAt(9, (short) 0, dragNode);
                        handled = true;
                        break;
                }
                break;
        }

        return handled;
    }

    /**
     * target.kind chooses how content is joined. Kinds 99, 15, 12 and any kind without a case
     * attach it through NodeOps.attach, kinds 91, 61 and 21 store it in a slot, and kind 101 only
     * lays it out.
     */
    public static void buildLayout(final GameElement content, final GameElement target) {
        switch (target.kind) {

            case 99:
                NodeOps.attach(content, target);
                NodeOps.initialize(target);
                break;

            // Only target.kind matters here; all layout is written to content.
            case 101: {
                GameElement currentSibling = getNthSibling(0, content);
                GameElement pairNode = getNthSibling(1, content);
                GameElement trueSibling = getNthSibling(0, pairNode);
                GameElement falseSibling = getNthSibling(1, pairNode);

                short totalWidth = NodeOps.getWidth(content);

                short totalHeight = getHeight(content);

                short sideWidth = NodeOps.getWidth(trueSibling);

                short sideY = NodeOps.getY(trueSibling);

                // the middle strip takes the width left over by both side parts
                int stripWidth = totalWidth - 2 * sideWidth - 2;

                // With a total width of 100 and a side width of 10, the strip is 78 wide and
                // starts at x 11, leaving one pixel beside each side part. The false sibling sits
                // at x 90 and the true one at x 0, both at the true sibling's y.
                NodeOps.setPosition((short) (sideWidth + 1), (short) 0, currentSibling);

                updateFrame((short) stripWidth, totalHeight, currentSibling);

                // Slots 7, 8 and 9 receive the false side, the true side and the strip. These are
                // the slot numbers applyRewrite reads for kinds 164 and 25, where slot 7 gets the
                // flag for a +1 step.
                content.slots[7] = falseSibling;
                content.slots[8] = trueSibling;

                content.slots[9] = currentSibling;

                updateFrame(totalWidth, totalHeight, pairNode);
                NodeOps.setPosition((short) 0, (short) 0, pairNode);
                NodeOps.setPosition((short) 0, sideY, trueSibling);
                NodeOps.setPosition((short) (totalWidth - sideWidth), sideY, falseSibling);

                int frameCount = getIntAt5(1, content);
                int offset = 0;
                // Frames are laid side by side, each stripWidth wide, at x 0, stripWidth,
                // 2*stripWidth and so on. Each is centred vertically in the middle strip, so a
                // 20-high strip and a 12-high frame give y 4.
                for (int i = 0; i < frameCount; i++) {
                    GameElement frame = getFrameAtSlot(i, content);
                    updateFrame((short) stripWidth, getHeight(frame), frame);

                    NodeOps.setPosition((short) offset, (short) ((getHeight(currentSibling) - getHeight(frame)) / 2), frame);
                    propagateMark(currentSibling, frame);
                    GameElement frameChild = getNthSibling(0, frame);
                    // Each frame's first child is resized to the strip width and the frame's
                    // height as well.
                    updateFrame((short) stripWidth, getHeight(frame), frameChild);
                    offset += stripWidth;
                }
                layoutChildren(content);
                NodeOps.refresh(0, content);
                break;
            }

            case 91: {
                target.slots[3] = content;
                // place at the first free cell of the scan area
                int found = 0;
                // The scan runs row by row from 13 to 57, and within a row from column 23 to 72,
                // stopping at the first cell isFree accepts. Ints 0 and 1 get col+4 and row+4, so
                // a free cell at column 23, row 13 stores 27 and 17. If no cell is free, both ints
                // keep their old values.
                for (int row = 13; row < 58 && found == 0; row++) {
                    for (int col = 23; col < 73 && found == 0; col++) {
                        if (found == 0 && NodeOps.isFree(col, row, target)) {
                            setIntAt(0, col + 5 - 1, target);
                            setIntAt(1, row + 5 - 1, target);
                            found = 1;
                        }
                    }
                }
                NodeOps.invalidate((GameElement) target.slots[5]);
                // A non-zero target mode resets the index of the content just stored in slot 3 to
                // 0.
                if (target.mode != 0) {
                    setIndex((byte) 0, (GameElement) target.slots[3]);
                }
                break;
            }

            // Kinds 61 and 21 only store content and do not attach it.
            case 61:
                target.slots[5] = content;
                break;

            case 15: {
                NodeOps.attach(content, target);
                final GameElement instNode = (GameElement) target.slots[25];
                // Slot 25's frame is copied from the last frame of entry 1 of the array in slot
                // 26.
                copyFrame(getLastFrame(((GameElement[]) target.slots[26])[1]), instNode);

                NodeOps.setVisible(false, (GameElement) target.slots[18]);

                GameElement group = (GameElement) target.slots[19];
                GameElement linkTarget = (GameElement) target.slots[29];
                GameElement container = (GameElement) group.slots[1];

                // linkTarget is linked to entries 3, 2, 0 and 1 of the container's array in that
                // order, so the array needs at least four entries.
                NodeOps.link(linkTarget, ((GameElement[]) container.slots[2])[3]);
                NodeOps.link(linkTarget, ((GameElement[]) container.slots[2])[2]);
                NodeOps.link(linkTarget, ((GameElement[]) container.slots[2])[0]);
                NodeOps.link(linkTarget, ((GameElement[]) container.slots[2])[1]);

                notifyAncestors((GameElement) target.slots[19]);
                GameElement activeNode = (GameElement) target.slots[18];
                NodeOps.setActive(activeNode, (GameElement) activeNode.slots[2]);

                NodeOps.setReady(true, NodeOps.current());
                break;
            }

            case 12: {
                NodeOps.attach(content, target);
                GameElement frameHolder = (GameElement) target.slots[14];
                // A new kind-110 element built from slot 13 is added to slot 14. Slot 14's bounds
                // are then set from 0,0 to the width and height of its last frame, read after the
                // addition.
                NodeOps.addChild(new GameElement((GameElement) target.slots[13], 110), frameHolder);

                GameElement boundsTarget = (GameElement) target.slots[14];

                NodeOps.setBounds((short) 0, (short) 0, NodeOps.getWidth(getLastFrame((GameElement) target.slots[14])), getHeight(getLastFrame((GameElement) target.slots[14])), boundsTarget);
                break;
            }

            case 21:
                target.slots[6] = content;
                NodeOps.setVisible(true, target);
                break;
            default:
                NodeOps.attach(content, target);
                break;
        }

    }

    public static void linkNode(final GameElement node, final GameElement linker) {
        // Only linkers of kind 134 or 158 do any work, and only with a node whose kind passes
        // isKind against 145.
        switch (linker.kind) {
            case 134:
                if (node instanceof GameElement && isKind(((GameElement) node).kind, (short) 145)) {
                    byte angle = (byte) getShortAt0(2, node);
                    // Only short-2 values -4 to -7 count. The first sibling gets state 1 when
                    // shorts 5 and 6 are both set, 0 when only short 5 is set, and 2 when short 5
                    // is clear.
                    if ((angle == (-5)) || (angle == (-6)) || (angle == (-4)) || (angle == (-7))) {
                        GameElement root = getNthSibling(0, node);
                        if (getShortAt0(5, node) != 0) {
                            if (getShortAt0(6, node) != 0) {
                                NodeOps.setState(1, root);
                                return;
                            }
                            NodeOps.setState(0, root);
                            return;
                        }
                        NodeOps.setState(2, root);
                    }
                }
                break;

            case 158:
                if ((GameElement) linker.slots[2] != null && node instanceof GameElement && isKind(((GameElement) node).kind, (short) 145)) {
                    // A linear scan checks whether node is one of the first int-1 frames of slot
                    // 2; if it is not, the method returns without change.
                    for (int i = 0; i < getIntAt5(1, (GameElement) linker.slots[2]); ++i) {
                        if (getFrameAtSlot(i, (GameElement) linker.slots[2]) == node) {
                            // Only a node with both short 5 and short 7 set lays out the holder in
                            // slot 3; short 5 alone returns at once.
                            if (getShortAt0(5, node) != 0) {
                                if (getShortAt0(7, node) != 0) {
                                    propagateMark(null, (GameElement) linker.slots[3]);
                                    // Entry 0 of the measure result is used as the full width. The
                                    // middle sibling gets that width less 8, so a measured 60
                                    // gives 52. The third sibling is placed at that reduced width
                                    // plus the first sibling's measured width.
                                    short fullWidth = NodeOps.measure(NodeOps.getWidth(node), getHeight(node))[0];
                                    short innerWidth = (short) (fullWidth - 8);
                                    short holderHeight = getHeight(getNthSibling(0, (GameElement) linker.slots[3]));
                                    updateFrame(innerWidth, holderHeight, getNthSibling(1, (GameElement) linker.slots[3]));
                                    GameElement result = getNthSibling(2, (GameElement) linker.slots[3]);
                                    GameElement first = getNthSibling(0, (GameElement) linker.slots[3]);
                                    NodeOps.setPosition((short) (innerWidth + NodeOps.measure(NodeOps.getWidth(first), getHeight(first))[0]), (short) 0, result);
                                    updateFrame(fullWidth, holderHeight, (GameElement) linker.slots[3]);
                                    GameElement holder = (GameElement) linker.slots[3];
                                    propagateMark(getNthSibling(0, (GameElement) linker.slots[2]), holder);

                                    // The holder is moved up from the node's y by half the gap
                                    // between 16 and the node's height. A 10-high node shifts it
                                    // up by 3, and because of Math.abs a 22-high node does too.
                                    int heightGap = Math.abs(16 - getHeight(node));
                                    GameElement placed = (GameElement) linker.slots[3];
                                    NodeOps.setPosition(NodeOps.getX(node), (short) (NodeOps.getY(node) - heightGap / 2), placed);
                                    NodeOps.show((GameElement) linker.slots[3]);
                                    return;
                                }
                                return;
                            }
                            // With short 5 clear and slot 3 rooted, propagateMark(null) runs on
                            // the holder only if no frame in slot 2 has short 5 set.
                            if (isRooted((GameElement) linker.slots[3])) {
                                boolean allClear = true;
                                if ((GameElement) linker.slots[2] != null) {
                                    for (int j = 0; j < getIntAt5(1, (GameElement) linker.slots[2]); ++j) {
                                        if (getShortAt0(5, getFrameAtSlot(j, (GameElement) linker.slots[2])) != 0) {
                                            allClear = false;
                                            break;
                                        }
                                    }
                                }

                                if (allClear) {
                                    propagateMark(null, (GameElement) linker.slots[3]);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
                break;
        }
    }

    public static void relayoutBlocks(final GameElement block) {
        // Work needs slot 1 and a positive count 0. With slot 5 set, a single 86-by-12 info entry
        // is built at 4,4; otherwise one 66-by-12 row is built per count under slot 4. Both paths
        // stop early unless the first child of slot 1's array has kind 42.
        if ((GameElement) block.slots[1] != null && NodeOps.getCount(0, block) > 0) {
            if ((GameElement) block.slots[5] != null) {
                final GameElement layout = (GameElement) block.slots[1];
                GameElement infoNode = (GameElement) block.slots[5];
                Cell infoCell = (Cell) block.slots[2];

                final GameElement firstChild = ((GameElement[]) layout.slots[0])[0];

                if (firstChild.kind != 42) {
                    return;
                }

                byte infoType = 1;
                // The last frame of firstChild is read here, before clearSlots runs on firstChild.
                final GameElement infoAnimation = new GameElement(getLastFrame(firstChild), 115);

                short infoWidth = 86;
                short infoHeight = 12;
                setHeader((short) 4, (short) 4, infoWidth, infoHeight, infoAnimation);
                NodeOps.setShortAt(1, (short) 1, infoAnimation);
                clearSlots(firstChild);
                // The new element in slot 5 combines infoAnimation, the cell in slot 2 and the
                // node in slot 5 of block, at the same 86-by-12 size and type 1; rebuildSequence
                // then works on it.
                firstChild.slots[5] = new GameElement(infoAnimation, infoCell, infoNode, (short) 0, (short) 0, infoWidth, infoHeight, infoType);

                rebuildSequence((GameElement) firstChild.slots[5], firstChild);
                return;
            }

            GameElement layout = (GameElement) block.slots[1];
            final GameElement[] states = (GameElement[]) block.slots[6];
            int count = NodeOps.getCount(0, block);

            Cell infoCell = (Cell) block.slots[2];
            final GameElement imgAnim = (GameElement) block.slots[4];
            int slotKind = NodeOps.getCount(1, block);

            final GameElement sibling = ((GameElement[]) layout.slots[0])[0];
            if (sibling.kind != 42) {
                return;
            }
            clearSlots(sibling);
            // After clearSlots, the child's slot 4 takes the block's slot 4, so every later read
            // through sibling.slots[4] reaches imgAnim.
            sibling.slots[4] = imgAnim;
            final GameElement seq = (GameElement) sibling.slots[4];
            setImageState(0, count, seq);

            // The array is sized by int 0 but filled only up to the smaller of ints 0 and 1, so
            // with 5 and 3 the last two entries stay null. Both ints are read after
            // setImageState(0, count).
            final GameElement[] images = new GameElement[getIntAt5(0, seq)];
            int kept = getIntAt5(0, seq) < getIntAt5(1, seq) ? getIntAt5(0, seq) : getIntAt5(1, seq);

            for (int i = 0; i < kept; ++i) {
                images[i] = ((GameElement[]) seq.slots[6])[i];
            }

            seq.slots[6] = images;
            // setImageState runs again with 1 only after the trimmed array has replaced slot 6.
            setImageState(1, count, (GameElement) sibling.slots[4]);

            // One 66-by-12 row of kind 145 is built per count, so states must hold at least count
            // elements.
            for (int index = 0; index < count; ++index) {
                GameElement row = new GameElement(145);
                setSelectable(true, row);

                updateFrame((short) 66, (short) 12, row);
                // Every row gets the same byte slot, taken from count 1 of the block, and its
                // short 2 is set to 3.
                setByteSlot((byte) slotKind, row);
                NodeOps.setShortAt(2, (short) 3, row);
                GameElement rowAnimation = new GameElement(row, 115);
                setHeader((short) 0, (short) 0, (short) 66, (short) 12, rowAnimation);
                NodeOps.setShortAt(1, (short) 1, rowAnimation);

                // Each row's content combines rowAnimation, the block's cell and a kind-110
                // element built from states[index], sized 66 by 12 with type 1.
                new GameElement(rowAnimation, infoCell, new GameElement(states[index], 110), (short) 0, (short) 0, (short) 66, (short) 12, (byte) 1);
                NodeOps.setChildAt(index, row, (GameElement) sibling.slots[4]);
            }

            // A fresh kind-101 element is passed only so that buildLayout takes its strip case for
            // the element in slot 4.
            final GameElement strip = new GameElement(101);

            buildLayout((GameElement) sibling.slots[4], strip);
        }

    }

}
