/**
 * Rebuilds the cached child references of a GameElement according to its kind field, using one
 * large switch in dispatch. Most cases copy entries from a source element held in one of the
 * element's own slots (3, 4, 7, 8, 10 or 12), using fixed indices, into other slots or into arrays
 * that must already exist there. Some kinds only forward to a child element held in a slot, and
 * case 120 relinks three children first. Kind 91 instead copies a 71 x 96 byte grid with some
 * values collapsed and builds a parallel mark array. The source slots must be filled before
 * dispatch runs.
 */
public final class CellCodec
{
    public static GameElement primaryElement;
    public static GameElement secondaryElement;
    public static boolean enabled = true;
    public static simcitysocieties mainApplet;
    public static simcitysocieties secondaryApplet;
    public static short[] shortTable;
    public static boolean active;

    // Re-links an element's cached child references, chosen by the element's kind.
    public static void dispatch(GameElement element)
    {
        // Kind is read once; any kind without its own case, such as 0, reaches the default branch
        // and gets prepareSubtree.
        int kind = element.kind;
        switch(kind)
        {
            // Kind 5 runs initTables, then replaces slots[8]: a previous element goes to
            // removeFromList and is cleared before a new GameElement is built from slots[7] with
            // 168.
            case 5:
                initTables(element);
                if(((GameElement) element.slots[8]) != null)
                {
                    removeFromList((GameElement) element.slots[8]);
                    element.slots[8] = null;
                }
                element.slots[8] = new GameElement(((GameElement) element.slots[7]), 168);
                break;
            case 11:
                // Indices 0..14 of slots[3] fill the Table array in slots[1], which must already
                // hold at least 15 entries, and index 15 goes to slots[0].
                for(int index = 0; index < 15; index++)
                {
                    ((Table[]) element.slots[1])[index] = (Table) takeSlot(index, (GameElement) element.slots[3]);
                }
                element.slots[0] = (Table) takeSlot(15, (GameElement) element.slots[3]);
                break;
            case 12:
                NodeOps.resetFlags(element);
                // The first index is read with getIntAt6(2, element); a value of 3, for example,
                // fetches index 3 of slots[10].
                element.slots[13] = (GameElement) takeSlot(getIntAt6(2, element), (GameElement) element.slots[10]);
                element.slots[14] = (GameElement) takeSlot(1, (GameElement) element.slots[10]);
                element.slots[11] = (GameElement) takeSlot(0, (GameElement) element.slots[10]);
                ((GameElement) element.slots[12]).slots[7] = (GameElement) element.slots[11];
                break;
            case 15:
                NodeOps.resetFlags(element);
                // Kind 15 reads indices 0..25 of slots[10], all except 3, spread over single slots
                // and three arrays.
                element.slots[27] = (GameElement) takeSlot(0, (GameElement) element.slots[10]);
                element.slots[18] = (GameElement) takeSlot(2, (GameElement) element.slots[10]);
                element.slots[29] = (GameElement) takeSlot(1, (GameElement) element.slots[10]);
                element.slots[28] = (GameElement) takeSlot(4, (GameElement) element.slots[10]);
                element.slots[20] = (GameElement) takeSlot(10, (GameElement) element.slots[10]);
                element.slots[13] = (GameElement) takeSlot(21, (GameElement) element.slots[10]);
                // Source indices 5..9 fill the five-entry array in slots[26]; index 2 reads source
                // index 7.
                for(int index = 0; index < 5; index++)
                {
                    ((GameElement[]) element.slots[26])[index] = (GameElement) takeSlot(5 + index, (GameElement) element.slots[10]);
                }
                element.slots[12] = (GameElement) takeSlot(11, (GameElement) element.slots[10]);
                // One loop fills three three-entry arrays from consecutive ranges 12..14, 15..17
                // and 18..20; at index 1 it reads 13, 16 and 19.
                for(int index = 0; index < 3; index++)
                {
                    ((GameElement[]) element.slots[30])[index] = (GameElement) takeSlot(12 + index, (GameElement) element.slots[10]);
                    ((GameElement[]) element.slots[15])[index] = (GameElement) takeSlot(15 + index, (GameElement) element.slots[10]);
                    ((GameElement[]) element.slots[14])[index] = (GameElement) takeSlot(18 + index, (GameElement) element.slots[10]);
                }
                element.slots[11] = (GameElement) takeSlot(22, (GameElement) element.slots[10]);
                element.slots[21] = (GameElement) takeSlot(25, (GameElement) element.slots[10]);
                element.slots[22] = (GameElement) takeSlot(24, (GameElement) element.slots[10]);
                element.slots[23] = (GameElement) takeSlot(23, (GameElement) element.slots[10]);
                ((GameElement) element.slots[19]).slots[7] = (GameElement) element.slots[27];
                break;
            case 16:
            // Kinds 16, 143 and 154 share rebuildFrame alone.
            case 143:
            case 154:
                rebuildFrame(element);
                break;
            case 21:
                // Indices 0 and 1 of slots[8] fill the two-entry Cell2 array in slots[4].
                for(int index = 0; index < 2; index++)
                {
                    ((Cell2[]) element.slots[4])[index] = (Cell2) takeSlot(0 + index, (GameElement) element.slots[8]);
                }
                break;
            case 23:
            // These four kinds only call finishConnection, as kinds 54 and 122 do further down.
            case 41:
            case 45:
            case 121:
                NodeOps.finishConnection(element);
                break;
            case 33:
                element.slots[11] = (GameElement) takeSlot(2, (GameElement) element.slots[7]);
                element.slots[8] = (GameElement) takeSlot(3, (GameElement) element.slots[7]);
                // Source indices 5..16 fill the twelve-entry array in slots[9].
                for(int index = 0; index < 12; index++)
                {
                    ((GameElement[]) element.slots[9])[index] = (GameElement) takeSlot(5 + index, (GameElement) element.slots[7]);
                }
                element.slots[10] = (GameElement) takeSlot(1, (GameElement) element.slots[7]);
                element.slots[13] = (GameElement) takeSlot(0, (GameElement) element.slots[7]);
                // propagateMark needs slots[13], which is fetched on the line above, so it must
                // come after that line.
                propagateMark(element, (GameElement) element.slots[13]);
                element.slots[12] = (GameElement) takeSlot(4, (GameElement) element.slots[7]);
                // Same replace pattern as kind 5, but the new element is built from slots[13].
                if(((GameElement) element.slots[14]) != null)
                {
                    removeFromList((GameElement) element.slots[14]);
                    element.slots[14] = null;
                }
                element.slots[14] = new GameElement(((GameElement) element.slots[13]), 168);
                break;
            case 37:
                // Kinds 37 and 75 differ only in the source indices: 4 and 5 here, 2 and 3 for
                // kind 75.
                prepareSubtree(element);
                ((GameElement) element.slots[10]).slots[7] = (GameElement) takeSlot(4, (GameElement) element.slots[4]);
                // Links the element at index 5 to slots[10] after that element's slot 7 has been
                // set.
                NodeOps.linkChild((GameElement) takeSlot(5, (GameElement) element.slots[4]), (GameElement) element.slots[10]);
                break;
            case 40:
                // Kind 40 adds slots[14] from index 21 after attachSubtrees; kind 89 only runs
                // attachSubtrees.
                attachSubtrees(element);
                element.slots[14] = (GameElement) takeSlot(21, (GameElement) element.slots[4]);
                break;
            case 54:
            case 122:
                NodeOps.finishConnection(element);
                break;
            case 55:
                // The source is two hops away, slots[1] of the element in slots[3], so both must
                // be non-null.
                element.slots[2] = (Cell) takeSlot(9, (GameElement) ((GameElement) element.slots[3]).slots[1]);
                break;
            case 61:
                // Kinds 61, 77, 132 and 167 only forward to a child held in a slot, so the child's
                // own kind picks the branch.
                dispatch((GameElement) element.slots[3]);
                break;
            case 62:
                // Unlike kind 5, kind 62 runs initTables without replacing slots[8].
                initTables(element);
                break;
            case 75:
                prepareSubtree(element);
                ((GameElement) element.slots[10]).slots[7] = (GameElement) takeSlot(2, (GameElement) element.slots[4]);
                NodeOps.linkChild((GameElement) takeSlot(3, (GameElement) element.slots[4]), (GameElement) element.slots[10]);
                break;
            case 77:
                dispatch((GameElement) element.slots[6]);
                break;
            case 84:
                // After rebuildFrame, kind 84 does what kind 75 does, but targets slots[9] instead
                // of slots[10].
                rebuildFrame(element);
                ((GameElement) element.slots[9]).slots[7] = (GameElement) takeSlot(2, (GameElement) element.slots[4]);
                NodeOps.linkChild((GameElement) takeSlot(3, (GameElement) element.slots[4]), (GameElement) element.slots[9]);
                break;
            case 89:
                attachSubtrees(element);
                break;
            case 91:
                {
                    // 71 rows of 96 cells: values 31..42 and 95..100 collapse to 28,
                    // and a cell is marked unless its value is 0..27 or 30
                    byte[] cellBytes = (byte[]) takeSlot(0, (GameElement) element.slots[8]);
                    // The grid is row-major with 71 x 96 = 6816 cells; row 2, column 5 is cell
                    // 197. The source bytes, slots[2] and slots[1] all need at least 6816 entries.
                    for(int row = 0; row < 71; row++)
                    {
                        int rowStart = row * 96;
                        for(int column = 0; column < 96; column++)
                        {
                            int cellIndex = rowStart + column;
                            byte value = cellBytes[cellIndex];
                            // Java bytes are signed, so negative values match none of these ranges
                            // and are stored unchanged. For example, 96 and 40 become 28, while 43
                            // stays 43.
                            if(95 <= value && value <= 97)
                            {
                                value = 28;
                            } else
                                if(31 <= value && value <= 42)
                                {
                                    value = 28;
                                } else
                                    if(98 <= value && value <= 100)
                                    {
                                        value = 28;
                                    }
                            ((byte[]) element.slots[2])[cellIndex] = value;
                            // Worked cases: 10 and 30 stay unmarked, while 28, 29, 43 and -1 are
                            // marked. So every collapsed cell ends up marked, because 28 is
                            // outside both ranges.
                            boolean marked = false;
                            if(value >= 0 && value <= 27)
                            {
                            } else
                                if(30 <= value && value <= 30)
                                {
                                } else
                                {
                                    marked = true;
                                }
                            (((boolean[]) element.slots[1]))[cellIndex] = marked;
                        }
                    }
                    // After the copy, slots[8] and slots[7] are cleared, so the grid source is
                    // gone for any later dispatch of this element.
                    GameElement node = NodeOps.makeNode(NodeOps.getCurrentNode());
                    releaseChildFrame((GameElement) element.slots[7], node);
                    element.slots[8] = null;
                    element.slots[7] = null;
                }
                break;
            case 92:
                NodeOps.resetFlags(element);
                break;
            case 96:
                // Only slots[7] is reallocated, sized by getIntAt6(1, element). The arrays in
                // slots[10], [13] and [9] must already exist.
                element.slots[7] = new GameElement[getIntAt6(1, element)];
                GameElement listSource = (GameElement) ((GameElement) element.slots[11]).slots[1];
                for(int index = 0; index < getIntAt6(1, element); index++)
                {
                    ((GameElement[]) element.slots[7])[index] = (GameElement) takeSlot(12 + index, listSource);
                }
                // Counts of up to 8, 6 and 4 keep the reads within 12..19, 20..25 and 26..29,
                // clear of the fixed indices 30..35. A larger count reaches into the next range.
                for(int index = 0; index < getIntAt6(2, element); index++)
                {
                    ((GameElement[]) element.slots[10])[index] = (GameElement) takeSlot(20 + index, listSource);
                }
                for(int index = 0; index < getIntAt6(4, element); index++)
                {
                    ((GameElement[]) element.slots[13])[index] = (GameElement) takeSlot(26 + index, listSource);
                }
                element.slots[12] = (GameElement) takeSlot(34, listSource);
                for(int index = 0; index < 3; index++)
                {
                    ((GameElement[]) element.slots[9])[index] = (GameElement) takeSlot(30 + index, listSource);
                }
                element.slots[8] = (GameElement) takeSlot(35, listSource);
                element.slots[14] = (GameElement) takeSlot(33, (GameElement) ((GameElement) element.slots[11]).slots[1]);
                // Same replace pattern, built from slots[14], so the fetch on the line above must
                // come first.
                if(((GameElement) element.slots[15]) != null)
                {
                    removeFromList((GameElement) element.slots[15]);
                    element.slots[15] = null;
                }
                element.slots[15] = new GameElement(((GameElement) element.slots[14]), 168);
                break;
            case 99:
                NodeOps.resetFlags(element);
                // Index 3 goes to slots[11] and indices 4..10 fill the seven-entry array in
                // slots[12].
                element.slots[11] = (GameElement) takeSlot(3, (GameElement) element.slots[10]);
                for(int index = 0; index < 7; index++)
                {
                    ((GameElement[]) element.slots[12])[index] = (GameElement) takeSlot(4 + index, (GameElement) element.slots[10]);
                }
                break;
            case 100:
                rebuildFrame(element);
                // slots[4] is read after rebuildFrame, so it sees whatever that call left there.
                GameElement frameSource = ((GameElement) element.slots[4]);
                element.slots[10] = (GameElement) takeSlot(1, frameSource);
                ((GameElement) element.slots[11]).slots[7] = (GameElement) takeSlot(2, frameSource);
                break;
            case 105:
                {
                    // The flag is true only when the owner of the current node has kind 5.
                    NodeOps.setPowerFlag(NodeOps.kindOf(NodeOps.getOwner(NodeOps.getCurrentNode())) == 5, element);
                }
                break;
            case 119:
            // Kinds 119 and 155 do nothing; falling to default instead would call prepareSubtree.
            case 155:
                break;
            case 120:
                // The three children are relinked in the order 6, 10, 8 before this element copies
                // indices 1, 2, 37 and 38 of slots[12].
                dispatch((GameElement) element.slots[6]);
                dispatch((GameElement) element.slots[10]);
                dispatch((GameElement) element.slots[8]);
                element.slots[17] = (GameElement) takeSlot(1, (GameElement) element.slots[12]);
                element.slots[13] = (GameElement) takeSlot(2, (GameElement) element.slots[12]);
                element.slots[16] = (GameElement) takeSlot(37, (GameElement) element.slots[12]);
                element.slots[15] = (GameElement) takeSlot(38, (GameElement) element.slots[12]);
                break;
            case 126:
                // Seven entries come from slots[3] plus index 7 for slots[0]; kind 137 below does
                // the same with 15 entries from slots[4].
                for(int index = 0; index < 7; index++)
                {
                    ((GameElement[]) element.slots[1])[index] = (GameElement) takeSlot(0 + index, (GameElement) element.slots[3]);
                }
                element.slots[0] = (GameElement) takeSlot(7, (GameElement) element.slots[3]);
                break;
            case 132:
                dispatch((GameElement) element.slots[1]);
                break;
            case 137:
                for(int index = 0; index < 15; index++)
                {
                    ((GameElement[]) element.slots[1])[index] = (GameElement) takeSlot(index, (GameElement) element.slots[4]);
                }
                element.slots[0] = (GameElement) takeSlot(15, (GameElement) element.slots[4]);
                break;
            case 139:
                prepareSubtree(element);
                ((GameElement) element.slots[11]).slots[7] = (GameElement) takeSlot(2, (GameElement) element.slots[4]);
                ((GameElement) element.slots[10]).slots[2] = (GameElement) takeSlot(14, (GameElement) element.slots[4]);
                element.slots[12] = (GameElement) takeSlot(3, (GameElement) element.slots[4]);
                break;
            case 140:
                NodeOps.resetFlags(element);
                // Indices 39..42 of slots[10] are used, and slots[12] is then copied into slot 7
                // of slots[14].
                element.slots[11] = (GameElement) takeSlot(39, (GameElement) element.slots[10]);
                element.slots[12] = (GameElement) takeSlot(40, (GameElement) element.slots[10]);
                element.slots[15] = (GameElement) takeSlot(42, (GameElement) element.slots[10]);
                element.slots[13] = (GameElement) takeSlot(41, (GameElement) element.slots[10]);
                ((GameElement) element.slots[14]).slots[7] = (GameElement) element.slots[12];
                break;
            case 146:
                {
                    NodeOps.finishConnection(element);
                    // The Cell2 from index 11 becomes part of the new slot-9 element of slots[13].
                    // That element is then dispatched, so its own relinking sees the new value;
                    // releaseLast on slots[11] runs last.
                    Cell2 cell = (Cell2) takeSlot(11, (GameElement) element.slots[4]);
                    GameElement target = ((GameElement) element.slots[13]);
                    target.slots[9] = new GameElement(NodeOps.parentOf(getNext(NodeOps.firstChild(NodeOps.getCurrentNode()))), (GameElement) target.slots[7], cell);
                    dispatch((GameElement) element.slots[13]);
                    NodeOps.releaseLast((GameElement) element.slots[11]);
                }
                break;
            case 151:
                // Kind 151 has the same effect as 16, 143 and 154, but is listed on its own.
                rebuildFrame(element);
                break;
            case 152:
                prepareSubtree(element);
                ((GameElement) element.slots[12]).slots[7] = (GameElement) takeSlot(2, (GameElement) element.slots[4]);
                ((GameElement) element.slots[10]).slots[2] = (GameElement) takeSlot(3, (GameElement) element.slots[4]);
                // slots[11] is the frame at slot 0 of the element found at index 1.
                element.slots[11] = getFrameAtSlot(0, (GameElement) takeSlot(1, (GameElement) element.slots[4]));
                break;
            case 158:
                element.slots[3] = (GameElement) takeSlot(0, (GameElement) ((GameElement) element.slots[1]).slots[1]);
                break;
            case 167:
                dispatch((GameElement) element.slots[2]);
                break;
            case 169:
                {
                    prepareSubtree(element);
                    element.slots[10] = (GameElement) takeSlot(1, (GameElement) element.slots[4]);
                    element.slots[9] = (GameElement) takeSlot(2, (GameElement) element.slots[4]);
                    GameElement template = (GameElement) takeSlot(4, (GameElement) element.slots[4]);
                    for(int index = 0; index < 6; index++)
                    {
                        // Row i pairs source indices 5+2i and 6+2i: row 0 uses 5 and 6, row 5 uses
                        // 15 and 16. Each row is built from the template at index 4, gets " - "
                        // before the even entry, and is added to slots[13][i]; the odd entry goes
                        // to slots[12][i].
                        int slotIndex = (5 + index * 2);
                        GameElement row = new GameElement(template, 110);
                        NodeOps.appendNode(NodeOps.makeText(" - "), row);
                        NodeOps.appendNode((GameElement) takeSlot(slotIndex, (GameElement) element.slots[4]), row);
                        NodeOps.addChildTo(row, ((GameElement[]) element.slots[13])[index]);
                        ((GameElement[]) element.slots[12])[index] = (GameElement) takeSlot(slotIndex + 1, (GameElement) element.slots[4]);
                    }
                    ((GameElement) element.slots[11]).slots[7] = (GameElement) takeSlot(3, (GameElement) element.slots[4]);
                    // Layout runs only after all six rows and slot 7 of slots[11] are set; the
                    // count 6 matches the loop.
                    NodeOps.layoutChildren((GameElement[]) element.slots[13], 6, (GameElement) element.slots[10], 0, (GameElement) element.slots[11]);
                }
                break;
            case 175:
                {
                    NodeOps.finishConnection(element);
                    GameElement stateElement = (GameElement) takeSlot(1, (GameElement) element.slots[4]);
                    // Source index 3 is used when the current node's owner has kind 5, otherwise
                    // index 2. applyState then takes the first int of the state element's slot 4.
                    stateElement.slots[5] = NodeOps.kindOf(NodeOps.getOwner(NodeOps.getCurrentNode())) == 5 ? (Cell2) takeSlot(3, (GameElement) element.slots[4]) : (Cell2) takeSlot(2, (GameElement) element.slots[4]);
                    NodeOps.applyState(((int[]) stateElement.slots[4])[0], stateElement);
                }
                break;
            default:
                // Every kind not listed above only gets prepareSubtree.
                prepareSubtree(element);
                break;
        }
    }
}
