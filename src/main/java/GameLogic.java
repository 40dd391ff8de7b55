/**
 * Game routines that work on generic Node objects, whose slots array and short and int fields hold
 * state that depends on the node's type. The routines cover several jobs: wrapping a node's text
 * into lines of limited width, streaming saved entries into a node, copying bounds or visibility
 * between stored values and a target, and restoring per-type state from a byte stream. Others fill
 * a building info panel, enable scroll arrows, create per-type helper nodes, assign jobs to
 * buildings, compose an about text, reset counters at the end of a turn and apply stepped stat
 * changes. Most routines branch on a node's numeric type, state or x field and hand field access,
 * text and drawing to Core. endTurn recurses through linked nodes, and loadEntries walks its node
 * through states 1, 2 or 3, 4 and 6.
 */
public final class GameLogic {

	// Breaks the node's text into lines that fit its width and stores line starts and widths.
	public static void layoutText(Node node) {
		short maxWidth = Core.getWidth(node);
		GameFont font = (GameFont) node.slots[3];
		// Without a width or a font, the method returns and leaves the line slots and fields as
		// they were.
		if (maxWidth != 0 && font != null) {
			// When short field 1 is zero, the node is marked as one line and no line arrays are
			// built.
			if (getShortField(1, node) == 0) {
				setShortField(4, (short) 1, node);
				return;
			}
			Node text = (Node) node.slots[4];
			// pos scans the text; breakPos and breakWidth hold the last break character on the
			// current line and the line width before it, and -1 means no break character was seen
			// yet.
			short pos = 0;
			short breakPos = -1;
			int lineWidth = 0;
			int breakWidth = 0;
			// Arrays hold one entry per line plus a final end offset; each line holds at least one
			// character, so length + 1 entries are enough.
			int capacity = Core.textLength((byte[]) text.slots[0]) + 1;
			short[] lineStarts = new short[capacity];
			short[] lineWidths = new short[capacity];
			short softBreakPos = -1;
			int softBreakWidth = 0;
			short lineCount = 1;
			lineStarts[0] = 0;
			while (true) {
				// The text ends at its first zero byte, which stops the scan.
				byte ch = ((byte[]) text.slots[0])[pos];
				if (ch == 0) {
					break;
				}
				// Bytes 13, 32 and 29 are break candidates; byte 31 is a fallback break that is
				// used only when the line has no other candidate.
				if (ch != 13 && ch != 32 && ch != 29) {
					if (ch == 31) {
						softBreakPos = pos;
						softBreakWidth = lineWidth;
					}
				} else {
					breakPos = pos;
					breakWidth = lineWidth;
				}
				nextChar: {
					// Byte 13 skips the width test, so it always ends the line.
					if (ch != 13) {
						int widthBefore = lineWidth;
						boolean first;
						if (lineWidth == 0) {
							first = true;
						} else {
							first = false;
						}
						// A character fits when its width with the last flag set fits in maxWidth;
						// the running width then grows by its width with that flag clear.
						if (widthBefore + Core.charWidth(ch, first, true, font) <= maxWidth) {
							lineWidth = widthBefore + Core.charWidth(ch, first, false, (GameFont) node.slots[3]);
							break nextChar;
						}
					}
					byte lastChar = 0;
					if (breakPos == -1 && softBreakPos != -1) {
						breakPos = softBreakPos;
						breakWidth = softBreakWidth;
					}
					// With no candidate, the line breaks just before the current character, so a
					// word wider than the line is split there and its last kept character is used
					// for the width correction.
					if (breakPos == -1) {
						breakPos = (short) (pos - 1);
						breakWidth = lineWidth;
						lastChar = ((byte[]) text.slots[0])[breakPos];
					} else if (breakPos > 0) {
						lastChar = ((byte[]) text.slots[0])[breakPos - 1];
					}
					softBreakPos = -1;
					softBreakWidth = 0;
					int widthBefore = breakWidth;
					boolean first;
					if (breakWidth == 0) {
						first = true;
					} else {
						first = false;
					}
					int fullWidth = Core.charWidth(lastChar, first, true, font);
					// The line width is corrected by the difference between the two widths of the
					// line's last character, the same correction the final line gets below.
					breakWidth = widthBefore + (fullWidth - Core.charWidth(lastChar, first, false, font));
					lineWidths[lineCount - 1] = (short) breakWidth;
					short lineIndex = lineCount;
					lineCount++;
					lineStarts[lineIndex] = (short) (breakPos + 1);
					pos = breakPos;
					breakPos = -1;
					lineWidth = 0;
				}
				pos++;
			}
			// The arrays are trimmed to lineCount entries; the starts array keeps one extra slot
			// for the end offset.
			short[] finalStarts = new short[lineCount + 1];
			short[] finalWidths = new short[lineCount];
			for (int i = 0; i < lineCount; i++) {
				finalStarts[i] = lineStarts[i];
				finalWidths[i] = lineWidths[i];
			}
			if (pos > 0) {
				byte ch = ((byte[]) text.slots[0])[pos - 1];
				int widthBefore = lineWidth;
				boolean first;
				if (lineWidth == 0) {
					first = true;
				} else {
					first = false;
				}
				int fullWidth = Core.charWidth(ch, first, true, font);
				lineWidth = widthBefore + (fullWidth - Core.charWidth(ch, first, false, font));
			}
			// The end offset is the index of the terminating zero byte.
			finalStarts[lineCount] = pos;
			finalWidths[lineCount - 1] = (short) lineWidth;
			node.slots[5] = finalStarts;
			node.slots[6] = finalWidths;
			setShortField(4, lineCount, node);
			setShortField(5, maxWidth, node);
			// Height is lineCount font heights plus lineCount-1 spacings, so 3 lines with height
			// 10 and spacing 2 give 2*12+10 = 34.
			setSize(maxWidth, (short) ((lineCount - 1) * (fontHeight(font) + font.lineSpacing) + fontHeight(font)), node);
			return;
		}
	}

	/**
	 * Reads a saved entry table through the source's reader; in one call state 1 moves to 2 or 3,
	 * state 3 moves to 4 and state 4 moves to 6.
	 */
	public static void loadEntries(Node node) {
		Node source = (Node) node.slots[1];
		ensureLoaded(source);
		Node reader = (Node) source.slots[0];
		// Only in state 1 is the reader positioned, at the offset that the source's int table
		// holds at index param.
		if ((byte) node.state == 1) {
			seekTo(((int[]) source.slots[2])[node.param], reader);
		}
		node.slots[2] = reader;
		if ((byte) node.state == 1) {
			int next;
			// If Core reports data, the state becomes 2, which neither branch below handles, so
			// nothing more is read in this call.
			if (Core.hasData(node)) {
				next = 2;
			} else {
				next = 3;
			}
			node.state = (short) next;
		}
		int count = 0;
		if ((byte) node.state == 3) {
			// The header lists entries to skip, then the entry count, then the buffer size kept in
			// int field 4; they are read in that order.
			int skipCount = Core.readInt(node);
			for (int i = 0; i < skipCount; i++) {
				Core.skipEntry(node);
			}
			int entryCount = Core.readInt(node);
			count = entryCount;
			setIntField(3, entryCount, node);
			node.slots[4] = new Object[entryCount];
			setIntField(4, Core.readInt(node), node);
			Object[] buffer = new Object[Core.getIntField(4, node)];
			node.slots[5] = buffer;
			setIntField(2, 0, node);
			setIntField(0, 0, node);
			node.state = 4;
		}
		if ((byte) node.state == 4) {
			// Int field 0 is the next entry index. count is set only in the state-3 branch, so
			// entries are read here only when that branch ran in the same call.
			while (Core.getIntField(0, node) < count) {
				((Object[]) node.slots[4])[Core.getIntField(0, node)] = Core.readEntry((byte) 0, true, true, node);
				setIntField(0, Core.getIntField(0, node) + 1, node);
			}
			setIntField(1, 0, node);
			node.slots[5] = null;
			node.state = 6;
		}
		// Clearing the reader slot stops the node from holding the reader after loading, and low
		// memory then requests a collection.
		node.slots[2] = null;
		if (Core.lowMemory) {
			Runtime.getRuntime().gc();
		}
	}

	// Copies bounds between the stored values and the target: applies them when apply is set, else records them.
	private static void syncBounds(int mode, boolean apply, Node source, Node target) {
		if (apply) {
			short width = 0;
			short height = 0;
			// Modes 1 to 3 take a pair from indices 0 and 1, adding indices 4 and 5 when the
			// source state is nonzero; values {10,20,_,_,3,4} with state 1 give 13 and 24.
			if (mode == 1 || mode == 2 || mode == 3) {
				int[] values = (int[]) source.slots[2];
				short value;
				if ((byte) source.state != 0) {
					value = (short) (values[0] + values[4]);
				} else {
					value = (short) values[0];
				}
				width = value;
				if ((byte) source.state != 0) {
					height = (short) (values[1] + values[5]);
				} else {
					height = (short) values[1];
				}
			}
			switch (mode) {
				case 1:
					setPosition(width, height, target);
					return;
				case 2:
					setSize(width, height, target);
					return;
				case 3:
					// Mode 3 keeps the target's centre: left 0, width 100 and new width 40 give
					// new left 0+50-20 = 30, and the same is done vertically.
					Core.setBounds((short) (Core.getLeft(target) + (Core.getWidth(target) >> 1) - (width >> 1)),
							(short) (Core.getTop(target) + (getHeight(target) >> 1) - (height >> 1)), width, height, target);
					return;
				case 4:
					{
						short[] rect = Core.readRect(source);
						Core.setBounds(rect[0], rect[1], rect[2], rect[3], target);
						return;
					}
				case 5:
					{
						int[] values = (int[]) source.slots[2];
						int value;
						if ((byte) source.state != 0) {
							value = values[0] + values[4];
						} else {
							value = values[0];
						}
						boolean visible;
						// Only the lowest bit of the value decides visibility.
						if ((value & 1) != 0) {
							visible = true;
						} else {
							visible = false;
						}
						Core.setVisible(visible, target);
						return;
					}
				default:
					return;
			}
		}
		// In the record direction, the pairs are written back in the form the apply direction
		// reads.
		switch (mode) {
			case 1:
				storePair(target.x, target.y, source);
				return;
			case 2:
			case 3:
				// Modes 2 and 3 both record short field 0 and param, the pair that setSize in mode
				// 2 is applied to.
				storePair(getShortField(0, target), target.param, source);
				return;
			case 4:
				Core.storeRect(target.x, target.y, getShortField(0, target), target.param, source);
				return;
			case 5:
				{
					boolean visible = isVisible(target);
					int[] values = (int[]) source.slots[2];
					int flag;
					if (visible) {
						flag = 1;
					} else {
						flag = 0;
					}
					// Mode 5 writes only index 4, which the apply direction adds to index 0 when
					// the source state is nonzero.
					values[4] = flag;
					return;
				}
			default:
				return;
		}
	}

	/**
	 * Bytes must be read in the order they were written, and that order depends on the target
	 * type: 124, 190 and 40 have their own layouts, and every other type reads state and param as
	 * one byte each.
	 */
	private static void readState(Node stream, Node target) {
		short type = target.type;
		if (type != 124) {
			if (type != 190) {
				if (type != 40) {
					target.state = (short) Core.readByte(stream);
					target.param = (short) Core.readByte(stream);
					return;
				}
				// Type 40 reads sound, vibrate, a level number and a pause flag, but only when the
				// stream's param is nonzero.
				if (stream.param != 0) {
					boolean soundOn;
					if (Core.readByte(stream) == 1) {
						soundOn = true;
					} else {
						soundOn = false;
					}
					boolean vibrateOn;
					if (Core.readByte(stream) == 1) {
						vibrateOn = true;
					} else {
						vibrateOn = false;
					}
					int level = Core.readNumber(stream);
					int pausedState;
					if (Core.readByte(stream) == 1) {
						pausedState = 1;
					} else {
						pausedState = 0;
					}
					Node options = getOptions(getRoot());
					Core.setSoundOn(soundOn, options);
					setVibrateOn(vibrateOn, options);
					Core.setLevel((byte) level, target);
					target.state = (short) pausedState;
					target.param = 0;
				}
				return;
			}
			// Type 190 clears int field 1 and seeks to 0 before reading its flag byte.
			if (Core.getIntField(1, target) != 0) {
				setIntField(1, 0, target);
			}
			seekTo(0, target);
			boolean flag;
			if (Core.readByte(stream) == 1) {
				flag = true;
			} else {
				flag = false;
			}
			Core.setFlag(flag, target);
			byte[] data = (byte[]) target.slots[1];
			int length = Core.getIntField(0, target);
			// This copies int field 0 bytes from the stream's byte array at the offset in the
			// stream's int field 1, and then moves that offset past them.
			System.arraycopy((byte[]) stream.slots[1], Core.getIntField(1, stream), data, 0, length);
			setIntField(1, Core.getIntField(1, stream) + length, stream);
			target.state = 0;
			return;
		}
		// For type 124, a leading 1 byte means the next byte builds a child node; otherwise one
		// byte is still consumed, so the following reads stay aligned.
		if (Core.readByte(stream) == 1) {
			Node child = new Node(target, (int) Core.readByte(stream), 81);
			target.slots[1] = child;
		} else {
			for (int i = 0; i < 1; i++) {
				Core.readByte(stream);
			}
		}
		int state;
		if (Core.readByte(stream) == 1) {
			state = 1;
		} else {
			state = 0;
		}
		target.state = (short) state;
		// Eight flag bytes follow, each stored as true only when it equals 1.
		for (int i = 0; i < 8; i++) {
			boolean[] flags = (boolean[]) target.slots[0];
			boolean flag;
			if (Core.readByte(stream) == 1) {
				flag = true;
			} else {
				flag = false;
			}
			flags[i] = flag;
		}
	}

	public static void showBuildingInfo(short id, Node screen) {
		Core.selectItem(id, (Node) screen.slots[6]);
		Node panel = getPanel(screen);
		Node world = getWorld(getRoot());
		Node player = getPlayer(world);
		Node catalog = Core.getCatalog(world);
		clearPanel((Node) panel.slots[20]);
		showBuilding(id, panel);
		int level = Core.getLevelOf(getOwner(player));
		Node levelLabel = ((Node[]) panel.slots[28])[0];
		setText(Core.levelText(level), levelLabel);
		Core.setVisible(true, (Node) panel.slots[32]);
		// A locked player sees message slot 24 when stat 4 is positive and slot 25 otherwise; an
		// unlocked but unavailable player sees slot 23; otherwise the building description is
		// shown.
		if (!Core.isUnlocked(player)) {
			if ((byte) lookupStat(id, 4, catalog) > 0) {
				showMessage(new Node((Node) panel.slots[24], 173), panel);
			} else {
				showMessage(new Node((Node) panel.slots[25], 173), panel);
			}
		} else if (!isAvailable(player)) {
			showMessage(new Node((Node) panel.slots[23], 173), panel);
		} else {
			showDetails(new Node(getDescription(id, catalog), 173), panel);
		}
		// Stat 0 picks icon 9, 12 or 11 for categories 0, 1 and 2; any other category leaves the
		// icon unchanged.
		byte category = (byte) lookupStat(id, 0, catalog);
		int cost = Core.getCost(id, catalog);
		Node[] labels = (Node[]) panel.slots[28];
		Node costLabel = labels[3];
		setText(new Node(cost, 173), costLabel);
		// Of labels 2 to 4, only the cost label at index 3 stays visible.
		Core.setVisible(true, labels[3]);
		Core.setVisible(false, labels[2]);
		Core.setVisible(false, labels[4]);
		Core.setVisible(false, (Node) panel.slots[21]);
		switch (category) {
			case 0:
				Core.setIcon(9, (Node) panel.slots[14]);
				break;
			case 1:
				Core.setIcon(12, (Node) panel.slots[14]);
				break;
			case 2:
				Core.setIcon(11, (Node) panel.slots[14]);
				break;
			default:
				break;
		}
		((short[]) screen.slots[3])[0] = id;
		// The id is stored in the screen's short slot 3 before action 7 is set, so the action can
		// find which building was shown.
		setAction((byte) 7, (Node) screen.slots[1]);
	}

	public static void updateScrollArrows(Node list) {
		if (list.type != 205) {
			if ((Node) list.slots[7] != null && Core.getListValue(1, list) > 0) {
				short[] scroll = new short[2];
				Node scroller = (Node) list.slots[9];
				// Measured from the first visible item, a negative second value means more content
				// lies beyond, and that enables the slot 8 arrow.
				measureScroll(scroll, Core.getFirstVisible(list), false, scroller);
				Node downArrow = (Node) list.slots[8];
				boolean canScrollDown;
				if (scroll[1] < 0) {
					canScrollDown = true;
				} else {
					canScrollDown = false;
				}
				setEnabled(canScrollDown, downArrow);
				Node scroller1 = (Node) list.slots[9];
				// Measured from the last visible item, a positive second value enables the slot 7
				// arrow.
				measureScroll(scroll, getLastVisible(list), true, scroller1);
				Node upArrow = (Node) list.slots[7];
				boolean canScrollUp;
				if (scroll[1] > 0) {
					canScrollUp = true;
				} else {
					canScrollUp = false;
				}
				setEnabled(canScrollUp, upArrow);
			}
			return;
		}
		// Lists of type 205 step between items whose short field 5 is nonzero, unless short field
		// 7 is set, which enables both arrows.
		if ((Node) list.slots[7] != null) {
			if (getShortField(7, list) == 0) {
				int current = Core.getListValue(2, list);
				int lastIndex = Core.getListValue(1, list) - 1;
				int lastSelectable = -1;
				int firstSelectable = -1;
				// The loop scans from both ends at once and stops when both ends are found: the
				// bitwise OR is -1 while either is -1, and first 2 with last 5 give 7.
				for (int i = 0; i < Core.getListValue(1, list); i++) {
					if (firstSelectable == -1 && getShortField(5, ((Node[]) list.slots[6])[i]) != 0) {
						firstSelectable = i;
					}
					if (lastSelectable == -1 && getShortField(5, ((Node[]) list.slots[6])[lastIndex - i]) != 0) {
						lastSelectable = lastIndex - i;
					}
					if ((firstSelectable | lastSelectable) != -1) {
						break;
					}
				}
				Node nextArrow = (Node) list.slots[7];
				boolean hasNext;
				// The next arrow is enabled only while the current index is below the last
				// selectable item, and the previous arrow only while it is above the first.
				if (current < lastSelectable) {
					hasNext = true;
				} else {
					hasNext = false;
				}
				setEnabled(hasNext, nextArrow);
				Node previousArrow = (Node) list.slots[8];
				boolean hasPrevious;
				if (current > firstSelectable) {
					hasPrevious = true;
				} else {
					hasPrevious = false;
				}
				setEnabled(hasPrevious, previousArrow);
				return;
			}
			setEnabled(true, (Node) list.slots[7]);
			setEnabled(true, (Node) list.slots[8]);
		}
	}

	// Creates the helper node that belongs to this node's type.
	private static void createHandler(Node node) {
		short type = node.type;
		// Types 112 and every unlisted type store their helper in slot 5; the others use slot 2.
		if (type != 193) {
			if (type != 148) {
				if (type != 112) {
					if (type != 50) {
						if (type != 166) {
							if (type != 152) {
								if (type != 162) {
									if (type != 129) {
										if (type != 75) {
											Node handler = new Node(46);
											node.slots[5] = handler;
											return;
										}
										boolean flag;
										// For type 75, the helper's flag is true when the low byte
										// of y is zero.
										if ((byte) node.y == 0) {
											flag = true;
										} else {
											flag = false;
										}
										Node handler = new Node(flag, node.x != 0, 70);
										node.slots[2] = handler;
										return;
									}
									Node handler = new Node((Node) Core.getFirst((Node) getPlayer(getWorld(getRoot())).slots[3]).slots[0], 127);
									node.slots[2] = handler;
									return;
								}
								Node handler = new Node(104);
								node.slots[2] = handler;
								return;
							}
							Node handler = new Node(168);
							node.slots[2] = handler;
							return;
						}
						Node handler = new Node(Core.getIntField(2, node), 39);
						node.slots[2] = handler;
						return;
					}
					Node handler = new Node(23);
					node.slots[2] = handler;
					return;
				}
				Node handler = new Node(37);
				node.slots[5] = handler;
				return;
			}
			Node handler = new Node((Node) ((Node) getPlayer(getWorld(getRoot())).slots[3]).slots[0], 184);
			node.slots[2] = handler;
			return;
		}
		Node handler = new Node(130);
		node.slots[2] = handler;
	}

	// Gives every job without a target a building with free room, starting from a random one; returns false if any stays unassigned.
	private static boolean assignJobs(Node node) {
		boolean allAssigned = true;
		for (int i = 0; i < Core.getIntField(7, node); i++) {
			Job job = ((Job[]) node.slots[1])[i];
			int assigned;
			if (job.target == null) {
				int hasSource;
				if (job.source != null) {
					hasSource = 1;
				} else {
					hasSource = 0;
				}
				// Only jobs with a source, or whose owner has feature 25, look for a building; the
				// others count as assigned.
				if (hasSource != 0 || hasFeature(25, job.owner)) {
					Node inventory = Core.getInventory(Core.getRoot());
					Node chosen = null;
					int found = 0;
					short start = 0;
					if (((short[]) inventory.slots[4])[0] > 0) {
						// The scan starts at a random index and wraps modulo the count, so with 5
						// buildings and start 3 it visits 3, 4, 0, 1, 2.
						start = randomBetween((short) 0, (short) (((short[]) inventory.slots[4])[0] - 1));
					}
					for (int j = 0; j < ((short[]) inventory.slots[4])[0] && found == 0; j++) {
						Node candidate = ((Node[][]) inventory.slots[3])[0][(j + start) % ((short[]) inventory.slots[4])[0]];
						byte status = getStatus(candidate);
						int freeRoom;
						// Inactive buildings count as having no free room.
						if (Core.isActive(candidate)) {
							freeRoom = getCapacity(candidate) - getOccupancy(candidate);
						} else {
							freeRoom = 0;
						}
						// Any building with room is remembered, but the scan stops only at one
						// whose status is 0; otherwise the last building with room is chosen.
						if (freeRoom > 0) {
							chosen = candidate;
							if (status == 0) {
								found = 1;
							}
						}
					}
					if (chosen != null) {
						// The chosen building's count 1 is raised, so the place is reserved for
						// this job.
						setCount(1, getCount(1, chosen) + 1, chosen);
					}
					job.target = chosen;
					// A job left without a target is released, and the method then returns false.
					if (job.target == null) {
						Core.releaseJob(job);
						assigned = 0;
					} else {
						assigned = 1;
					}
				} else {
					assigned = 1;
				}
			} else {
				assigned = 1;
			}
			if (assigned == 0) {
				allAssigned = false;
			}
		}
		return allAssigned;
	}

	public static void buildAboutText(Node node) {
		Node text = new Node(173);
		Core.append((Node) Core.getText(4, (Node) node.slots[4]), text);
		Core.append((Node) Core.getText(5, (Node) node.slots[4]), text);
		Core.append(Core.toText(" "), text);
		Node dot = new Node(Core.toText("."), 173);
		// The expected version is built as three numbers joined by the dot text.
		Node expected = new Node((byte) 1, 173);
		Core.append(dot, expected);
		Core.append(new Node((byte) 12, 173), expected);
		Core.append(dot, expected);
		Core.append(new Node((short) 76), expected);
		Node versionText = new Node(expected, 173);
		Node key = Core.toText("MIDlet-Version");
		String version = "NULL";
		// A NullPointerException during the lookup, or a null property, leaves the version as
		// "NULL", which then fails the comparison.
		try {
			version = ((simcitysocieties) Core.root.slots[5]).getAppProperty(Core.toJavaString(key));
		} catch (NullPointerException ignored) {}
		if (version == null) {
			version = "NULL";
		}
		// When the property differs from the expected version, "-Error" is appended to the version
		// that is shown.
		if (!textEquals(versionText, new Node(Core.toText(version), 173))) {
			Core.append(Core.toText("-Error"), versionText);
		}
		Core.append(versionText, text);
		// Two byte-13 line breaks separate the version from the remaining texts.
		Core.append(Core.charText((byte) 13), text);
		Core.append(Core.charText((byte) 13), text);
		Core.append((Node) Core.getText(6, (Node) node.slots[4]), text);
		Core.append((Node) Core.getText(7, (Node) node.slots[4]), text);
		Core.setContent((Node) node.slots[7], text, true, (Node) node.slots[8]);
	}

	private static void endTurn(Node node) {
		short type = node.type;
		// Type 1 recomputes the score and recurses; type 209 prunes empty children; types 30, 139,
		// 158 and 194 adjust their own fields; every other type forwards the call to its slot 1
		// node.
		if (type != 194) {
			if (type != 158) {
				if (type != 139) {
					if (type != 30) {
						if (type != 209) {
							if (type != 1) {
								endTurn((Node) node.slots[1]);
								return;
							}
							Node owner = (Node) getOwner(node).slots[0];
							int score;
							if (owner.type != 206) {
								// Owners of type 206 use Core's base score; all other owners have
								// their score computed here.
								score = computeScore(owner);
							} else {
								score = Core.getBaseScore(owner);
							}
							setScore(score, node);
							// Slots 7, 1 and 2 and the next node are each ended before int field
							// 3, the turn counter, is raised and the node is marked changed.
							endTurn((Node) node.slots[7]);
							endTurn((Node) node.slots[1]);
							endTurn((Node) node.slots[2]);
							endTurn(Core.getNext(node));
							setIntField(3, Core.getIntField(3, node) + 1, node);
							Core.markChanged((byte) 1, node);
							if (!Core.isSilent(node)) {
								setDirty(true, node);
							}
							return;
						}
						int i = 0;
						// After a removal the index is not advanced, so the same index is checked
						// again.
						while (i < Core.getIntField(1, node)) {
							Node child = ((Node[]) node.slots[1])[i];
							endTurn(child);
							if (Core.countItems(child) == 0) {
								Core.removeAt(i, node);
								continue;
							}
							i++;
						}
						return;
					}
					// The counter in int field 0 counts down and stops at zero.
					if (Core.getIntField(0, node) > 0) {
						setIntField(0, Core.getIntField(0, node) - 1, node);
					}
					return;
				}
				setIntField(4, 0, node);
				setIntField(3, 0, node);
				return;
			}
			int loss = Core.getIntField(1, node) * 0 / 100;
			setIntField(1, Core.getIntField(1, node) - loss, node);
			return;
		}
		// Type 194 clears the first five entries of both int arrays.
		for (int i = 0; i < 5; i++) {
			((int[]) node.slots[8])[i] = 0;
			((int[]) node.slots[7])[i] = 0;
		}
	}

	// Applies a stat change whose size depends on the step from -3 to 3.
	public static void applyModifier(Node node) {
		// The x field selects stat 1, 8, 9 or 10, each with its own step table, so x 8 with step
		// -2 gives -80; step 0 gives delta 0, which is still applied.
		switch ((byte) node.x) {
			case 1:
				{
					int delta = 0;
					switch ((byte) node.param) {
						case -3:
							delta = -40;
							break;
						case -2:
							delta = -25;
							break;
						case -1:
							delta = -15;
							break;
						case 1:
							delta = 15;
							break;
						case 2:
							delta = 25;
							break;
						case 3:
							delta = 40;
							break;
						default:
							break;
					}
					Core.adjustStat((byte) 1, delta, getStats(getOwner((Node) node.slots[1])));
					return;
				}
			case 8:
				{
					int delta = 0;
					switch ((byte) node.param) {
						case -3:
							delta = -100;
							break;
						case -2:
							delta = -80;
							break;
						case -1:
							delta = -50;
							break;
						case 1:
							delta = 50;
							break;
						case 2:
							delta = 80;
							break;
						case 3:
							delta = 100;
							break;
						default:
							break;
					}
					Core.adjustStat((byte) 8, delta, getStats(getOwner((Node) node.slots[1])));
					return;
				}
			case 9:
				{
					int delta = 0;
					switch ((byte) node.param) {
						case -3:
							delta = -25;
							break;
						case -2:
							delta = -15;
							break;
						case -1:
							delta = -10;
							break;
						case 1:
							delta = 10;
							break;
						case 2:
							delta = 15;
							break;
						case 3:
							delta = 25;
							break;
						default:
							break;
					}
					Core.adjustStat((byte) 9, delta, getStats(getOwner((Node) node.slots[1])));
					return;
				}
			case 10:
				{
					int delta = 0;
					switch ((byte) node.param) {
						case -3:
							delta = -9;
							break;
						case -2:
							delta = -6;
							break;
						case -1:
							delta = -3;
							break;
						case 1:
							delta = 3;
							break;
						case 2:
							delta = 6;
							break;
						case 3:
							delta = 9;
							break;
						default:
							break;
					}
					Core.adjustStat((byte) 10, delta, getStats(getOwner((Node) node.slots[1])));
					return;
				}
			case 12:
				{
					// x 12 ignores the step and adds one to int value 1 of the owner's inventory.
					Node inventory = Core.getInventory(getOwner((Node) node.slots[1]));
					Core.setIntValue(1, getIntValue(1, inventory) + 1, inventory);
					break;
				}
			default:
				break;
		}
	}
}
