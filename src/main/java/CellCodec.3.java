/**
 * Holds shared static state (current, active and pending elements, two canvases, the game state, a
 * short table and flags) and one dispatcher that updates a GameElement according to its kind code.
 * Each case reads and writes the element's slots array at fixed indices, casting every entry to
 * the type that case expects, and hands the work to NodeOps or to helpers of this class. Several
 * cases call dispatchEvent again on a nested element, so one call can update a chain of elements.
 * Kinds with no case go to NodeOps.dispatchDefault. enabled is true from class load.
 */
public final class CellCodec {
	public static GameElement currentNode;
	/**
	 * Kind-81 setup passes activeFrame to setIntAt0 with no null check here, so it should be
	 * assigned before such an element is dispatched.
	 */
	public static GameElement activeFrame;

	public static boolean enabled;

	static {
		enabled = true;
	}

	public static GameElement pendingNode;
	public static Object sharedObject;
	public static simcitysocieties mainCanvas;
	public static GameState gameState;
	public static simcitysocieties altCanvas;
	public static short[] shortTable;
	public static boolean primaryFlag;
	public static boolean secondaryFlag;

	/**
	 * Every case ends in return, so the only shared handling is between labels listed together;
	 * kinds 119, 155 and 158 do nothing. element must be non-null, because element.kind is read
	 * first.
	 */
	public static void dispatchEvent(GameElement element) {
		switch (element.kind) {
		case 13:
			compactItems(element);
			return;

		case 119:
		case 155:
		case 158:
			return;

		case 40:
			refreshCachedBuffer(element);
			// Copies the object at index 7 of slots[4] into the fourth slot of slots[12], then
			// passes that same target to findPreviousSibling with -95.
			NodeOps.copyContent((GameElement) getSlotObject(7, (GameElement) element.slots[4]), (GameElement) ((GameElement) element.slots[12]).slots[3]);
			findPreviousSibling(-95, (GameElement) ((GameElement) element.slots[12]).slots[3]);
			NodeOps.setVisible(true, (GameElement) element.slots[14]);
			return;

		case 33: {
			// Places the element at 0,0, with width and height taken from the element in
			// slots[13].
			setBounds((short) 0, (short) 0, NodeOps.getFirstValue((GameElement) element.slots[13]), getHeight((GameElement) element.slots[13]), element);
			GameElement resolved = resolveNode(NodeOps.getActiveChild(NodeOps.getRoot()));

			// The counter picks one of twelve entries in the array at slots[9]; a counter of 27
			// gives entry 3. Java's % keeps the counter's sign, so this holds only for a
			// non-negative counter.
			int value = NodeOps.getCounter(resolved) % 12;
			NodeOps.copyContent(((GameElement[]) element.slots[9])[value], (GameElement) element.slots[11]);
			NodeOps.setAmount(NodeOps.getInt(1, resolved), element);

			value = NodeOps.getTotal(resolved);
			// The total is turned into an element by formatNumber and copied into slots[10].
			NodeOps.copyContent(formatNumber(value), (GameElement) element.slots[10]);
			return;
		}

		case 16:
			relinkBlocks(element);
			layoutChildren((GameElement) element.slots[7]);
			return;

		case 122:
			relinkBlocks(element);
			return;

		case 152: {
			compactItems(element);
			NodeOps.setEnabled(NodeOps.getShort(0, element) != 0, (GameElement) element.slots[12]);
			byte command;
			GameElement first = (GameElement) ((GameElement) NodeOps.getRoot().slots[10]).slots[1];
			first = NodeOps.getChild(1, first);
			// The command byte depends only on lev of the second child of the root's
			// slots[10].slots[1]: -100 when lev is non-zero, otherwise -98.
			if (first.lev != 0)
				command = -100;
			else
				command = -98;
			writeByte(command, (GameElement) element.slots[11]);
			return;
		}

		case 104:
			NodeOps.refresh(element);
			return;

		case 161:
			NodeOps.refreshList(element);
			return;

		case 96:
			moveFrameCursor(NodeOps.getInt(0, getAux(NodeOps.getRoot())), element);
			updateBoolValue(true, element);
			// The bound is read again on each pass, and every cell from 0 up to it is set to 0
			// before the index and emitted code are reset.
			for (int i = 0; i < getIntAt6(2, element); i++)
				NodeOps.setCell(i, 0, element);
			NodeOps.setIndex(0, element);
			emitCode(0, element);
			refreshChildren(element);
			return;

		case 89:
			refreshCachedBuffer(element);
			return;

		case 87:
			refreshChildren(element);
			return;

		case 5:
		case 62: {
			GameElement x = (GameElement) element.slots[7];
			// The range runs from 0 to the frame height minus the height of slots[7]; heights 240
			// and 40 give 0..200, cast to short.
			NodeOps.setRange((short) 0, (short) (getHeight(getFrameTarget((GameElement) element.slots[0])) - getHeight((GameElement) element.slots[7])), x);

			GameElement q = (GameElement) element.slots[4];
			// slots[4] takes sibling 1 of slots[7] and slots[3] takes sibling 2; each then stores
			// sibling 0 of that sibling in its own slots[2].
			q.slots[0] = getNthSibling(1, (GameElement) element.slots[7]);
			q.slots[2] = getNthSibling(0, (GameElement) q.slots[0]);
			GameElement p = (GameElement) element.slots[3];
			p.slots[0] = getNthSibling(2, (GameElement) element.slots[7]);
			p.slots[2] = getNthSibling(0, (GameElement) p.slots[0]);
			// The ints at indices 0 and 2 of the element are passed with q and p, in that order.
			findPreviousSibling(getIntAt1(0, element), q);
			findPreviousSibling(getIntAt1(2, element), p);

			// slots[5] and slots[6] are used up by the copies and cleared, so they are copied only
			// once; a later dispatch keeps what the first one copied.
			if (element.slots[5] != null) {
				NodeOps.copyContent((GameElement) element.slots[5], (GameElement) element.slots[4]);
				NodeOps.copyContent((GameElement) element.slots[6], (GameElement) element.slots[3]);
			}
			element.slots[5] = null;
			element.slots[6] = null;

			x = (GameElement) element.slots[7];
			applyLink(getFrameTarget((GameElement) element.slots[0]), x);
			x = (GameElement) element.slots[7];
			NodeOps.bindChild(x, (GameElement) x.slots[2]);
			// The root is marked dirty after the link and bind, before slots[7] is shown.
			NodeOps.setDirty(true, NodeOps.getRoot());
			NodeOps.setVisible(true, (GameElement) element.slots[7]);
			return;
		}

		case 126:
			// The int array in slots[5] must hold at least five entries; only the first five are
			// zeroed.
			for (int j = 0; j < 5; j++)
				((int[]) element.slots[5])[j] = 0;

			return;

		case 77:
			// Kind 77 only forwards to the element in slots[6].
			dispatchEvent((GameElement) element.slots[6]);
			return;

		case 43: {
			short flag = NodeOps.getShort(0, element);
			// Kinds 43 and 75 share these steps; kind 75 also enables slots[10] from the same
			// short.
			NodeOps.setPosition((GameElement) element.slots[7], 0, 0, flag != 0);
			NodeOps.updateLayout(element);
			return;
		}

		case 75: {
			short flag = NodeOps.getShort(0, element);
			NodeOps.setPosition((GameElement) element.slots[7], 0, 0, flag != 0);
			NodeOps.updateLayout(element);
			NodeOps.setEnabled(NodeOps.getShort(0, element) != 0, (GameElement) element.slots[10]);
			return;
		}

		case 55:
			// The child of kind 38 is built once, from slots[7] and from lev and mode read as
			// booleans; relayoutBlocks runs only on that first call.
			if ((GameElement) element.slots[1] == null) {
				GameElement child = new GameElement((GameElement) element.slots[7], element.lev != 0, element.mode != 0, 38);
				element.slots[1] = child;
				relayoutBlocks(element);
			}
			return;

		case 81: {
			// Fills slots 10 to 23 with new elements of fixed kinds, and slots[13] with a
			// seven-entry array.
			element.slots[19] = new GameElement(141);
			element.slots[20] = new GameElement(52);
			element.slots[21] = new GameElement(133);
			element.slots[15] = new GameElement(73);
			element.slots[18] = new GameElement(29);
			element.slots[11] = new GameElement(69);
			element.slots[16] = new GameElement(167);
			element.slots[23] = new GameElement(22);
			element.slots[10] = new GameElement(60);
			setIntAt0(0, 436, activeFrame);
			element.slots[17] = new GameElement(134);
			element.slots[22] = new GameElement(76);
			element.slots[14] = new GameElement(157);
			element.slots[13] = new GameElement[7];
			element.slots[12] = new GameElement(94);

			// each element is stored in slots[13] at its own index
			int[] frames0 = { 15, 14, 15, 16 };
			// Six sprites are stored into the seven-entry array, so at least one entry stays null.
			GameElement e0 = new GameElement(18);
			setupSprite((byte) 5, frames0, 4, 2, e0);
			((GameElement[]) element.slots[13])[getSlotIndex(e0)] = e0;

			int[] frames1 = { 10, 11, 10, 11 };
			GameElement e1 = new GameElement(172);
			setupSprite((byte) 4, frames1, 4, 0, e1);
			((GameElement[]) element.slots[13])[getSlotIndex(e1)] = e1;

			int[] frames2 = { 8, 9, 8, 9 };
			GameElement e2 = new GameElement(148);
			setupSprite((byte) 0, frames2, 4, 0, e2);
			((GameElement[]) element.slots[13])[getSlotIndex(e2)] = e2;

			int[] frames3 = { 14, 15, 16, 13 };
			GameElement e3 = new GameElement(148);
			setupSprite((byte) 3, frames3, 4, 2, e3);
			((GameElement[]) element.slots[13])[getSlotIndex(e3)] = e3;

			int[] frames4 = { 11, 11, 12, 13 };
			GameElement e4 = new GameElement(148);
			setupSprite((byte) 1, frames4, 4, 2, e4);
			((GameElement[]) element.slots[13])[getSlotIndex(e4)] = e4;

			int[] frames5 = { 13, 13, 12, 11 };
			GameElement e5 = new GameElement(148);
			setupSprite((byte) 2, frames5, 4, 2, e5);
			((GameElement[]) element.slots[13])[getSlotIndex(e5)] = e5;

			GameElement holder = new GameElement(110);
			// Both found elements are wrapped under the same holder and set up with the same
			// params array and number, going to entries 1 and 2 of the panel in slots[10].
			GameElement first = wrapElement(NodeOps.find("a1"), holder);
			GameElement second = wrapElement(NodeOps.find("a2"), holder);
			int[] params = { 7, 1268 };
			GameElement panel = (GameElement) element.slots[10];
			configureElement(first, params, 2, 1132650550, (GameElement) panel.slots[1]);
			configureElement(second, params, 2, 1132650550, (GameElement) panel.slots[2]);
			NodeOps.reset((GameElement) element.slots[22]);
			// The element adds itself through addIfAbsent only after every slot is filled.
			addIfAbsent(element);
			return;
		}

		case 107: // Disaster: initialize earthquake
			// Slot 0 is zeroed before the lev check, so it is cleared even when setup stops early.
			setIntAt0(0, 0, element);
			if ((byte) element.lev != 0) {
				return;
			}
			System.out.println("Disaster.InitializeEarthquake");

			setIntAt0(1, 2, element);
			// Slot 4 gets ten percent of the default frame's frame count and slot 5 half of that:
			// 57 frames give 5 and 2.
			setIntAt0(4, getFrameCount(NodeOps.getFrames(getDefaultFrame())) * 10 / 100, element);
			setIntAt0(5, NodeOps.getInt(4, element) / 2, element);
			// Mode 3 and -8 in slot 2 are set before any cells are hit.
			element.mode = 3;

			setIntAt0(2, -8, element);

			{
				GameElement head = getHead(getDefaultFrame());
				// Ten percent of the matching cells, rounded down: 45 cells give toHit = 4.
				int toHit = countMatchingCells((byte) 0, head) * 10 / 100;
				int total = countMatchingCells((byte) 0, head);
				int remaining = total;
				// Candidate pool of cell indices 0..total-1. Entries past the live count
				// (remaining) are set to -1.
				int[] candidates = new int[total];
				// Each cell index from 0 to total-1 starts in the pool once.
				for (int index = 0; index < total; index++)
					candidates[index] = index;

				// Keeps toHit within the pool size.
				if (toHit > total)
					toHit = total;

				// pick random cells without repetition until one can be hit
				int picked = 0;
				// Picks up to toHit distinct cells at random. Each pick is tried once; the inner
				// loop keeps drawing until a picked cell is empty or the pool is used up, so fewer
				// than toHit cells may be hit.
				while (picked < toHit) {
					int hit = 0;
					// The check on remaining keeps randomBetween from getting an empty range once
					// every candidate has been tried.
					while ((hit == 0) && (remaining > 0)) {
						int drawn = NodeOps.randomBetween((short) 0, (short) (remaining - 1));
						// The same index is looked up again through nextSlot when the cell is
						// marked.
						boolean empty = isFrameEmpty(nextSlot(candidates[drawn], head));

						if (empty) {
							setFrameKind((byte) 1, nextSlot(candidates[drawn], head));
							hit = 1;
						}

						// Shifts the remaining candidates left over the drawn one, so
						// candidates[0..remaining-1] always holds the indices not yet tried.
						for (int k = drawn; k < remaining - 1; ++k)
							candidates[k] = candidates[k + 1];

						// The vacated last place is set to -1 and the live count shrinks by one.
						candidates[remaining - 1] = -1;
						--remaining;
					}

					// picked counts attempts, not successful hits.
					++picked;
				}
			}
			return;

		case 120: {
			dispatchEvent((GameElement) element.slots[6]);
			// The nested element in slots[6] is dispatched first, so it is updated before the
			// layouts below are built.
			GameElement content = applyConfig2(NodeOps.getActiveChild(NodeOps.getRoot()));
			buildLayout(content, (GameElement) element.slots[10]);
			buildLayout(content, (GameElement) element.slots[8]);
			setLinkedTarget((GameElement) element.slots[17], (GameElement) element.slots[10]);
			setLinkedTarget((GameElement) element.slots[17], (GameElement) element.slots[8]);
			NodeOps.setVisible(false, (GameElement) element.slots[16]);
			NodeOps.setVisible(false, (GameElement) element.slots[15]);
			// slots[14] now refers to the same element as slots[16], which was just hidden.
			element.slots[14] = (GameElement) element.slots[16];
			GameElement aux = getAux(NodeOps.getRoot());
			// Pairs are set when either of aux ints 1 and 2 differs from -1; when both are -1
			// nothing is set.
			if (NodeOps.getInt(1, aux) != -1 || NodeOps.getInt(2, aux) != -1) {
				GameElement details = NodeOps.getDetails(applyConfig2(NodeOps.getActiveChild(NodeOps.getRoot())));
				setPairs(NodeOps.getInt(1, aux), NodeOps.getInt(2, aux), details);
			}
			setLinkedTarget((GameElement) element.slots[17], (GameElement) element.slots[7]);
			return;
		}

		case 37:
			if (NodeOps.getShort(1, element) != 0) {
				// The element at index 7 of slots[4] has its flag cleared and is hidden only when
				// short 1 is non-zero.
				GameElement item = (GameElement) getSlotObject(7, (GameElement) element.slots[4]);
				setFlagState(false, item);
				NodeOps.setVisible(false, item);
			}
			NodeOps.refresh(element);
			NodeOps.setEnabled(NodeOps.getShort(0, element) != 0, (GameElement) element.slots[10]);
			return;

		case 143:
			rebuildMap(element);
			return;

		case 100:
			rebuildMap(element);
			// After the map rebuild, items of slots[8] are copied into slots[11], which is enabled
			// only when slots[9] has a non-zero mode.
			NodeOps.copyItems((GameElement) element.slots[8], (GameElement) element.slots[11]);
			NodeOps.setEnabled(((GameElement) element.slots[9]).mode != 0, (GameElement) element.slots[11]);
			return;

		case 41:
		case 54:
		case 121:
			// These three kinds only dispose of the element's children.
			disposeChildren(element);
			return;

		case 105: {
			GameElement sibling = getNthSibling(1, (GameElement) element.slots[2]);
			// slots[0] of the element must hold ItemData; the sibling then selects the item named
			// by the first int of its slots[4].
			sibling.slots[5] = (ItemData) element.slots[0];
			NodeOps.selectItem(((int[]) (sibling.slots[4]))[0], sibling);
			return;
		}

		case 45:
			NodeOps.processEvent(element);
			addIfAbsent((GameElement) element.slots[5]);
			return;

		case 175:
			NodeOps.processEvent(element);
			addIfAbsent((GameElement) element.slots[5]);
			// Kind 175 is kind 45 plus a building flag added, with 0 and false, to the root's
			// tail.
			addBuildingFlag((byte) 0, false, getTail(NodeOps.getRoot()));
			return;

		case 169:
			NodeOps.updateLayout(element);
			NodeOps.setState(0, (GameElement) element.slots[7]);
			// slots[12] must be a GameElement array with at least one entry.
			NodeOps.link((GameElement) element.slots[9], ((GameElement[]) element.slots[12])[0], true, (GameElement) element.slots[14]);
			updateCachedSlot(element);
			return;

		case 23:
			NodeOps.processEvent(element);
			return;

		case 167: {
			GameElement target = (GameElement) element.slots[1];
			// The layout is built from the head of slots[2].slots[2] into slots[1].
			GameElement node = getHead((GameElement) ((GameElement) element.slots[2]).slots[2]);
			buildLayout(node, target);

			node = (GameElement) element.slots[2];
			// The nested element in node.slots[1] is dispatched only when mode was 0. After that,
			// mode and lev are reset whatever the branch.
			if (element.mode == 0) {
				dispatchEvent((GameElement) node.slots[1]);
				NodeOps.setMode((byte) 0, node);
			}
			element.mode = 0;
			// Whatever the earlier branch did, the element ends with mode 0 and lev 4.
			element.lev = 4;
			return;
		}

		case 146: {
			// Kind 146 finishes slots[11], zeroes the first short of slots[8], sets flags to 1 and
			// disposes of children before the screen in slots[13] is dispatched.
			finishFrame((GameElement) element.slots[11]);
			((short[]) element.slots[8])[0] = 0;
			element.flags = 1;
			disposeChildren(element);
			GameElement screen = (GameElement) element.slots[13];
			dispatchEvent(screen);

			// The screen is linked to slots[5] and activated only after its own dispatch.
			applyLink((GameElement) element.slots[5], screen);
			NodeOps.activate(screen);
			NodeOps.setActive(true, element);

			NodeOps.setType((byte) 5, NodeOps.getDetails(applyConfig2((GameElement) element.slots[14])));
			NodeOps.setLocked(false, element);
			NodeOps.show((GameElement) element.slots[11]);
			// slots[11] is highlighted only when slots[13] has a pending child.
			if (hasPendingChild((GameElement) element.slots[13]))
				NodeOps.highlight((GameElement) element.slots[11]);

			addIfAbsent(screen);

			// The element is committed before slots[13] is finished.
			NodeOps.commit(element);
			NodeOps.finish((GameElement) element.slots[13]);
			return;
		}

		case 139: {
			NodeOps.refreshList(element);
			// The owner's value is narrowed to int before it is stored.
			NodeOps.setValue((int) NodeOps.getValue(NodeOps.getOwner(NodeOps.getRoot())), element);
			GameElement target = (GameElement) element.slots[11];
			NodeOps.setEnabled(NodeOps.getShort(1, element) != 0, target);
			target = (GameElement) element.slots[12];
			// slots[12] is shown only when flags is 0.
			NodeOps.setVisible(element.flags == 0, target);
			return;
		}

		case 142:
		case 151:
			NodeOps.updateLayout(element);
			return;

		case 84:
			relinkBlocks(element);
			layoutChildren((GameElement) element.slots[7]);
			NodeOps.syncState(element);
			// Kind 84 is kind 154 plus enabling slots[9] when slots[8] has a non-zero mode.
			NodeOps.setEnabled(((GameElement) element.slots[8]).mode != 0, (GameElement) element.slots[9]);
			return;

		case 154:
			relinkBlocks(element);
			layoutChildren((GameElement) element.slots[7]);
			NodeOps.syncState(element);
			return;

		case 173:
			clearCache(element);
			return;

		default:
			// Any other kind goes to NodeOps with two zero arguments.
			NodeOps.dispatchDefault(0, 0, element);
			return;
		}
	}
}
