/*
 * Builds and updates game elements for screens, buildings, sprites, timers, unit lists, task
 * targets, sound players and frame chains, all as static methods that work on GameElement slot
 * arrays through NodeOps and local helpers. createState turns a numeric screen id into a new
 * element and hands anything it does not build to createSpecial. drawTiles and updateSprite turn
 * grid and world coordinates into clipped drawing calls. addBuilding, insertUnit and assignTargets
 * keep per-type registries and counters up to date. playSound hands the chosen cell to setPlayer,
 * which swaps the active Player while holding the lock returned by getPrimaryFrame.
 * propagateUpdate and releaseChildren walk linked elements by kind, recursing through pass-through
 * kinds.
 */
import javax.microedition.media.Player;

public final class CellCodec {
    public static GameElement activeElement;
    public static GameElement focusedElement;
    public static boolean enabled = true;
    public static GameElement rootElement;
    public static Object lock;
    /**
     * Read by createState for the device type and for the application properties that control the
     * more-games link.
     */
    public static simcitysocieties midlet;
    public static GameCanvas canvas;
    public static simcitysocieties instance;
    public static short[] values;
    public static boolean paused;
    public static boolean dirty;

    /**
     * Elements of kind 24 always go to createSpecial; otherwise the id picks an element kind and
     * its initial values, and any id left without a state here (including -102, which only may
     * open a link) falls back to createSpecial with the same arguments.
     */
    public static GameElement createState(int id, GameElement node) {
        if (node.kind == 24) {
            return createSpecial(id, node);
        }
        GameElement state = null;
        switch (id) {
        case -102:
            // The link opens only on device types 2 and 3, only when Browser-Launch-Enabled is
            // exactly "1" and a MoreGames-WAP-URI is present; any Throwable from opening it is
            // swallowed so the id still reaches createSpecial.
            if (NodeOps.getDeviceType(midlet) == 2 || NodeOps.getDeviceType(midlet) == 3) {
                String uri = midlet.getAppProperty("MoreGames-WAP-URI");
                String launchEnabled = midlet.getAppProperty("Browser-Launch-Enabled");
                if (launchEnabled != null && launchEnabled.equals("1") && uri != null)
                    try {
                        simcitysocieties game = midlet;
                        game.initialized = true;
                        game.moreGamesUrl = uri;
                        NodeOps.openPendingUrl(game);
                    } catch (Throwable e) {
                    }
            }
            break;
        case -21:
            state = new GameElement(true, 37);
            setIntAt0(1, 15, state);
            state.level = 9;
            break;
        case -20:
            state = new GameElement(89);
            initNewObject((byte) 21, 18, -114, -96, 15, 9, state);
            break;
        case -17:
            state = new GameElement(89);
            initNewObject((byte) 15, 18, -100, -98, 14, 8, state);
            break;
        case -16:
            state = new GameElement(89);
            initNewObject((byte) 14, 18, -99, -96, 13, 9, state);
            break;
        case -15:
            state = new GameElement(89);
            initNewObject((byte) 13, 18, -95, -96, 12, 7, state);
            break;
        case -18:
            // On device type 1 this id builds the same panel as id 13; on every other device it
            // builds the same object as id 12.
            if (NodeOps.getDeviceType(midlet) == 1) {
                state = new GameElement(100);
                NodeOps.initPanel((byte) 11, 17, 55, 54, 0, 2, -96, 1, state);
            } else {
                state = new GameElement(89);
                initNewObject((byte) 18, 18, -102, -96, 20, 19, state);
            }
            break;
        case 12:
            state = new GameElement(89);
            initNewObject((byte) 18, 18, -102, -96, 20, 19, state);
            break;
        case -9:
            state = new GameElement(152);
            setIntAt0(1, 12, state);
            state.level = 6;
            break;
        case -5:
            state = new GameElement(40);
            initNewObject((byte) 4, 18, -83, -84, 16, 17, state);
            break;
        case 9:
            state = new GameElement(89);
            initNewObject((byte) 20, 18, -98, -96, 10, 11, state);
            break;
        case 13:
            state = new GameElement(100);
            NodeOps.initPanel((byte) 11, 17, 55, 54, 0, 2, -96, 1, state);
            break;
        }
        // A null state here means the switch had no case for the id, or the case built nothing.
        if (state == null)
            return createSpecial(id, node);
        else
            return state;
    }

    /**
     * Intersects the node's rectangle (left phase, top flags, width from short 0, height level)
     * with the pattern rectangle shifted by the node's offsets, then walks that overlap in steps
     * of one primaryW by primaryH period, drawing from each period only the clipW by clipH window
     * that starts secondaryW, secondaryH into it. primaryW and primaryH must be positive, since
     * both are used as modulo divisors.
     */
    public static void drawTiles(Surface surface,
           short primaryW,
           short primaryH,
           short secondaryW,
           short secondaryH,
           short secondaryOffX,
           short secondaryOffY,
           short clipW,
           short clipH,
           short patternOffX,
           short patternOffY,
           short patternW,
           short patternH,
           GameElement node) {

        short offX    = getShortAt0(1, node);
        short offY    = getShortAt0(2, node);
        // Left and top edges of the pattern in world coordinates; the variable names say right and
        // bottom but they hold the near edges.
        short rightX  = (short) (patternOffX + offX);
        short bottomY = (short) (patternOffY + offY);

        int primaryRight  = node.phase + getShortAt0(0, node);
        int patternRight  = (int) (rightX + patternW);
        int primaryBottom = node.flags + node.level;
        int patternBottom = (int) (bottomY + patternH);

        // Max of the left edges and min of the right edges; for example phase 0 with width 100,
        // and offX 10, patternOffX 20, patternW 200, gives left 30, right min(100, 230) = 100, so
        // drawW is 70.
        if (node.phase > rightX) rightX = node.phase;
        if (node.flags > bottomY) bottomY = node.flags;
        if (primaryRight < patternRight) patternRight = primaryRight;
        if (primaryBottom < patternBottom) patternBottom = primaryBottom;

        short drawW = (short) (patternRight - rightX); // width of overlap region in world
        short drawH = (short) (patternBottom - bottomY); // height of overlap region in world

        // An empty or negative overlap draws nothing and leaves node.mode untouched; x and y
        // convert the overlap back to node-local coordinates by removing the offsets.
        if (drawW > 0 && drawH > 0) {
            // Clip a w*h rectangle at (x1,y1) world coords
            final int x = rightX - offX, x2 = x + drawW;
            final int y = bottomY - offY, y2 = y + drawH;

            for (int ty = y, dy = y2 - y; ty < y2; ty += dy) {
                // ty never falls below patternOffY here, because bottomY was clamped to at least
                // patternOffY + offY, so the modulo is never negative; each band ends at the
                // period edge or at y2, and dy is reassigned so the loop steps by that band.
                final int syOff = (ty - patternOffY) % primaryH;
                int ny2 = syOff + (y2 - ty);
                if (primaryH < ny2) ny2 = primaryH;
                final int sy2 = ny2;
                dy = sy2 - syOff;

                // mapping from source to dest for this vertical band
                int dyOff = secondaryH - syOff; if (dyOff < 0) dyOff = 0;
                int secondaryDyOff = syOff - secondaryH; if (secondaryDyOff < 0) secondaryDyOff = 0;

                // recompute bounds
                int dyCopyEnd = sy2 - secondaryH; if (clipH < dyCopyEnd) dyCopyEnd = clipH;
                // Worked case: primaryH 16, secondaryH 4, clipH 8, syOff 0, sy2 16 gives dyOff 4,
                // secondaryDyOff 0, dyCopyEnd min(12, 8) = 8 and copyHeight 8, so rows 4 to 11 of
                // each period are drawn from source rows secondaryOffY to secondaryOffY + 7.
                int copyHeight = dyCopyEnd - secondaryDyOff; if (copyHeight < 0) copyHeight = 0;

                for (int tx = x, dx = x2 - x; tx < x2; tx += dx) {
                    final int sxOff = (tx - patternOffX) % primaryW;
                    int nx2 = sxOff + (x2 - tx);
                    if (primaryW < nx2) nx2 = primaryW;
                    final int sx2 = nx2;
                    dx = sx2 - sxOff;

                    int dxOff = secondaryW - sxOff; if (dxOff < 0) dxOff = 0;
                    int secondaryDxOff = sxOff - secondaryW; if (secondaryDxOff < 0) secondaryDxOff = 0;

                    int dxCopyEnd = sx2 - secondaryW; if (clipW < dxCopyEnd) dxCopyEnd = clipW;
                    int copyWidth = dxCopyEnd - secondaryDxOff; if (copyWidth < 0) copyWidth = 0;

                    // mode is 1 on the node for every drawClippedImage call in this loop.
                    node.mode = 1;
                    drawClippedImage(surface, (short) (tx + dxOff), (short) (ty + dyOff), (short) (secondaryOffX + secondaryDxOff), (short) (secondaryOffY + secondaryDyOff), (short) copyWidth, (short) copyHeight, node);
                }
            }
            // Set back to 0 only after every band has been drawn.
            node.mode = 0;
        }
    }

    /**
     * Creates a script element whose kind (160, 17 or 88) depends on which of frame bytes 0, 1 or
     * 2 matches the id in the pool, files it in the registry under a type index, and adds its five
     * stats and its direction value to the node's totals. An id matching none of the three leaves
     * script null when template is read.
     */
    public static void addBuilding(short id, int x, int y, GameElement node) {
        GameElement info = getNext((GameElement) node.slots[2]);
        GameElement pool = (GameElement) info.slots[4];
        GameElement script = null;

        if (matchFrameByte(id, (byte) 0, pool)) {
            script = new GameElement(pool, id, x, y, 160);
        } else if (matchFrameByte(id, (byte) 1, pool)) {
            script = new GameElement(pool, id, x, y, 17);
        } else if (matchFrameByte(id, (byte) 2, pool)) {
            script = new GameElement(pool, id, x, y, 88);
        }

        GameElement template = script;
        byte typeIndex;
        // Type index 0 for frame byte 0, 1 for a flag frame, 2 for a secondary frame, and 0 when
        // none of these hold.
        if (matchFrameByte(template.phase, (byte) 0, (GameElement) template.slots[3]))
            typeIndex = 0;
        else if (isFlagFrame(template)) {
            typeIndex = 1;
        } else {
            if (NodeOps.isSecondaryFrame(template)) {
                typeIndex = 2;
            } else {
                typeIndex = 0;
            }
        }

        GameElement registry = (GameElement) info.slots[3];
        GameElement[][] list = (GameElement[][]) registry.slots[3];
        short[] counts = (short[]) registry.slots[4];
        // The list row is written at the current count with no growth, so the row for typeIndex
        // must already have room for one more entry.
        list[typeIndex][counts[typeIndex]] = script;
        counts[typeIndex]++;
        NodeOps.attachTo(template, info);

        // Stats 0 to 4 of the new building are each added to the matching int slot of the node's
        // default frame.
        for (int i = 0; i < 5; i++) {
            GameElement liveSlot = getDefaultFrame(node);
            int liveCount = NodeOps.getStat((byte) i, template);
            addToIntSlot((byte) i, liveCount, liveSlot);
        }

        GameElement state = NodeOps.getStats(node);
        int baseDelta = directionForByte(template);
        int nextVal = NodeOps.getInt(1, state);
        // Int 1 of the node's stats grows by the building's direction value.
        setIntAt0(1, baseDelta + nextVal, state);
    }

    /**
     * Projects the node's grid position to screen space relative to the view, then draws either a
     * depth by depth block of tiles or one sprite frame that is culled against the clip rectangle.
     */
    public static void updateSprite(GameElement surface, GameElement node, GameElement juncture) {
        GameElement info = (GameElement) juncture.slots[4];
        int viewX = NodeOps.getViewX(info);
        int viewY = getFrameTotal(info);
        int gridX = NodeOps.getGridX(node);
        int gridY = NodeOps.getGridY(node);
        // Isometric mapping: gridX 10, gridY 5 with view 0, 0 gives screenX 80 - 20 = 60, x = 60 -
        // 41 = 19 and y = 20 + 40 - 141 = -81.
        int screenX = gridX * 8 - gridY * 4;
        GameElement sprites = (GameElement) juncture.slots[3];
        short frame = NodeOps.getFrameIndex(node);
        int x = screenX - viewX - 41;
        int y = gridX * 2 + gridY * 8 - viewY - 141;
        if (NodeOps.isTiled(node)) {
            int depth = getFrameDepth(node);
            Table table = (Table) sprites.slots[0];
            for (int j = 0; j < depth; j++) {
                for (int n = 0; n < depth; n++) {
                    // The tile index (n * 7 + j * 11) & 3 is always 0 to 3, giving a varied
                    // pattern; for n 1, j 1 it is 18 & 3 = 2, and that tile is drawn 4 left and 10
                    // up from x, y.
                    drawTileAt(n * 7 + j * 11 & 3, surface, (short) (x - (n * 8 - j * 4)), (short) (y - (n * 2 + j * 8)), (short) 0, (short) 0, false, false, table);
                }
            }
        } else {
            applyPendingAction(surface);
            Table table = ((Table[]) sprites.slots[1])[frame];
            GameElement clip = (GameElement) sprites.slots[4];
            int left = x + getTableLeft(0, table);
            int top = y + getTableTop(0, table);
            // Right and bottom are inclusive edges, hence the -1, and are compared against the
            // clip edges with <= and >=.
            int right = left + getTableWidth(0, table) - 1;
            int bottom = top + NodeOps.getTableHeight(0, table) - 1;
            // draw only when the sprite's bounds overlap the clip area
            if (left <= NodeOps.getClipRight(clip)
                && top <= NodeOps.getClipBottom(clip)
                && right >= NodeOps.getClipLeft(clip)
                && bottom >= NodeOps.getClipTop(clip)) {
                drawTileAt(0, surface, (short) x, (short) y, (short) 0, (short) 0, false, false, table);
            }
        }
    }

    /**
     * Returns whether the node changed during this tick. Kind 128 nodes run a repeating 200-unit
     * countdown that may fire several steps at once; mode 5 freezes it. Other kinds reset a
     * pending mode and animate while their phase is nonzero.
     */
    public static boolean updateTimers(int elapsed, GameElement node) {
        if (node.kind != 128) {
            boolean changed = false;
            if ((byte) node.mode != 0) {
                // Ints 2 and 3 are copied into ints 0 and 1; kind 39 then just clears its mode,
                // while other kinds go through NodeOps.setState with state 0.
                setIntAt0(0, NodeOps.getInt(2, node), node);
                setIntAt0(1, NodeOps.getInt(3, node), node);
                if (node.kind != 39) {
                    NodeOps.setState((byte) 0, node);
                } else {
                    node.mode = 0;
                }
                changed = true;
            }
            boolean animating;
            if (node.kind != 39 && (byte) node.phase != 0) {
                switch ((byte) node.phase) {
                case 1:
                    // pick a new random offset each time the countdown runs out
                    setIntAt0(6, NodeOps.getInt(6, node) - elapsed, node);
                    if (NodeOps.getInt(6, node) <= 0) {
                        // The new offsets come from randomBetween(-8, 8), and the countdown in int
                        // 6 restarts at 50; any nonzero phase, not only phase 1, reports a change.
                        setIntAt0(4, NodeOps.randomBetween((short) -8, (short) 8), node);
                        setIntAt0(5, NodeOps.randomBetween((short) -8, (short) 8), node);
                        setIntAt0(6, 50, node);
                    }
                    break;
                default:
                    break;
                }
                animating = true;
            } else {
                animating = false;
            }
            if (animating) {
                changed = true;
            }
            return changed;
        }
        if ((byte) node.mode == 5) {
            return false;
        }
        setIntAt0(2, NodeOps.getInt(2, node) - elapsed, node);
        boolean advanced = false;
        // Catches up on every 200 units that passed; int 2 at 30 with elapsed 450 drops to -420,
        // then advance runs three times as it climbs to -220, -20 and finally 180.
        while (NodeOps.getInt(2, node) <= 0) {
            NodeOps.advance((byte) node.mode, node);
            setIntAt0(2, NodeOps.getInt(2, node) + 200, node);
            advanced = true;
        }
        return advanced;
    }

    /**
     * Walks the 15 type ids in the registry and appends each selected id to the short array in
     * slot 1 of slot, whose length is tracked in int 1 and whose growth step is int 0.
     */
    public static void insertUnit(GameElement slot, byte frameByte, boolean reset, short leadID, GameElement playerRoot) {
        GameElement registry = getTypeRegistry(NodeOps.getOwner(NodeOps.getGame()));
        for (int n = 0; n < 15; n++) {
            short id = (short) ((int[]) ((GameElement) registry.slots[0]).slots[1])[n];
            // Without reset, ids whose frame byte matches frameByte are taken. With reset the frame
            // byte is ignored, and ids in leadID's category are taken, except leadID itself.
            if (!matchFrameByte(id, frameByte, registry) || reset) {
                if (!reset) {
                    continue;
                }
                GameElement current = getTypeRegistry(NodeOps.getOwner(NodeOps.getGame()));
                if (leadID == id || getCategory(leadID, current) != getCategory(id, current)) {
                    continue;
                }
            }
            // append the id, growing the backing array when it is full
            int index = NodeOps.getInt(1, slot);
            // index is read from int 1 just above, so this condition holds whenever the count is
            // not negative, and the id is placed at the current end.
            if (index >= 0 && index <= NodeOps.getInt(1, slot)) {
                int needed = NodeOps.getInt(1, slot) + 1;
                int size = needed;
                // Grows to exactly count + 1 unless the shortfall is smaller than the step in int
                // 0; capacity 4, count 4, step 3 gives needed 5, shortfall 1 < 3, so the new array
                // holds 7.
                if (NodeOps.getCapacity(slot) < needed) {
                    if (needed - NodeOps.getCapacity(slot) < NodeOps.getInt(0, slot)) {
                        size = NodeOps.getCapacity(slot) + NodeOps.getInt(0, slot);
                    }
                    short[] grown = new short[size];
                    for (int k = 0; k < NodeOps.getInt(1, slot); k++) {
                        grown[k] = ((short[]) slot.slots[1])[k];
                    }
                    slot.slots[1] = grown;
                }
                // With index equal to the count this shift moves nothing.
                for (int k = NodeOps.getInt(1, slot); k > index; k--) {
                    ((short[]) slot.slots[1])[k] = ((short[]) slot.slots[1])[k - 1];
                }
                setIntAt0(1, NodeOps.getInt(1, slot) + 1, slot);
                ((short[]) slot.slots[1])[index] = id;
            }
        }
    }

    /**
     * Gives every task in slot 1 that still lacks a target a site with free room, and returns
     * false when at least one task could not get one; tasks with a target, or with no source and
     * no flag 25 on the holder, already count as assigned.
     */
    private static boolean assignTargets(GameElement node) {
        boolean allAssigned = true;
        for (int n = 0; n < NodeOps.getInt(3, node); n++) {
            Assignment task = ((Assignment[]) node.slots[1])[n];
            boolean assigned;
            if (task.target == null) {
                if (task.source != null || hasFlag(25, task.holder)) {
                    GameElement sites = getSites(getWorld());
                    GameElement chosen = null;
                    boolean found = false;
                    short start = 0;
                    if (((short[]) sites.slots[4])[0] > 0) {
                        start = NodeOps.randomBetween((short) 0, (short) (((short[]) sites.slots[4])[0] - 1));
                    }
                    // scan from a random start for a site with free room, preferring status 0
                    for (int k = 0; k < ((short[]) sites.slots[4])[0] && !found; k++) {
                        // The scan visits each site once with wraparound; with 3 sites and start 1
                        // the order is 1, 2, 0. It stops at the first free site with status 0;
                        // otherwise chosen is the last free site visited.
                        GameElement site = ((GameElement[][]) sites.slots[3])[0][(k + start) % ((short[]) sites.slots[4])[0]];
                        byte status = NodeOps.getStatus(site);
                        int free;
                        if (hasCapacity(site)) {
                            free = NodeOps.getCapacity(site) - getOccupancy(site);
                        } else {
                            free = 0;
                        }
                        if (free > 0) {
                            chosen = site;
                            if (status == 0) {
                                found = true;
                            }
                        }
                    }
                    // Counter 1 on the chosen site is raised by one for each task sent to it.
                    if (chosen != null) {
                        setCounter(1, NodeOps.getCounter(1, chosen) + 1, chosen);
                    }
                    task.target = chosen;
                    // With no free site the task is handed to releaseAssignment and the overall
                    // result becomes false.
                    if (task.target == null) {
                        releaseAssignment(task);
                        assigned = false;
                    } else {
                        assigned = true;
                    }
                } else {
                    assigned = true;
                }
            } else {
                assigned = true;
            }
            if (!assigned) {
                allAssigned = false;
            }
        }
        return allAssigned;
    }

    /**
     * Points the host's cell at the given cell and makes that cell's primary node the manager's
     * current player node, stopping or reusing the previous one; a null cell clears the current
     * node.
     */
    private static void setPlayer(Cell to, GameElement host) {
        Cell container = (Cell) host.slots[0];
        // The parent link is updated before the lock is taken and is kept even when the method
        // returns early.
        container.parent = to;
        GameElement manager = container.secondary;
        GameElement fromNode = to != null
            ? to.primary
            : null;
        // All changes to the manager's current node happen while holding this lock.
        synchronized (getPrimaryFrame()) {
            if ((GameElement) manager.slots[0] != null) {
                // A load or pending operation on the manager is processed before the current node
                // is compared or stopped.
                if (NodeOps.isLoading(manager) || NodeOps.isPending(manager))
                    processPendingOp(manager);
                // Reselecting the node that is already current and already has a Player in slot 2
                // returns without stopping or restarting it.
                if ((GameElement) manager.slots[0] == fromNode
                    && (Player) ((GameElement) manager.slots[0]).slots[2] != null)
                    return;
                // The old node's player is stopped unless it is in the PREFETCHED state.
                if (NodeOps.getPlayerState((GameElement) manager.slots[0]) != Player.PREFETCHED)
                    NodeOps.stopPlayer((GameElement) manager.slots[0]);
            }
            manager.slots[0] = fromNode;
            if ((GameElement) manager.slots[0] != null) {
                // A node without a Player in slot 2 gets one created and realized before
                // startPlayer, which is passed whether the manager's mode is nonzero.
                if ((Player) fromNode.slots[2] == null)
                    createAndRealizePlayer((GameElement) manager.slots[0]);
                NodeOps.startPlayer(manager.mode != 0, manager);
            }
        }
    }

    /**
     * Does nothing for an inactive state; otherwise selects a cell from one of the holder's three
     * sources by sound number and hands it to setPlayer.
     */
    private static void playSound(byte sound, boolean reset, GameElement state) {
        if (!NodeOps.isActive(state))
            return;
        // releaseRootFrame runs before the holder is read and before the player is switched.
        releaseRootFrame(state);
        GameElement holder = (GameElement) state.slots[1];
        GameElement source = null;
        int index;
        // Sounds 0, 1 and 2 use slot 0; sounds 3 to 6 use slots 1 to 4; any other sound gives -1.
        switch (sound) {
        default:
            index = -1;
            break;
        case 0:
            index = 0;
            break;
        case 3:
            index = 1;
            break;
        case 4:
            index = 2;
            break;
        case 5:
            index = 3;
            break;
        case 6:
            index = 4;
            break;
        case 1:
        case 2:
            index = 0;
            break;
        }
        // Sound 0 reads from holder slot 1, sound 1 from slot 2, and sounds 2 to 6 from slot 0.
        // Other values leave source null.
        if (sound >= 0 && sound < 1) {
            source = (GameElement) ((GameElement) holder.slots[1]).slots[1];
        } else {
            if (sound >= 1 && sound < 2) {
                source = (GameElement) ((GameElement) holder.slots[2]).slots[1];
            } else {
                if (sound >= 2 && sound < 7)
                    source = (GameElement) ((GameElement) holder.slots[0]).slots[1];
            }
        }
        // Sounds 1 and 2 share index 0 but read different sources, so they select different cells.
        setPlayer((Cell) takeSlot(index, source), state);
        // Kind 52 states propagate the frame; every other kind is refreshed through NodeOps.
        if (state.kind == 52)
            propagateFrame(state);
        else
            NodeOps.refresh(state);
    }

    /**
     * Writes two counts of the element into its two pools, copies slot 7 into a new kind 101
     * element, binds the element's entries by kind and then finishes it.
     */
    private static void releaseChildrenOf(GameElement baggage) {
        GameElement inner = (GameElement) baggage.slots[4];
        GameElement pool1 = (GameElement) takeSlot(3, inner);
        GameElement pool2 = (GameElement) takeSlot(4, inner);
        int available = NodeOps.getInt(8, baggage);
        // The int is cast to a byte, so only its low 8 bits are written; 300 becomes 44.
        writeByte((byte) available, pool1);
        available = NodeOps.getInt(6, baggage);
        writeByte((byte) available, pool2);
        GameElement dead = new GameElement(101);
        copyInto((GameElement) baggage.slots[7], dead);
        GameElement ents;
        // Kind 173 binds the move entry in slot 6 to the entries chosen by int 7, with false and a
        // new kind 31 element; other kinds use int 9, slots 10 and 13, and true.
        if (baggage.kind == 173) {
            ents = (GameElement) takeSlot(NodeOps.getInt(7, baggage),
                                             (GameElement) baggage.slots[4]);
            GameElement move = (GameElement) takeSlot(6,
                   (GameElement) baggage.slots[4]);
            NodeOps.bind(move, ents, false, new GameElement(31));
        } else {
            GameElement frame = (GameElement) baggage.slots[4];
            takeSlot(2, frame);
            ents = (GameElement) takeSlot(NodeOps.getInt(9, baggage), frame);
            NodeOps.bind(
                   (GameElement) baggage.slots[10],
                   ents, true, (GameElement) baggage.slots[13]);
        }
        // finish runs last, after both pools are written and the bind is done.
        NodeOps.finish(baggage);
    }

    /**
     * Pass-through kinds remember the game's current frame and forward to a linked element; any
     * other kind becomes the new current frame, and the game is told how much deeper or shallower
     * it sits than the old one.
     */
    public static void propagateUpdate(GameElement frame) {
        switch (frame.kind) {
        // These five kinds fall through to the forwarding code after the switch.
        case 92:
        case 12:
        case 15:
        case 99:
        case 140:
            break;

        default:
            GameElement top = NodeOps.getGame();
            GameElement newFrame = NodeOps.createFrame(frame);
            GameElement last = (GameElement) top.slots[6];
            top.slots[6] = newFrame;
            // chain lengths of the new and the previous frame
            GameElement link = newFrame;
            int newDepth = 0;
            do {
                newDepth++;
                link = getParent(link);
            } while (link != null);
            link = last;
            int oldDepth = 0;
            do {
                oldDepth++;
                link = getParent(link);
            } while (link != null);
            // The depths count each frame itself plus its ancestors; a new frame with two
            // ancestors (depth 3) replacing a root frame (depth 1) passes 2.
            NodeOps.transition(last, newFrame, newDepth - oldDepth);
            return;
        }
        // The game's current frame is stored only the first time, so a frame already holding one
        // keeps it.
        if (frame.slots[7] == null) {
            GameElement top = NodeOps.getGame();
            GameElement last = (GameElement) top.slots[6];
            frame.slots[7] = last;
        }
        GameElement next;
        switch (frame.kind) {
        case 15:
            // Kind 15 forwards to slot 18 when its value read by getIntAt5(1) is positive, and to
            // slot 27 otherwise.
            if (getIntAt5(1, (GameElement) frame.slots[18]) > 0)
                next = (GameElement) frame.slots[18];
            else
                next = (GameElement) frame.slots[27];
            break;

        case 140:
            next = (GameElement) frame.slots[13];
            break;

        default:
            next = (GameElement) frame.slots[11];
            break;
        }
        // Each hop recurses, so a chain of pass-through kinds must end in an element of another
        // kind.
        propagateUpdate(next);
    }

    /**
     * Resets the spawner's level and index to 0, moves the index forward by shift across the three
     * lists in slot 3 using their lengths in slot 4, wrapping from list 2 to list 0, and returns
     * the element it lands on.
     */
    private static GameElement nextSlot(int shift, GameElement spawner) {
        spawner.level = 0;
        NodeOps.setIndex(0, 0, spawner);
        int total = 0;
        for (int i = 0; i < 3; i++)
            total += ((short[]) spawner.slots[4])[i];

        // With all three lengths 0 the index is not moved and list 0 at the reset index is
        // returned.
        if (total > 0) {
            NodeOps.setIndex(0, getIntAt1(0, spawner) + shift, spawner);
            // Lengths 2, 0, 3 with shift 6: 6 leaves list 0 as 4, passes empty list 1, leaves list
            // 2 as 1 and wraps, and stops at list 0 index 1, which is 6 modulo the total of 5.
            while (getIntAt1(0, spawner) >= ((short[]) spawner.slots[4])[(byte) spawner.level]) {
                NodeOps.setIndex(0, getIntAt1(0, spawner) - ((short[]) spawner.slots[4])[(byte) spawner.level], spawner);
                spawner.level = (byte) ((byte) spawner.level + 1);
                if (3 <= (byte) spawner.level)
                    spawner.level = 0;
            }
        }
        return ((GameElement[][]) spawner.slots[3])[(byte) spawner.level][getIntAt1(0, spawner)];
    }

    /**
     * Disables or hides an element's children according to its kind; kinds 93 and 118 delegate to
     * the element in slot 1, and kind 62 does nothing.
     */
    public static void releaseChildren(GameElement element) {
        switch (element.kind) {
        case 33:
            NodeOps.setEnabled(false, (GameElement) element.slots[14]);
            break;

        case 62:
            break;

        case 96:
            if ((GameElement) element.slots[15] != null)
                NodeOps.setEnabled(true, (GameElement) element.slots[15]);
            break;

        case 93:
            // Kind 93 forwards only while its mode is 0.
            if (element.mode == 0)
                releaseChildren((GameElement) element.slots[1]);
            break;

        case 5:
            if ((GameElement) element.slots[8] != null)
                NodeOps.setEnabled(false, (GameElement) element.slots[8]);
            break;

        default:
            // Every kind without its own case hides slots 3 and 5 and disables slots 7 and 8.
            NodeOps.setVisible(false, (GameElement) element.slots[3]);
            NodeOps.setVisible(false, (GameElement) element.slots[5]);
            NodeOps.setEnabled(false, (GameElement) element.slots[7]);
            NodeOps.setEnabled(false, (GameElement) element.slots[8]);
            break;

        case 118:
            // Kind 118 forwards regardless of mode; the default label above it does not stop this
            // case from matching.
            releaseChildren((GameElement) element.slots[1]);
            break;
        }
    }
}
