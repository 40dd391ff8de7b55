public final class CellCodec {
	public static GameElement currentNode;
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

	public static void dispatchEvent(GameElement typ) {
		switch (typ.kind) {
		case 13:
			compactItems(typ);
			return;

		case 119:
		// These kinds need no handling and return without touching the element.
		case 155:
		case 158:
			return;

		case 40:
			refreshCachedBuffer(typ);
			NodeOps.copyContent((GameElement) getSlotObject(7, (GameElement) typ.slots[4]), (GameElement) ((GameElement) typ.slots[12]).slots[3]);
			findPreviousSibling(-95, (GameElement) ((GameElement) typ.slots[12]).slots[3]);
			NodeOps.setVisible(true, (GameElement) typ.slots[14]);
			return;

		case 33: {
			setBounds((short) 0, (short) 0, NodeOps.getFirstValue((GameElement) typ.slots[13]), getLastValue((GameElement) typ.slots[13]), typ);
			GameElement q = resolveNode(NodeOps.getActiveChild(NodeOps.getRoot()));

			// Java's % keeps the sign, so a negative counter would give a negative index. slots[9]
			// needs at least 12 entries.
			int j3 = NodeOps.getCounter(q) % 12;
			NodeOps.copyContent(((GameElement[]) typ.slots[9])[j3], (GameElement) typ.slots[11]);
			NodeOps.setAmount(NodeOps.getInt(1, q), typ);

			j3 = NodeOps.getTotal(q);
			NodeOps.copyContent(formatNumber(j3), (GameElement) typ.slots[10]);
			return;
		}

		case 16:
			relinkBlocks(typ);
			layoutChildren((GameElement) typ.slots[7]);
			return;

		case 122:
			relinkBlocks(typ);
			return;

		case 152: {
			compactItems(typ);
			NodeOps.setEnabled(NodeOps.getShort(0, typ) != 0, (GameElement) typ.slots[12]);
			byte byte0;
			GameElement first = (GameElement) ((GameElement) NodeOps.getRoot().slots[10]).slots[1];
			first = NodeOps.getChild(1, first);
			if (first.lev != 0)
				byte0 = -100;
			else
				byte0 = -98;
			writeByte(byte0, (GameElement) typ.slots[11]);
			return;
		}

		case 104:
			NodeOps.refresh(typ);
			return;

		case 161:
			NodeOps.refreshList(typ);
			return;

		case 96:
			moveFrameCursor(NodeOps.getInt(0, getAux(NodeOps.getRoot())), typ);
			updateBoolValue(true, typ);
			// getIntAt6 is read again on each pass, so the bound follows any change made by
			// setCell.
			for (int i1 = 0; i1 < getIntAt6(2, typ); i1++)
				NodeOps.setCell(i1, 0, typ);
			NodeOps.setIndex(0, typ);
			emitCode(0, typ);
			refreshChildren(typ);
			return;

		case 89:
			refreshCachedBuffer(typ);
			return;

		case 87:
			refreshChildren(typ);
			return;

		case 5:
		case 62: {
			GameElement x = (GameElement) typ.slots[7];
			NodeOps.setRange((short) 0, (short) (getLastValue(getFrameTarget((GameElement) typ.slots[0])) - getLastValue((GameElement) typ.slots[7])), x);

			GameElement q = (GameElement) typ.slots[4];
			// q.slots[2] and p.slots[2] are derived from their slots[0], so each slots[0] must be
			// assigned first.
			q.slots[0] = getNthSibling(1, (GameElement) typ.slots[7]);
			q.slots[2] = getNthSibling(0, (GameElement) q.slots[0]);
			GameElement p = (GameElement) typ.slots[3];
			p.slots[0] = getNthSibling(2, (GameElement) typ.slots[7]);
			p.slots[2] = getNthSibling(0, (GameElement) p.slots[0]);
			findPreviousSibling(getIntAt1(0, typ), q);
			findPreviousSibling(getIntAt1(2, typ), p);

			// slots[5] and slots[6] are used up by the copies and cleared, so they are copied only
			// once; a later dispatch keeps what the first one copied.
			if (typ.slots[5] != null) {
				NodeOps.copyContent((GameElement) typ.slots[5], (GameElement) typ.slots[4]);
				NodeOps.copyContent((GameElement) typ.slots[6], (GameElement) typ.slots[3]);
			}
			typ.slots[5] = null;
			typ.slots[6] = null;

			x = (GameElement) typ.slots[7];
			applyLink(getFrameTarget((GameElement) typ.slots[0]), x);
			x = (GameElement) typ.slots[7];
			NodeOps.bindChild(x, (GameElement) x.slots[2]);
			NodeOps.setDirty(true, NodeOps.getRoot());
			NodeOps.setVisible(true, (GameElement) typ.slots[7]);
			return;
		}

		case 126:
			for (int j = 0; j < 5; j++)
				((int[]) typ.slots[5])[j] = 0;

			return;

		case 77:
			// Forwards to the element in slots[6]. A chain that leads back here would recurse
			// without end.
			dispatchEvent((GameElement) typ.slots[6]);
			return;

		case 43: {
			short word0 = NodeOps.getShort(0, typ);
			NodeOps.setPosition((GameElement) typ.slots[7], 0, 0, word0 != 0);
			NodeOps.updateLayout(typ);
			return;
		}

		case 75: {
			short word1 = NodeOps.getShort(0, typ);
			NodeOps.setPosition((GameElement) typ.slots[7], 0, 0, word1 != 0);
			NodeOps.updateLayout(typ);
			NodeOps.setEnabled(NodeOps.getShort(0, typ) != 0, (GameElement) typ.slots[10]);
			return;
		}

		case 55:
			// Creates the child only once. The relayout runs only when it has just been created.
			if ((GameElement) typ.slots[1] == null) {
				GameElement q = new GameElement((GameElement) typ.slots[7], typ.lev != 0, typ.mode != 0, 38);
				typ.slots[1] = q;
				relayoutBlocks(typ);
			}
			return;

		case 81: {
			typ.slots[19] = new GameElement(141);
			typ.slots[20] = new GameElement(52);
			typ.slots[21] = new GameElement(133);
			typ.slots[15] = new GameElement(73);
			typ.slots[18] = new GameElement(29);
			typ.slots[11] = new GameElement(69);
			typ.slots[16] = new GameElement(167);
			typ.slots[23] = new GameElement(22);
			typ.slots[10] = new GameElement(60);
			// Writes to the static activeFrame, which must already be set when this kind is
			// handled.
			setIntAt0(0, 436, activeFrame);
			typ.slots[17] = new GameElement(134);
			typ.slots[22] = new GameElement(76);
			typ.slots[14] = new GameElement(157);
			// Seven slots, filled by getSlotIndex below. Each index must fall in 0..6, and any
			// slot not assigned stays null.
			typ.slots[13] = new GameElement[7];
			typ.slots[12] = new GameElement(94);

			// each element is stored in slots[13] at its own index
			int[] frames0 = { 15, 14, 15, 16 };
			GameElement e0 = new GameElement(18);
			setupSprite((byte) 5, frames0, 4, 2, e0);
			((GameElement[]) typ.slots[13])[getSlotIndex(e0)] = e0;

			int[] frames1 = { 10, 11, 10, 11 };
			GameElement e1 = new GameElement(172);
			setupSprite((byte) 4, frames1, 4, 0, e1);
			((GameElement[]) typ.slots[13])[getSlotIndex(e1)] = e1;

			int[] frames2 = { 8, 9, 8, 9 };
			GameElement e2 = new GameElement(148);
			setupSprite((byte) 0, frames2, 4, 0, e2);
			((GameElement[]) typ.slots[13])[getSlotIndex(e2)] = e2;

			int[] frames3 = { 14, 15, 16, 13 };
			GameElement e3 = new GameElement(148);
			setupSprite((byte) 3, frames3, 4, 2, e3);
			((GameElement[]) typ.slots[13])[getSlotIndex(e3)] = e3;

			int[] frames4 = { 11, 11, 12, 13 };
			GameElement e4 = new GameElement(148);
			setupSprite((byte) 1, frames4, 4, 2, e4);
			((GameElement[]) typ.slots[13])[getSlotIndex(e4)] = e4;

			int[] frames5 = { 13, 13, 12, 11 };
			GameElement e5 = new GameElement(148);
			setupSprite((byte) 2, frames5, 4, 2, e5);
			((GameElement[]) typ.slots[13])[getSlotIndex(e5)] = e5;

			GameElement holder = new GameElement(110);
			GameElement first = wrapElement(NodeOps.find("a1"), holder);
			GameElement second = wrapElement(NodeOps.find("a2"), holder);
			// The same params array is passed to both configureElement calls.
			int[] params = { 7, 1268 };
			GameElement panel = (GameElement) typ.slots[10];
			configureElement(first, params, 2, 1132650550, (GameElement) panel.slots[1]);
			configureElement(second, params, 2, 1132650550, (GameElement) panel.slots[2]);
			NodeOps.reset((GameElement) typ.slots[22]);
			addIfAbsent(typ);
			return;
		}

		case 107: // Disaster: initialize earthquake
			// Int 0 is cleared even when the level check below returns early.
			setIntAt0(0, 0, typ);
			if ((byte) typ.lev != 0) {
				return;
			}
			System.out.println("Disaster.InitializeEarthquake");

			setIntAt0(1, 2, typ);
			// Ten percent of the frame count, then half of that in int 5: 57 frames give 5, then
			// 2.
			setIntAt0(4, getFrameCount(NodeOps.getFrames(getDefaultFrame())) * 10 / 100, typ);
			setIntAt0(5, NodeOps.getInt(4, typ) / 2, typ);
			typ.mode = 3;

			setIntAt0(2, -8, typ);

			{
				GameElement q = getHead(getDefaultFrame());
				// Ten percent of the matching cells, rounded down: 45 cells give i = 4.
				int i = countMatchingCells((byte) 0, q) * 10 / 100;
				int total = countMatchingCells((byte) 0, q);
				int j = total;
				// Candidate pool of cell indices 0..total-1. Entries past the live count j are set
				// to -1.
				int[] _tmp = new int[total];
				for (int l3 = 0; l3 < total; l3++)
					_tmp[l3] = l3;

				if (i > total)
					i = total;

				// pick random cells without repetition until one can be hit
				int l3 = 0;
				// Picks up to i distinct cells at random. Each pick is tried once; the inner loop
				// keeps drawing until a picked cell is empty or the pool is used up, so fewer than
				// i cells may be hit.
				while (l3 < i) {
					int i33 = 0;
					// The check on j keeps randomBetween from getting an empty range once every
					// candidate has been tried.
					while ((i33 == 0) && (j > 0)) {
						int i1 = NodeOps.randomBetween((short) 0, (short) (j - 1));
						boolean flag = isFrameEmpty(nextSlot(_tmp[i1], q));

						if (flag) {
							setFrameKind((byte) 1, nextSlot(_tmp[i1], q));
							i33 = 1;
						}

						// Shifts the remaining candidates left over the drawn one, so _tmp[0..j-1]
						// always holds the indices not yet tried.
						for (int j1 = i1; j1 < j - 1; ++j1)
							_tmp[j1] = _tmp[j1 + 1];

						_tmp[j - 1] = -1;
						--j;
					}

					++l3;
				}
			}
			return;

		case 120: {
			dispatchEvent((GameElement) typ.slots[6]);
			GameElement q = applyConfig2(NodeOps.getActiveChild(NodeOps.getRoot()));
			buildLayout(q, (GameElement) typ.slots[10]);
			buildLayout(q, (GameElement) typ.slots[8]);
			setLinkedTarget((GameElement) typ.slots[17], (GameElement) typ.slots[10]);
			setLinkedTarget((GameElement) typ.slots[17], (GameElement) typ.slots[8]);
			NodeOps.setVisible(false, (GameElement) typ.slots[16]);
			NodeOps.setVisible(false, (GameElement) typ.slots[15]);
			// slots[14] now refers to the same element as slots[16], not to a copy.
			typ.slots[14] = (GameElement) typ.slots[16];
			GameElement x = getAux(NodeOps.getRoot());
			// The update is skipped only when both values are -1. If just one is -1, it is still
			// passed on.
			if (NodeOps.getInt(1, x) != -1 || NodeOps.getInt(2, x) != -1) {
				GameElement details = NodeOps.getDetails(applyConfig2(NodeOps.getActiveChild(NodeOps.getRoot())));
				setIntAt2(NodeOps.getInt(1, x), NodeOps.getInt(2, x), details);
			}
			setLinkedTarget((GameElement) typ.slots[17], (GameElement) typ.slots[7]);
			return;
		}

		case 37:
			if (NodeOps.getShort(1, typ) != 0) {
				GameElement q = (GameElement) getSlotObject(7, (GameElement) typ.slots[4]);
				setFlagState(false, q);
				NodeOps.setVisible(false, q);
			}
			NodeOps.refresh(typ);
			NodeOps.setEnabled(NodeOps.getShort(0, typ) != 0, (GameElement) typ.slots[10]);
			return;

		case 143:
			rebuildMap(typ);
			return;

		case 100:
			rebuildMap(typ);
			NodeOps.copyItems((GameElement) typ.slots[8], (GameElement) typ.slots[11]);
			NodeOps.setEnabled(((GameElement) typ.slots[9]).mode != 0, (GameElement) typ.slots[11]);
			return;

		case 41:
		case 54:
		case 121:
			disposeChildren(typ);
			return;

		case 105: {
			GameElement q = getNthSibling(1, (GameElement) typ.slots[2]);
			q.slots[5] = (ItemData) typ.slots[0];
			NodeOps.selectItem(((int[]) (q.slots[4]))[0], q);
			return;
		}

		case 45:
			NodeOps.processEvent(typ);
			addIfAbsent((GameElement) typ.slots[5]);
			return;

		case 175:
			NodeOps.processEvent(typ);
			addIfAbsent((GameElement) typ.slots[5]);
			addBuildingFlag((byte) 0, false, getTail(NodeOps.getRoot()));
			return;

		case 169:
			NodeOps.updateLayout(typ);
			NodeOps.setState(0, (GameElement) typ.slots[7]);
			NodeOps.link((GameElement) typ.slots[9], ((GameElement[]) typ.slots[12])[0], true, (GameElement) typ.slots[14]);
			updateCachedSlot(typ);
			return;

		case 23:
			NodeOps.processEvent(typ);
			return;

		case 167: {
			GameElement n = (GameElement) typ.slots[1];
			GameElement q = getHead((GameElement) ((GameElement) typ.slots[2]).slots[2]);
			buildLayout(q, n);

			q = (GameElement) typ.slots[2];
			// The nested element in q.slots[1] is dispatched only when mode was 0. After that,
			// mode and lev are reset whatever the branch.
			if (typ.mode == 0) {
				dispatchEvent((GameElement) q.slots[1]);
				NodeOps.setMode((byte) 0, q);
			}
			typ.mode = 0;
			typ.lev = 4;
			return;
		}

		case 146: {
			finishFrame((GameElement) typ.slots[11]);
			((short[]) typ.slots[8])[0] = 0;
			typ.flags = 1;
			disposeChildren(typ);
			GameElement q = (GameElement) typ.slots[13];
			// slots[13] is handled by this same method before it is linked and activated.
			dispatchEvent(q);

			applyLink((GameElement) typ.slots[5], q);
			NodeOps.activate(q);
			NodeOps.setActive(true, typ);

			NodeOps.setType((byte) 5, NodeOps.getDetails(applyConfig2((GameElement) typ.slots[14])));
			NodeOps.setLocked(false, typ);
			NodeOps.show((GameElement) typ.slots[11]);
			if (hasPendingChild((GameElement) typ.slots[13]))
				NodeOps.highlight((GameElement) typ.slots[11]);

			addIfAbsent(q);

			NodeOps.commit(typ);
			NodeOps.finish((GameElement) typ.slots[13]);
			return;
		}

		case 139: {
			NodeOps.refreshList(typ);
			NodeOps.setValue((int) NodeOps.getValue(NodeOps.getOwner(NodeOps.getRoot())), typ);
			GameElement q = (GameElement) typ.slots[11];
			NodeOps.setEnabled(NodeOps.getShort(1, typ) != 0, q);
			q = (GameElement) typ.slots[12];
			NodeOps.setVisible(typ.flags == 0, q);
			return;
		}

		case 142:
		case 151:
			NodeOps.updateLayout(typ);
			return;

		case 84:
			relinkBlocks(typ);
			layoutChildren((GameElement) typ.slots[7]);
			NodeOps.syncState(typ);
			NodeOps.setEnabled(((GameElement) typ.slots[8]).mode != 0, (GameElement) typ.slots[9]);
			return;

		case 154:
			relinkBlocks(typ);
			layoutChildren((GameElement) typ.slots[7]);
			NodeOps.syncState(typ);
			return;

		case 173:
			clearCache(typ);
			return;

		// Any kind not listed above goes to the default handler.
		default:
			NodeOps.dispatchDefault(0, 0, typ);
			return;
		}
	}
}
