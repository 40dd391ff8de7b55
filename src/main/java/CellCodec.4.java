/*
 * Releases and advances game entities by switching on the numeric kind code each entity carries.
 * dispose clears the references held in an entity's untyped slots array and empties its arrays
 * element by element. It returns owned sub-entities to the current game's pool, recurses into
 * child entities, and for some kinds refreshes the panel and world. update runs one simulation
 * tick for a budget effect, a child holder, a production cycle, a resident-growth step, a
 * threshold flag, or a default growing cell. All per-entity state lives in slots whose layout
 * depends on the kind, and shared state is reached through Engine and the static fields below.
 */
import java.util.Vector;

/**
 * Holds only static fields and static methods, so every caller shares one copy of the fields.
 */
public final class CellCodec {
    public static Entity scratchNode;
    /**
     * Slot 4 of this entity is cast to a Vector in dispose, where queued kind-74 entities are
     * removed from it.
     */
    public static Entity activeFrame;
    /**
     * Starts as true, while the other boolean fields start as false and the reference fields start
     * as null.
     */
    public static boolean enabled = true;
    public static Entity currentNode;
    public static simcitysocieties canvas;
    public static Screen currentScreen;
    public static simcitysocieties city;
    public static short[] shortBuffer;
    public static boolean debugMode;
    public static boolean busy;

    /** Releases what an entity holds, according to its kind. */
    public static void dispose(Entity entity) {
        // Each case clears only the slots its kind is known to use, casting them to Entity,
        // Tile[], Element[], Entity[] or byte[]. An entity whose slots do not match its kind
        // throws ClassCastException. Every case returns, so no case falls through, and only
        // unlisted kinds and kind 169 reach the default release.
        switch (entity.kind) {
            case 5:
                // Slot 8 is detached only when present and is then nulled, so the list release
                // that follows no longer sees it.
                if (entity.slots[8] != null) {
                    detach((Entity) entity.slots[8]);
                    entity.slots[8] = null;
                }
                releaseList(entity);
                return;
            case 7:
            // These four kinds share one path, which clears the entity's owner by passing null to
            // assignOwner.
            case 32:
            case 86:
            case 144:
                assignOwner(null, entity);
                return;
            case 11:
                {
                    // The Tile array is emptied in place rather than replaced, so any other
                    // reference to the same array also sees null entries.
                    entity.slots[0] = null;
                    for (int idx = 0; idx < ((Tile[]) entity.slots[1]).length; idx++) {
                        ((Tile[]) entity.slots[1])[idx] = null;
                    }
                    entity.slots[4] = null;
                    // The pool is looked up from the current game each time. Slot 2 must be handed
                    // back before it is nulled, because nulling it first would lose the reference.
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[2], pool);
                    entity.slots[2] = null;
                    entity.slots[3] = null;
                    return;
                }
            case 12:
                // Kind 12 clears two slots before the shared common release. Kinds 15, 92, 99 and
                // 140 end in the same call.
                entity.slots[14] = null;
                entity.slots[13] = null;
                releaseCommon(entity);
                return;
            case 15:
                {
                    // The counter of the slot-18 entity is reset only when getCount(1, ...) is
                    // positive, and slot 18 is then nulled either way.
                    if (entity.slots[18] != null) {
                        if (getCount(1, (Entity) entity.slots[18]) > 0) {
                            Engine.resetCounter(0, (Entity) entity.slots[18]);
                        }
                        entity.slots[18] = null;
                    }
                    // Slot 25 is passed to unlink without a null check and is nulled only
                    // afterwards.
                    unlink(null, (Entity) entity.slots[25]);
                    entity.slots[25] = null;
                    entity.slots[27] = null;
                    entity.slots[29] = null;
                    entity.slots[28] = null;
                    entity.slots[20] = null;
                    entity.slots[12] = null;
                    // Four Entity arrays in slots 30, 15, 14 and 26 are emptied in place. Each one
                    // must be non-null, because its length is read.
                    for (int idx = 0; idx < ((Entity[]) entity.slots[30]).length; idx++) {
                        ((Entity[]) entity.slots[30])[idx] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[15]).length; idx++) {
                        ((Entity[]) entity.slots[15])[idx] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[14]).length; idx++) {
                        ((Entity[]) entity.slots[14])[idx] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[26]).length; idx++) {
                        ((Entity[]) entity.slots[26])[idx] = null;
                    }
                    entity.slots[21] = null;
                    entity.slots[22] = null;
                    entity.slots[23] = null;
                    entity.slots[13] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    // Slot 16 goes back to the pool before it is nulled, together with slot 17.
                    // releaseCommon runs last, after every kind-specific slot is clear.
                    returnToPool((Entity) entity.slots[16], pool);
                    entity.slots[17] = null;
                    entity.slots[16] = null;
                    releaseCommon(entity);
                    return;
                }
            case 16:
            // Kinds 16, 84, 143 and 154 clear slot 7 before the animated release. Kind 100 does
            // the same and also clears slot 10 after that release.
            case 84:
            case 143:
            case 154:
                entity.slots[7] = null;
                Engine.releaseAnimated(entity);
                return;
            case 21:
                {
                    // The Element array in slot 4 is emptied, slot 7 is pooled, and the owner is
                    // cleared before the entity itself is detached.
                    for (int idx = 0; idx < ((Element[]) entity.slots[4]).length; idx++) {
                        ((Element[]) entity.slots[4])[idx] = null;
                    }
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[7], pool);
                    entity.slots[7] = null;
                    entity.slots[8] = null;
                    entity.slots[9] = null;
                    entity.slots[6] = null;
                    assignOwner(null, entity);
                    detach(entity);
                    return;
                }
            case 23:
            // These three kinds release the unit and then post an event with the arguments 25 and
            // 6 to the current game.
            case 45:
            case 175:
                Engine.releaseUnit(entity);
                Engine.postEvent(25, 6, Engine.getGame());
                return;
            case 33:
                {
                    // Slot 14 is detached and slot 13 loses its owner, each only when present.
                    // Slot 6 is then pooled and cleared together with slot 7.
                    entity.slots[11] = null;
                    entity.slots[8] = null;
                    entity.slots[12] = null;
                    if (entity.slots[14] != null) {
                        detach((Entity) entity.slots[14]);
                        entity.slots[14] = null;
                    }
                    if (entity.slots[13] != null) {
                        assignOwner(null, (Entity) entity.slots[13]);
                        entity.slots[13] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[9]).length; idx++) {
                        ((Entity[]) entity.slots[9])[idx] = null;
                    }
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[6], pool);
                    entity.slots[7] = null;
                    entity.slots[6] = null;
                    return;
                }
            case 37:
            case 104:
                // Kinds 37 and 104 refresh the game's panel and the world before the default
                // release.
                refreshPanel(getPanel(Engine.getGame()));
                refreshWorld(Engine.getWorld());
                Engine.releaseDefault(entity);
                return;
            case 38:
                // A fixed four entries are walked in each of the arrays in slots 0 and 2, so both
                // arrays need at least four entries. Children in slot 0 are disposed recursively,
                // while entities in slot 2 only lose their owner.
                for (int idx = 0; idx < 4; idx++) {
                    Entity child = ((Entity[]) entity.slots[0])[idx];
                    if (child != null) {
                        dispose(child);
                        ((Entity[]) entity.slots[0])[idx] = null;
                    }
                    Entity owned = ((Entity[]) entity.slots[2])[idx];
                    if (owned != null) {
                        assignOwner(null, owned);
                        ((Entity[]) entity.slots[2])[idx] = null;
                    }
                }
                return;
            case 40:
                // The slot-14 entity is disabled, when present, before the default release.
                if (entity.slots[14] != null) {
                    Engine.setEnabled(false, (Entity) entity.slots[14]);
                }
                Engine.releaseDefault(entity);
                return;
            case 41:
                Engine.releaseUnit(entity);
                return;
            case 42:
                // Timers are stopped before the owner is cleared.
                stopTimers(entity);
                assignOwner(null, entity);
                return;
            case 54:
                releaseEffect(entity);
                return;
            case 55:
                {
                    // The slot-1 child is disposed recursively when present. Slot 3 is pooled
                    // last.
                    if (entity.slots[1] != null) {
                        dispose((Entity) entity.slots[1]);
                        entity.slots[1] = null;
                    }
                    entity.slots[2] = null;
                    entity.slots[7] = null;
                    entity.slots[4] = null;
                    entity.slots[5] = null;
                    entity.slots[6] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[3], pool);
                    entity.slots[3] = null;
                    return;
                }
            case 61:
                // Slot 3 is disposed only when present but is nulled in both cases, together with
                // slot 5.
                if (entity.slots[3] != null) {
                    dispose((Entity) entity.slots[3]);
                }
                entity.slots[3] = null;
                entity.slots[5] = null;
                return;
            case 62:
                releaseList(entity);
                return;
            case 74:
                // A queued entity is removed from the Vector in activeFrame's slot 4 and keeps its
                // own slot 4. An entity that is not queued has its slot 4 cleared instead. Both
                // paths reset variant to 0. removeElement removes only the first occurrence.
                if (Engine.isQueued(entity)) {
                    ((Vector) activeFrame.slots[4]).removeElement(entity);
                    entity.variant = 0;
                    return;
                }
                entity.slots[4] = null;
                entity.variant = 0;
                return;
            case 77:
                // Slot 6 must be non-null here, because dispose reads the kind of the entity it is
                // given.
                dispose((Entity) entity.slots[6]);
                return;
            case 91:
                // Every byte of the slot-2 array is overwritten with the constant 102.
                for (int idx = 0; idx < ((byte[]) entity.slots[2]).length; idx++) {
                    ((byte[]) entity.slots[2])[idx] = 102;
                }
                // Whether slot 7 is pooled depends on slot 8 being set, not on slot 7 itself, and
                // both are nulled together.
                if (entity.slots[8] != null) {
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[7], pool);
                    entity.slots[8] = null;
                    entity.slots[7] = null;
                }
                entity.slots[3] = null;
                return;
            case 92:
                releaseCommon(entity);
                return;
            case 96:
                {
                    // Three Entity arrays in slots 10, 13 and 9 are emptied in place, slot 11 is
                    // pooled, and slot 15 is detached when present.
                    entity.slots[7] = null;
                    for (int idx = 0; idx < ((Entity[]) entity.slots[10]).length; idx++) {
                        ((Entity[]) entity.slots[10])[idx] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[13]).length; idx++) {
                        ((Entity[]) entity.slots[13])[idx] = null;
                    }
                    for (int idx = 0; idx < ((Entity[]) entity.slots[9]).length; idx++) {
                        ((Entity[]) entity.slots[9])[idx] = null;
                    }
                    entity.slots[8] = null;
                    entity.slots[12] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[11], pool);
                    entity.slots[11] = null;
                    if (entity.slots[15] != null) {
                        detach((Entity) entity.slots[15]);
                        entity.slots[15] = null;
                    }
                    entity.slots[14] = null;
                    return;
                }
            case 99:
                // The slot-12 array is emptied in place before the common release.
                for (int idx = 0; idx < ((Entity[]) entity.slots[12]).length; idx++) {
                    ((Entity[]) entity.slots[12])[idx] = null;
                }
                releaseCommon(entity);
                return;
            case 100:
                entity.slots[7] = null;
                Engine.releaseAnimated(entity);
                entity.slots[10] = null;
                return;
            case 105:
                {
                    // The owner of slot 2 is cleared when it is present, then slot 1 is returned
                    // to the pool.
                    if (entity.slots[2] != null) {
                        assignOwner(null, (Entity) entity.slots[2]);
                        entity.slots[2] = null;
                    }
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[1], pool);
                    entity.slots[1] = null;
                    return;
                }
            case 119:
            // Kinds 119 and 155 release nothing, and they also skip the default release.
            case 155:
                return;
            case 120:
                {
                    // Slots 6, 10 and 8 are each disposed recursively without a null check, so all
                    // three must be set. Slot 7 is unbound at the end but not nulled.
                    dispose((Entity) entity.slots[6]);
                    dispose((Entity) entity.slots[10]);
                    dispose((Entity) entity.slots[8]);
                    entity.slots[17] = null;
                    entity.slots[13] = null;
                    entity.slots[14] = null;
                    entity.slots[16] = null;
                    entity.slots[15] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[11], pool);
                    entity.slots[12] = null;
                    entity.slots[11] = null;
                    entity.slots[9] = null;
                    unbind(null, (Entity) entity.slots[7]);
                    return;
                }
            case 121:
                // Slot 7 is cleared before the unit release.
                entity.slots[7] = null;
                Engine.releaseUnit(entity);
                return;
            case 122:
                Engine.releaseAnimated(entity);
                return;
            case 126:
                {
                    // The slot-1 array is emptied, then slot 2 is pooled and cleared along with
                    // slots 0 and 3.
                    for (int idx = 0; idx < ((Entity[]) entity.slots[1]).length; idx++) {
                        ((Entity[]) entity.slots[1])[idx] = null;
                    }
                    entity.slots[0] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[2], pool);
                    entity.slots[3] = null;
                    entity.slots[2] = null;
                    return;
                }
            case 132:
                dispose((Entity) entity.slots[1]);
                return;
            case 137:
                {
                    // Slots 2 and 3 are each pooled only when present. Slot 4 is cleared only on
                    // the slot-2 path.
                    for (int idx = 0; idx < ((Entity[]) entity.slots[1]).length; idx++) {
                        ((Entity[]) entity.slots[1])[idx] = null;
                    }
                    Entity pool = Engine.getPool(Engine.getGame());
                    if (entity.slots[2] != null) {
                        returnToPool((Entity) entity.slots[2], pool);
                        entity.slots[2] = null;
                        entity.slots[4] = null;
                    }
                    if (entity.slots[3] != null) {
                        returnToPool((Entity) entity.slots[3], pool);
                        entity.slots[3] = null;
                    }
                    entity.slots[0] = null;
                    return;
                }
            case 140:
                entity.slots[12] = null;
                entity.slots[15] = null;
                entity.slots[13] = null;
                releaseCommon(entity);
                return;
            case 146:
                {
                    if (entity.slots[13] != null) {
                        // Selection is cleared only when the slot-13 entity is shown and the
                        // slot-14 entity is active. Slot 13 is then detached, disposed and
                        // stripped of its owner, but the slot itself is left set.
                        if (Engine.isShown((Entity) entity.slots[13]) && isActive((Entity) entity.slots[14])) {
                            Engine.setSelected(false, entity);
                        }
                        detach((Entity) entity.slots[13]);
                        dispose((Entity) entity.slots[13]);
                        assignOwner(null, (Entity) entity.slots[13]);
                    }
                    Engine.releaseOverlay(entity);
                    if (entity.slots[10] != null) {
                        // The handles in slots 10 and 17 are first removed from this entity's
                        // children, then released and nulled, each only when present.
                        Engine.removeChild((Entity) entity.slots[10], entity);
                        releaseHandle((Entity) entity.slots[10]);
                        entity.slots[10] = null;
                    }
                    if (entity.slots[17] != null) {
                        Engine.removeChild((Entity) entity.slots[17], entity);
                        releaseHandle((Entity) entity.slots[17]);
                        entity.slots[17] = null;
                    }
                    setHighlighted(false, entity);
                    // Slots 15 and 11 are released without null checks and are not nulled.
                    releaseHandle((Entity) entity.slots[15]);
                    releaseHandle((Entity) entity.slots[11]);
                    Entity panel = getPanel(Engine.getGame());
                    refreshPanel(panel);
                    // Slot 1 of the refreshed panel holds a data entity. Its slot 0 is pooled and
                    // cleared when set, before the world refresh and the unit release.
                    Entity panelData = (Entity) panel.slots[1];
                    if (panelData.slots[0] != null) {
                        Entity pool = Engine.getPool(Engine.getGame());
                        returnToPool((Entity) panelData.slots[0], pool);
                        panelData.slots[0] = null;
                    }
                    refreshWorld(Engine.getWorld());
                    entity.slots[7] = null;
                    Engine.releaseUnit(entity);
                    return;
                }
            case 158:
                {
                    // Slot 3 loses its owner only when present but is nulled in both cases. Slot 1
                    // is then pooled.
                    if (entity.slots[3] != null) {
                        assignOwner(null, (Entity) entity.slots[3]);
                    }
                    entity.slots[3] = null;
                    entity.slots[2] = null;
                    Entity pool = Engine.getPool(Engine.getGame());
                    returnToPool((Entity) entity.slots[1], pool);
                    entity.slots[1] = null;
                    return;
                }
            case 169:
                entity.slots[10] = null;
                entity.slots[9] = null;
                Engine.releaseDefault(entity);
                return;
            default:
                // Any kind without its own case, and kind 169 after its two clears, gets only the
                // default release.
                Engine.releaseDefault(entity);
                return;
        }
    }

    /** Advances an entity by one step, according to its kind. */
    public static void update(Entity entity) {
        // The nested inequality tests act as a switch. Kind 107 reaches the budget branch at the
        // bottom, 156 the child branch, 132 the production branch and 63 the growth branch. Kind
        // 102 reaches the flag branch, and every other kind reaches the innermost default branch.
        short kind = entity.kind;
        if (kind != 107) {
            if (kind != 156) {
                if (kind != 132) {
                    if (kind != 63) {
                        if (kind != 102) {
                            // Counter 0 rises once per tick while the entity is growing or its
                            // phase, read as a byte, is 1.
                            if (Engine.isGrowing(entity) || 1 == (byte) entity.phase) {
                                setValue(0, Engine.getValue(0, entity) + 1, entity);
                            }
                            Entity cityData = getCityData(Engine.getCity(Engine.getGame()));
                            // In phase 1, the cell at the entity's x and y is marked in the grid
                            // held in slot 2 of the city data, once counter 0 reaches a random
                            // value drawn between 0 and 2.
                            if (1 == (byte) entity.phase && Engine.getValue(0, entity) >= Engine.randomBetween((short) 0, (short) 2)) {
                                Entity grid = (Entity) cityData.slots[2];
                                Engine.markCell(Engine.getX(entity), Engine.getY(entity), grid);
                            }
                            // A growing entity moves to state 3 once counter 0 reaches 45, which
                            // is 45 growing ticks from zero.
                            if (Engine.isGrowing(entity) && 45 <= Engine.getValue(0, entity)) {
                                changeState((byte) 3, entity);
                            }
                            return;
                        }
                        // Bit 65536 is set when field 0 falls below field 3. This branch never
                        // clears the bit.
                        if (Engine.getField(0, entity) < Engine.getField(3, entity)) {
                            setFlag(65536, entity);
                        }
                        return;
                    }
                    // The target in slot 1 is updated first. The group in slot 0 then gets the
                    // group update when its kind is 82 and the building update otherwise.
                    update((Entity) entity.slots[1]);
                    Entity group = (Entity) entity.slots[0];
                    if (group.kind != 82) {
                        Engine.updateBuilding(group);
                    } else {
                        Engine.updateGroup(group);
                    }
                    boolean growing = canGrow((Entity) entity.slots[1]);
                    int newResidents = 0;
                    if (growing) {
                        int residents = getResidents((Entity) entity.slots[1]);
                        // The target's resident count is capped at 500, so 480 residents leave
                        // room for 20.
                        int room = 500 - residents;
                        Entity members = (Entity) entity.slots[0];
                        int freeHousing = 0;
                        // List 0 of the member entity holds its length in slots[4][0] and its
                        // entries in slots[3][0]. Only open members add their capacity minus their
                        // residents to the free total.
                        for (int idx = 0; idx < ((short[]) members.slots[4])[0]; idx++) {
                            Entity member = ((Entity[][]) members.slots[3])[0][idx];
                            int free;
                            if (isOpen(member)) {
                                free = Engine.getCapacity(member) - getResidents(member);
                            } else {
                                free = 0;
                            }
                            freeHousing += free;
                        }
                        int available = freeHousing;
                        // The available count is the smaller of room and free housing. For
                        // example, room 20 and free housing 35 give 20.
                        if (room < freeHousing) {
                            available = room;
                        }
                        int candidates = available;
                        int chance = 100;
                        // With 20 or more residents, the acceptance chance is computed from
                        // ratings and jobs. Below 20, chance stays 100 and candidates are capped
                        // at 20 minus residents, so 12 residents with 30 available give 8
                        // candidates.
                        if (residents >= 20) {
                            Entity workplaces = (Entity) entity.slots[0];
                            int freeJobs = 0;
                            // List 2 is totalled the same way as list 0, giving the free capacity
                            // of open members.
                            for (int idx = 0; idx < ((short[]) workplaces.slots[4])[2]; idx++) {
                                Entity member = ((Entity[][]) workplaces.slots[3])[2][idx];
                                int free;
                                if (isOpen(member)) {
                                    free = Engine.getCapacity(member) - getResidents(member);
                                } else {
                                    free = 0;
                                }
                                freeJobs += free;
                            }
                            Entity target = (Entity) entity.slots[1];
                            int freeSlots = 0;
                            // Free slots are the target's first field-3 slots whose occupant is
                            // null.
                            for (int idx = 0; idx < Engine.getField(3, target); idx++) {
                                int taken;
                                if (((Slot[]) target.slots[1])[idx].occupant != null) {
                                    taken = 1;
                                } else {
                                    taken = 0;
                                }
                                if (taken == 0) {
                                    freeSlots++;
                                }
                            }
                            // The surplus of free jobs over free slots, as a percentage of
                            // residents, becomes a bonus capped at 10 that can be negative.
                            // Residents are at least 20 here, so the division is safe. For
                            // example, 30 jobs, 6 slots and 80 residents give 30, so the bonus is
                            // 10. Six jobs, 10 slots and 40 residents give -10.
                            int jobRatio = (freeJobs - freeSlots) * 100 / residents;
                            int jobBonus = 10;
                            if (jobRatio < 10) {
                                jobBonus = jobRatio;
                            }
                            // The penalty is 100 minus the target's share for category 3, so a
                            // share of 80 costs 20 points.
                            int penalty = 100 - getShare((byte) 3, (Entity) entity.slots[1]);
                            // Worked example: if all five ratings are 250, their doubled sum 2500
                            // divided by 500 adds 5. With bonus 10 and penalty 20, chance is 20 +
                            // 5 + 10 - 20 = 15. Integer division drops any remainder below 500.
                            Entity ratings = getRatings(entity);
                            // chance grows with the five ratings and free jobs, shrinks with the penalty
                            chance = 20 + (0 + (Engine.getRating((byte) 0, ratings) * 2 + Engine.getRating((byte) 1, ratings) * 2 + Engine.getRating((byte) 2, ratings) * 2
                                    + Engine.getRating((byte) 4, ratings) * 2 + Engine.getRating((byte) 3, ratings) * 2)) / 500 + jobBonus - penalty;
                        } else {
                            int limit;
                            if (available < (limit = 20 - residents)) {
                                limit = available;
                            }
                            candidates = limit;
                        }
                        int accepted = 0;
                        // Each candidate is accepted independently when a draw between 1 and 100
                        // does not exceed the chance. A chance of 0 or less accepts none, without
                        // drawing.
                        for (int idx = 0; idx < candidates; idx++) {
                            if (chance > 0 && Engine.randomBetween((short) 1, (short) 100) <= chance) {
                                accepted++;
                            }
                        }
                        newResidents = accepted;
                    }
                    if (newResidents > 0) {
                        Entity target = (Entity) entity.slots[1];
                        // Residents are spawned into the target, canGrow is called again with its
                        // result ignored, and slots are then filled.
                        spawnResidents(newResidents, target);
                        canGrow(target);
                        int idx = 0;
                        // fill slots in order until one cannot be filled
                        for (boolean more = true; idx < Engine.getField(3, target) && more; more = Engine.fillSlot(((Slot[]) target.slots[1])[idx]), idx++) {}
                    }
                    Entity members = (Entity) entity.slots[0];
                    // All three member lists are updated, including list 1, which the growth count
                    // above does not read.
                    for (int list = 0; list < 3; list++) {
                        int idx = 0;
                        while (idx < ((short[]) members.slots[4])[list]) {
                            Entity member = ((Entity[][]) members.slots[3])[list][idx];
                            update(member);
                            if (3 == (byte) member.phase) {
                                // the member leaves the list, so the same index is checked again
                                removeMember(member, members);
                                // The entity's position is read after it is removed from its list.
                                // Markers form a chain linked through slot 0. The next link is
                                // fetched before a marker is removed, so the walk continues past
                                // each removal.
                                Entity markers = (Entity) getMapData(Engine.getCity(Engine.getGame())).slots[6];
                                int x = Engine.getX(member);
                                int y = Engine.getY(member);
                                Entity marker = (Entity) markers.slots[0];
                                while (marker != null) {
                                    if (Engine.contains(x, y, marker)) {
                                        Entity removed = marker;
                                        marker = (Entity) marker.slots[0];
                                        Engine.removeMarker(removed);
                                        continue;
                                    }
                                    marker = (Entity) marker.slots[0];
                                }
                                continue;
                            }
                            idx++;
                        }
                    }
                    return;
                }
                // Field 1 counts ticks. beginCycle and endCycle bracket the updates of slots 3 and
                // 2 and the output added for the source.
                setField(1, Engine.getField(1, entity) + 1, entity);
                Engine.beginCycle((Entity) entity.slots[2]);
                update((Entity) entity.slots[3]);
                update((Entity) entity.slots[2]);
                Entity source = (Entity) ((Entity) entity.slots[2]).slots[1];
                int output;
                // The source is slot 1 of the slot-2 entity, and a kind-82 source reports its
                // output through the group method.
                if (source.kind != 82) {
                    output = getOutput(source);
                } else {
                    output = getGroupOutput(source);
                }
                Engine.addOutput(output, entity);
                Engine.endCycle((Entity) entity.slots[2]);
                // Level 1 unlocks exactly at tick 5 and level 2 exactly at tick 10. At 15 the
                // cycle completes and fields 1 and 3 reset to 0, so the count runs from 1 to 15
                // and then repeats.
                if (Engine.getField(1, entity) == 5) {
                    Engine.unlockLevel((byte) 1, entity);
                }
                if (Engine.getField(1, entity) == 10) {
                    Engine.unlockLevel((byte) 2, entity);
                }
                if (Engine.getField(1, entity) >= 15) {
                    if (entity.kind != 48) {
                        Engine.completeCycle(entity);
                    } else {
                        completeSpecialCycle(entity);
                    }
                    setField(1, 0, entity);
                    setField(3, 0, entity);
                }
                return;
            }
            // The slot-2 child is updated each tick and dropped once its field 0 reaches its field
            // 1.
            if (entity.slots[2] != null) {
                update((Entity) entity.slots[2]);
                Entity child = (Entity) entity.slots[2];
                if (Engine.getField(0, child) >= Engine.getField(1, child)) {
                    entity.slots[2] = null;
                }
            }
            return;
        }
        Entity cityData = getCityData(Engine.getCity(Engine.getGame()));
        Entity budget = Engine.getBudget(cityData);
        // Field 0 counts ticks toward field 1. While a variant other than 6 has a non-zero field
        // 2, that amount is added to the rating on every tick, the last one included.
        setField(0, Engine.getField(0, entity) + 1, entity);
        if (6 != (byte) entity.variant && Engine.getField(2, entity) != 0) {
            Entity ratings = getRatings(cityData);
            adjustRating((byte) entity.variant, Engine.getField(2, entity), ratings);
        }
        // Before the end, field 5 moves from field 4 into the budget each tick. At the end,
        // whatever remains in field 4 is added and field 3 is taken from the rating. For example,
        // with field 1 = 3, field 4 = 30 and field 5 = 10, ticks 1 and 2 add 10 each and tick 3
        // adds the remaining 10.
        if (Engine.getField(0, entity) >= Engine.getField(1, entity)) {
            Engine.addFunds(Engine.getField(4, entity), budget);
            if (6 != (byte) entity.variant && Engine.getField(3, entity) != 0) {
                Entity ratings = getRatings(cityData);
                adjustRating((byte) entity.variant, -Engine.getField(3, entity), ratings);
                return;
            }
        } else {
            setField(4, Engine.getField(4, entity) - Engine.getField(5, entity), entity);
            Engine.addFunds(Engine.getField(5, entity), budget);
        }
    }
}
