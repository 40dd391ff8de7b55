/*
 * Builds game objects whose state lives in a generic Object array (slots) plus a few short fields.
 * Each constructor maps a kind number to a CellCodec.setup call and then fills particular slots or
 * hands off to NodeOps and CellCodec helpers. Many kinds build small object graphs: they create
 * child elements through the other constructors, store back references in those children and
 * register them with CellCodec.addChild, so one construction can recursively build a whole tree.
 * Which overload Java picks depends on the static argument types, and several overloads map the
 * same kind number to different setups. When type is 110, equals delegates to CellCodec; otherwise
 * it uses identity. The element also serves as a media PlayerListener that finishes the element
 * whose player reported a stop.
 */
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Generic game element: the type id chosen in the constructor decides how the slots are filled.
final public class GameElement implements PlayerListener {
    /**
     * Mixed-type storage: each kind puts different objects (arrays, child elements, Vectors,
     * Channels, Strings) at different indices, and readers cast them back. Reading an index with
     * the wrong type throws ClassCastException. In every case shown, each index a constructor
     * writes directly stays below the second argument it passed to CellCodec.setup, so keep that
     * relation when adding a write.
     */
    public Object[] slots;
    /**
     * Set by several kinds: 255 for kind 30, 0 for kind 40, the flag for the boolean default kind,
     * the inverted flag for kind 56 and 3 for kind 36.
     */
    public short bitField;
    /**
     * Per-kind short state; for example, kind 55 copies its second flag here as 1 or 0, and kind
     * 107 stores 6.
     */
    public short cmd;
    /**
     * Per-kind short state; for example, kind 55 copies its first flag here as 1 or 0, and kind
     * 107 stores the byte it was given.
     */
    public short level;
    /**
     * Per-kind short state; kind 83 ends with 5, kind 72 stores the caller's byte, and kind 56 may
     * store a validity result of 0 or 1.
     */
    public short mode;
    /**
     * Read by equals: the value 110 switches it from identity comparison to the CellCodec
     * comparison.
     */
    public short type;


    /**
     * When this element's type is 110, the other object must be a GameElement whose type passes
     * CellCodec.sameType against 110, and the result comes from CellCodec.isEquals with the other
     * element first. Non-GameElements and other types yield false. For any other type this falls
     * back to Object.equals, which is reference identity.
     */
    final public boolean equals(Object object) {
        return this.type == 110 ? (object instanceof GameElement ? CellCodec.sameType(((GameElement)object).type, (short)110) ? CellCodec.isEquals((GameElement)object, this) : false : false) : super.equals(object);
    }

    /**
     * Ignores kind and always sets up as 136 before passing the two ints to NodeOps.setAttack.
     * Kind 91 calls it with (-1, -1, 136).
     */
    private GameElement(int first, int second, int kind) {
        CellCodec.setup((short)136, 2, 0, -1, 0, -1, 0, -1, this);
        NodeOps.setAttack(first, second, this);
    }

    /**
     * Chooses a setup from a single kind number. Several kinds share one branch and one setup id
     * that can differ from the kind passed in: 0, 2 and 14 all set up as 2, and 7, 32, 42, 86, 144
     * and 153 all set up as 153. Any kind not listed falls to the default branch, which sets up as
     * 175 with a frame value of 3000.
     */
    public GameElement(int kind) {
        switch (kind) {
            case 0: 
            case 2: 
            case 14: {
                CellCodec.setup((short)2, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 1: {
                CellCodec.setup((short)1, 2, 0, -1, 1, 0, 0, -1, this);
                // Kinds 1, 4, 18, 20, 148 and 172 clear slots[1] right after setup, and the code
                // that follows writes only short fields or ints.
                this.slots[1] = null;
                return;
            }
            case 3: {
                CellCodec.setup((short)3, 2, 0, -1, 7, 0, 0, -1, this);
                // Kind 3 and kind 58 build identically: a list, then mode 0.
                CellCodec.prepareList(this);
                this.mode = 0;
                return;
            }
            case 4: {
                CellCodec.setup((short)4, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.level = 7;
                return;
            }
            case 5: 
            case 55: 
            case 62: 
            case 119: 
            case 155: 
            case 158: {
                CellCodec.setup((short)155, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 6: {
                CellCodec.setup((short)6, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 7: 
            case 32: 
            case 42: 
            case 86: 
            case 144: 
            case 153: {
                // Each kind in this group ends up set up as 153 with a reset node, so these kinds
                // cannot be told apart afterwards by their setup id.
                CellCodec.setup((short)153, 4, 3, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                return;
            }
            case 8: {
                CellCodec.setup((short)8, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 11: {
                CellCodec.setup((short)11, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                // A fresh 15-entry Item array, with every entry null.
                this.slots[1] = new Item[15];
                return;
            }
            case 12: 
            case 87: 
            case 92: 
            case 99: 
            case 166: {
                CellCodec.setup((short)166, 6, 5, 0, 0, -1, 0, -1, this);
                CellCodec.resetCounters(this);
                return;
            }
            case 13: {
                CellCodec.setup((short)13, 10, 1, 9, 6, 0, 0, -1, this);
                NodeOps.initNode(this);
                return;
            }
            case 15: {
                // Setup is given 31 here, which covers the highest slot this branch writes, index
                // 30.
                CellCodec.setup((short)15, 31, 5, 0, 3, 6, 0, -1, this);
                NodeOps.build(22, this);
                this.slots[30] = null;
                this.slots[15] = null;
                this.slots[14] = null;
                this.slots[26] = null;
                this.slots[24] = null;
                // Slots 30, 15 and 14 get three-entry child arrays and slot 26 a five-entry one;
                // all entries start null.
                this.slots[30] = new GameElement[3];
                this.slots[15] = new GameElement[3];
                this.slots[14] = new GameElement[3];
                this.slots[26] = new GameElement[5];
                // This resolves to the (boolean, boolean, int) constructor, giving a kind-55
                // element with level 1 and cmd 0. It is stored in slots[19] and also registered as
                // a child.
                this.slots[19] = new GameElement(true, false, 55);
                CellCodec.addChild((GameElement)this.slots[19], this);
                // This resolves to the int constructor's kind-111 branch, which runs NodeOps.init
                // with true.
                this.slots[25] = new GameElement(111);
                return;
            }
            case 16: {
                CellCodec.setup((short)16, 8, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareTimers(this);
                return;
            }
            case 18: {
                CellCodec.setup((short)18, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.level = 7;
                return;
            }
            case 19: {
                CellCodec.setup((short)19, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 20: {
                CellCodec.setup((short)20, 2, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = null;
                this.cmd = 1;
                CellCodec.setInt(1, 0, this);
                return;
            }
            case 21: 
            case 61: 
            case 79: 
            case 95: {
                CellCodec.setup((short)95, 3, 1, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                return;
            }
            case 22: {
                // Ten slots are requested, and this branch fills indices 1 and 3 to 9 with a small
                // graph of related elements.
                CellCodec.setup((short)22, 10, 0, -1, 3, 0, 0, -1, this);
                this.slots[9] = null;
                this.level = 0;
                this.cmd = 1;
                // Ints 1 and 2 both start at -1.
                CellCodec.setInt(1, -1, this);
                CellCodec.setInt(2, -1, this);
                this.slots[1] = new GameElement(137);
                // slots[6] has to be assigned before the next lines, because slots[5] and slots[3]
                // are built from it. Kind 21 keeps its argument in its own slots[5], and kind 61
                // keeps it in slots[4].
                this.slots[6] = new GameElement(3);
                GameElement element3 = new GameElement((GameElement)this.slots[6], 21);
                this.slots[5] = element3;
                GameElement element4 = new GameElement((GameElement)this.slots[6], 61);
                this.slots[3] = element4;
                // Kind-168 wrappers keep the referenced element in their slots[0] and set cmd to
                // 1. Slots 7 and 8 wrap slots 5 and 3 in that order.
                GameElement element5 = new GameElement((GameElement)this.slots[5], 168);
                this.slots[7] = element5;
                GameElement element6 = new GameElement((GameElement)this.slots[3], 168);
                this.slots[8] = element6;
                this.slots[9] = new int[3];
                this.slots[4] = new GameElement(130);
                ((GameElement)this.slots[4]).slots[5] = this;
                return;
            }
            case 23: 
            case 45: {
                // Kinds 23 and 45 both become 23 with a prepared menu and mode 1, while kind 41
                // prepares the same menu without setting mode.
                CellCodec.setup((short)23, 7, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareMenu(this);
                this.mode = 1;
                return;
            }
            case 24: {
                CellCodec.setup((short)24, 3, 0, -1, 0, -1, 0, -1, this);
                CellCodec.prepareText(this);
                return;
            }
            case 25: {
                CellCodec.setup((short)25, 10, 9, 0, 4, 5, 0, -1, this);
                CellCodec.prepareView(this);
                // Values 2 and 3 start at -1 and shorts 8 and 5 at 1 and 0; the same setValue pair
                // is not applied to kind 164, which shares prepareView.
                CellCodec.setValue(2, -1, this);
                CellCodec.setValue(3, -1, this);
                NodeOps.setShort(8, (short)1, this);
                NodeOps.setShort(5, (short)0, this);
                return;
            }
            case 26: {
                CellCodec.setup((short)26, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 28: {
                CellCodec.setup((short)28, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 29: {
                CellCodec.setup((short)29, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 30: {
                CellCodec.setup((short)30, 1, 0, -1, 0, -1, 0, -1, this);
                // Kind 30 starts with all eight low bits of bitField set.
                this.bitField = 255;
                return;
            }
            case 31: {
                CellCodec.setup((short)31, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 33: {
                CellCodec.setup((short)33, 15, 5, 0, 0, -1, 0, -1, this);
                CellCodec.resetCounters(this);
                this.slots[9] = null;
                // A 12-entry child array replaces whatever setup left at slots[9].
                this.slots[9] = new GameElement[12];
                return;
            }
            case 34: {
                CellCodec.setup((short)34, 3, 0, -1, 1, 0, 0, -1, this);
                return;
            }
            case 35: 
            case 36: 
            case 56: 
            case 72: 
            case 83: 
            case 93: 
            case 97: 
            case 118: {
                CellCodec.setup((short)35, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 37: 
            case 104: {
                CellCodec.setup((short)104, 10, 1, 9, 6, 0, 0, -1, this);
                // Kinds 37 and 104 both set up as 104 here. The (boolean, int) constructor's kind
                // 37 instead sets up as 37 and adds children.
                CellCodec.resetBits(this);
                return;
            }
            case 38: 
            case 46: 
            case 168: {
                // Kinds 38, 46 and 168 all become a bare 46 here. The (GameElement, int)
                // constructor's kind 168 wraps an element instead.
                CellCodec.setup((short)46, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 39: {
                CellCodec.setup((short)39, 1, 0, -1, 4, 0, 0, -1, this);
                CellCodec.prepareList(this);
                return;
            }
            case 40: {
                CellCodec.setup((short)40, 15, 1, 9, 11, 0, 0, -1, this);
                NodeOps.initList(this);
                this.bitField = 0;
                return;
            }
            case 41: {
                CellCodec.setup((short)41, 7, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareMenu(this);
                return;
            }
            case 43: {
                CellCodec.setup((short)43, 10, 1, 9, 6, 0, 0, -1, this);
                CellCodec.preparePanel(this);
                return;
            }
            case 47: {
                CellCodec.setup((short)47, 6, 5, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                NodeOps.setShort(2, (short)-1, this);
                return;
            }
            case 48: {
                CellCodec.setup((short)48, 1, 0, -1, 2, 0, 0, -1, this);
                this.level = 0;
                // Kind 48 starts with level 0 and int 0 set to 3.
                CellCodec.setInt(0, 3, this);
                return;
            }
            case 49: {
                CellCodec.setup((short)49, 1, 0, -1, 1, 0, 0, -1, this);
                return;
            }
            case 50: {
                CellCodec.setup((short)50, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 51: {
                CellCodec.setup((short)51, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[4] = new GameElement(130);
                ((GameElement)this.slots[4]).slots[5] = this;
                return;
            }
            case 52: {
                CellCodec.setup((short)52, 2, 0, -1, 0, -1, 0, -1, this);
                this.cmd = 1;
                this.slots[1] = new GameElement(19);
                // Takes the first Channel from the Channel array that CellCodec.current() keeps at
                // slots[1]. The cast fails if that slot holds anything else, and an empty array
                // throws ArrayIndexOutOfBoundsException.
                this.slots[0] = ((Channel[])CellCodec.current().slots[1])[0];
                // After marking itself active, it forces the element returned by NodeOps.active()
                // to cmd 1 whatever its earlier value; the check only skips a write that changes
                // nothing.
                CellCodec.setActive(true, this);
                GameElement active = NodeOps.active();
                if (active.cmd != 1) {
                    active.cmd = 1;
                }
                return;
            }
            case 54: {
                CellCodec.setup((short)54, 7, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareMenu(this);
                this.mode = 2;
                return;
            }
            case 57: {
                CellCodec.setup((short)57, 5, 0, -1, 5, 0, 0, -1, this);
                this.slots[2] = null;
                // Ints 1 and 2 start at 0 and 5, and slots[2] is left null.
                CellCodec.setInt(1, 0, this);
                CellCodec.setInt(2, 5, this);
                return;
            }
            case 58: {
                CellCodec.setup((short)58, 2, 0, -1, 7, 0, 0, -1, this);
                CellCodec.prepareList(this);
                this.mode = 0;
                return;
            }
            case 60: {
                CellCodec.setup((short)60, 3, 0, -1, 1, 0, 0, -1, this);
                CellCodec.setInt(0, 3, this);
                // Two separate kind-57 elements, not one shared instance.
                this.slots[1] = new GameElement(57);
                this.slots[2] = new GameElement(57);
                return;
            }
            case 64: {
                CellCodec.setup((short)64, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 65: {
                CellCodec.setup((short)65, 3, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = new GameElement[4];
                // Four child slots paired with four ints.
                this.slots[2] = new int[4];
                return;
            }
            case 66: {
                CellCodec.setup((short)66, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 67: {
                CellCodec.setup((short)67, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                CellCodec.setInt(0, 32, this);
                return;
            }
            case 68: {
                CellCodec.setup((short)68, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 69: {
                CellCodec.setup((short)69, 1, 0, -1, 1, 0, 0, -1, this);
                CellCodec.setInt(0, 0, this);
                return;
            }
            case 70: {
                CellCodec.setup((short)70, 10, 11, 0, 2, 5, 0, -1, this);
                // Kinds 70 and 81 share setup numbers except the second one (10 versus 24), and
                // both initialise a table; only kind 81 also clears the global CellCodec.enabled
                // flag and registers itself.
                NodeOps.initTable(this);
                return;
            }
            case 73: {
                CellCodec.setup((short)73, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                this.slots[0] = null;
                GameElement element = new GameElement(110);
                // The kind-117 element built here copies the text of the concatenation into a new
                // text element and refreshes it. The empty kind-110 element supplies the
                // right-hand part.
                this.slots[1] = new GameElement(CellCodec.concat(NodeOps.named("gamelib"), element), 117);
                // Six kind-44 entries follow. Each one allocates arrays of the size given as its
                // int (10 for the first, 24 for the others), and CellCodec.setByte sets its byte
                // value.
                this.slots[2] = new GameElement[6];
                this.slots[0] = new byte[34];
                GameElement first = new GameElement(10, 44);
                CellCodec.setByte((byte)1, first);
                ((GameElement[])this.slots[2])[0] = first;
                // The game state's slots[0] must be a byte array of at least five entries, because
                // entries 1 to 5 read values[0] to values[4]. A shorter array throws
                // ArrayIndexOutOfBoundsException.
                byte[] values = (byte[])NodeOps.stateOf(NodeOps.game()).slots[0];
                for (int index = 1; index < 6; index++) {
                    GameElement entry = new GameElement(24, 44);
                    CellCodec.setByte(values[index - 1], entry);
                    ((GameElement[])this.slots[2])[index] = entry;
                }
                return;
            }
            case 74: {
                CellCodec.setup((short)74, 6, 0, -1, 6, 0, 0, -1, this);
                this.cmd = 0;
                return;
            }
            case 75: {
                CellCodec.setup((short)75, 11, 1, 9, 6, 0, 0, -1, this);
                CellCodec.preparePanel(this);
                // Same pattern as kinds 84 and 169: a kind-55 child with both flags true, then a
                // kind-62 element placed at (0, -96) and registered as a second child; only the
                // width argument (9 here, 2 there) differs.
                this.slots[10] = new GameElement(true, true, 55);
                CellCodec.addChild((GameElement)this.slots[10], this);
                CellCodec.addChild(new GameElement(this, 0, -96, 9, 1, 62), this);
                return;
            }
            case 76: {
                CellCodec.setup((short)76, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 77: 
            case 120: {
                // Kinds 77 and 120 become 77 here. Kind 120 through the (GameElement, int)
                // constructor is a different, larger screen.
                CellCodec.setup((short)77, 7, 5, 0, 0, -1, 0, -1, this);
                CellCodec.prepareScreen(this);
                return;
            }
            case 80: {
                CellCodec.setup((short)80, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[0] = new GameElement(65);
                // Stores itself in the global CellCodec.root at slots[2]. Building a second
                // kind-80 element replaces the first there.
                CellCodec.root.slots[2] = this;
                // A one-entry Channel array. playerUpdate and kind 52 read index 0 of a Channel
                // array held at slots[1] of CellCodec.current().
                Channel[] channels = new Channel[1];
                for (int index = 0; index < 1; index++) {
                    channels[index] = new Channel(3);
                }
                this.slots[1] = channels;
                return;
            }
            case 81: {
                CellCodec.setup((short)81, 24, 11, 0, 2, 5, 0, -1, this);
                NodeOps.initTable(this);
                // Construction changes the global CellCodec.enabled flag to false before
                // registering, so creating this kind affects code that reads the flag.
                CellCodec.enabled = false;
                CellCodec.register(this);
                return;
            }
            case 82: {
                CellCodec.setup((short)82, 5, 1, 0, 1, 1, 0, -1, this);
                this.slots[3] = null;
                this.slots[4] = null;
                NodeOps.setEntry(0, -1, this);
                this.level = 0;
                this.mode = 3;
                NodeOps.setShort(0, (short)16, this);
                this.slots[4] = new short[3];
                // A 3 by 200 grid of child references, all null, alongside three shorts.
                this.slots[3] = new GameElement[3][200];
                this.slots[2] = new GameElement(67);
                return;
            }
            case 84: {
                CellCodec.setup((short)84, 10, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareLayout(this);
                this.slots[9] = new GameElement(true, true, 55);
                CellCodec.addChild((GameElement)this.slots[9], this);
                CellCodec.addChild(new GameElement(this, 0, -96, 2, 1, 62), this);
                return;
            }
            case 85: {
                CellCodec.setup((short)85, 7, 6, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                NodeOps.setShort(2, (short)0, this);
                this.slots[4] = new GameElement(110);
                NodeOps.setShort(4, (short)1, this);
                return;
            }
            case 89: {
                CellCodec.setup((short)89, 14, 1, 9, 11, 0, 0, -1, this);
                NodeOps.initList(this);
                return;
            }
            case 94: {
                CellCodec.setup((short)94, 3, 0, -1, 4, 0, 0, -1, this);
                this.slots[2] = null;
                CellCodec.setInt(0, 0, this);
                this.slots[1] = new GameElement(130);
                ((GameElement)this.slots[1]).slots[5] = this;
                this.slots[2] = new int[12];
                return;
            }
            case 96: {
                CellCodec.setup((short)96, 16, 6, 0, 5, 6, 0, -1, this);
                CellCodec.resetCounters(this);
                this.slots[7] = null;
                NodeOps.setActivePrefix(1, 3, this);
                this.slots[10] = null;
                this.slots[9] = null;
                this.slots[13] = null;
                NodeOps.setActivePrefix(3, 5, this);
                NodeOps.setActivePrefix(2, 6, this);
                NodeOps.setActivePrefix(4, 4, this);
                // The lengths come from ints 2 and 4 after all four setActivePrefix calls. Moving
                // these allocations above those calls could change the lengths, and a negative
                // value throws NegativeArraySizeException.
                GameElement[] elements = new GameElement[CellCodec.getInt(2, this)];
                this.slots[10] = elements;
                GameElement[] elements2 = new GameElement[CellCodec.getInt(4, this)];
                this.slots[13] = elements2;
                this.slots[9] = new GameElement[3];
                return;
            }
            case 98: {
                CellCodec.setup((short)98, 3, 0, -1, 0, -1, 0, -1, this);
                // An empty String in slots[1]; slots[0] stays null.
                this.slots[1] = new String();
                this.slots[0] = null;
                return;
            }
            case 100: {
                CellCodec.setup((short)100, 13, 0, -1, 11, 0, 0, -1, this);
                NodeOps.initGrid(this);
                return;
            }
            case 101: {
                CellCodec.setup((short)101, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 102: {
                CellCodec.setup((short)102, 4, 0, -1, 5, 0, 0, -1, this);
                this.slots[1] = null;
                this.slots[3] = null;
                this.slots[2] = null;
                this.slots[3] = new int[5];
                // Both int arrays end with five zeros. slots[1] gets 500 PoolEntry objects, each a
                // separate instance created here.
                int[] counts = new int[5];
                for (int index = 0; index < 5; index++) {
                    counts[index] = 0;
                }
                this.slots[2] = counts;
                this.slots[1] = new PoolEntry[500];
                for (int index = 0; index < 5; index++) {
                    ((int[])this.slots[2])[index] = 0;
                }
                for (int index = 0; index < 500; index++) {
                    ((PoolEntry[])this.slots[1])[index] = new PoolEntry();
                }
                return;
            }
            case 105: {
                CellCodec.setup((short)105, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 106: {
                CellCodec.setup((short)106, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 108: {
                CellCodec.setup((short)108, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 109: {
                CellCodec.setup((short)109, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 110: {
                CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
                // A zero-length text taken from a one-byte buffer, so kind 110 built this way
                // starts empty.
                NodeOps.setText(new byte[]{0}, 0, 0, this);
                return;
            }
            case 111: {
                CellCodec.setup((short)111, 8, 8, 0, 3, 6, 0, -1, this);
                NodeOps.init(true, this);
                return;
            }
            case 112: {
                CellCodec.setup((short)112, 4, 2, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                this.slots[3] = new short[3];
                return;
            }
            // Kinds 111 and 113 share every setup number except the second (8 versus 7); only kind
            // 111 calls NodeOps.init, here with true.
            case 113: {
                CellCodec.setup((short)113, 8, 7, 0, 3, 6, 0, -1, this);
                NodeOps.initCells(this);
                return;
            }
            case 115: {
                CellCodec.setup((short)115, 5, 5, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                NodeOps.setShort(2, (short)-1, this);
                return;
            }
            case 116: {
                CellCodec.setup((short)116, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 121: {
                CellCodec.setup((short)121, 8, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareMenu(this);
                return;
            }
            case 122: {
                CellCodec.setup((short)122, 7, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareTimers(this);
                return;
            }
            case 124: {
                CellCodec.setup((short)124, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 125: {
                CellCodec.setup((short)125, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 126: {
                CellCodec.setup((short)126, 6, 0, -1, 0, -1, 0, -1, this);
                this.slots[5] = null;
                this.slots[4] = null;
                this.slots[1] = null;
                this.slots[5] = new int[5];
                this.slots[1] = new GameElement[7];
                this.slots[4] = new int[5];
                return;
            }
            case 127: {
                // Like kinds 112 and 130, this resets the node, but its setup requests an extra
                // fourth group of numbers (1, 4).
                CellCodec.setup((short)127, 6, 3, 0, 1, 4, 0, -1, this);
                NodeOps.resetNode(this);
                return;
            }
            case 129: {
                CellCodec.setup((short)129, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 130: {
                CellCodec.setup((short)130, 6, 5, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                // Kinds 47, 115, 130 and 145 all reset the node and then set short 2 to -1; kind
                // 145 also sets short 9 to -1.
                NodeOps.setShort(2, (short)-1, this);
                return;
            }
            case 131: {
                CellCodec.setup((short)131, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 133: {
                CellCodec.setup((short)133, 0, 0, -1, 0, -1, 0, -1, this);
                this.level = 1;
                return;
            }
            case 134: {
                CellCodec.setup((short)134, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            }
            case 137: {
                CellCodec.setup((short)137, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[1] = new GameElement[15];
                return;
            }
            case 139: 
            case 161: {
                // Kinds 139 and 161 set up as 161 here, while the (boolean, int) constructor's
                // default builds a 139 with children.
                CellCodec.setup((short)161, 10, 2, 9, 6, 0, 0, -1, this);
                NodeOps.doAction(this);
                return;
            }
            case 140: {
                CellCodec.setup((short)140, 16, 5, 0, 2, 6, 0, -1, this);
                NodeOps.build(19, this);
                this.slots[14] = new GameElement(false, false, 55);
                CellCodec.addChild((GameElement)this.slots[14], this);
                return;
            }
            case 141: {
                CellCodec.setup((short)141, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                this.cmd = 3;
                // The five bytes are copied one by one into a new array in slots[0], so later
                // changes to the local array never reach the element.
                byte[] values = new byte[5];
                values[0] = 7;
                values[1] = 3;
                values[2] = 4;
                values[3] = 5;
                values[4] = 8;
                this.slots[0] = new byte[5];
                for (int index = 0; index < 5; index++) {
                    ((byte[])this.slots[0])[index] = values[index];
                }
                return;
            }
            case 142: {
                CellCodec.setup((short)142, 9, 0, -1, 6, 0, 0, -1, this);
                NodeOps.setChd(this);
                return;
            }
            case 143: {
                CellCodec.setup((short)143, 10, 0, -1, 11, 0, 0, -1, this);
                NodeOps.initGrid(this);
                return;
            }
            case 145: {
                CellCodec.setup((short)145, 6, 10, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                NodeOps.setShort(2, (short)-1, this);
                NodeOps.setShort(9, (short)-1, this);
                return;
            }
            case 146: {
                CellCodec.setup((short)146, 19, 1, 8, 5, 0, 0, -1, this);
                CellCodec.prepareMenu(this);
                this.mode = 3;
                // The order matters: slots[13] has to exist before slots[18] wraps it and
                // NodeOps.show displays that wrapper. Kind 93 stores this element in its own
                // slots[2], and kind 120 is the screen variant from the (GameElement, int)
                // constructor.
                this.slots[14] = NodeOps.profileOf(NodeOps.game());
                this.slots[15] = new GameElement(170);
                GameElement element2 = new GameElement(this, 93);
                this.slots[11] = element2;
                GameElement element3 = new GameElement(this, 120);
                this.slots[13] = element3;
                GameElement element4 = new GameElement((GameElement)this.slots[13], 168);
                this.slots[18] = element4;
                NodeOps.show((GameElement)this.slots[18]);
                // This resolves to the six-argument placement constructor with kind 5, so it sets
                // up as 5 and is placed at (-109, -11) with size 9 by 8.
                GameElement element5 = new GameElement(this, -109, -11, 9, 8, 5);
                this.slots[12] = element5;
                CellCodec.addChild((GameElement)this.slots[12], this);
                return;
            }
            case 148: {
                CellCodec.setup((short)148, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.level = 7;
                return;
            }
            case 151: {
                CellCodec.setup((short)151, 8, 0, -1, 6, 0, 0, -1, this);
                CellCodec.prepareTimers(this);
                return;
            }
            case 152: {
                CellCodec.setup((short)152, 13, 1, 9, 6, 0, 0, -1, this);
                NodeOps.initNode(this);
                this.slots[12] = new GameElement(false, true, 55);
                // The placed kind-62 element is registered before slots[12] and slots[10], so the
                // children are added in that order.
                CellCodec.addChild(new GameElement(this, 0, -15, 9, 3, 62), this);
                CellCodec.addChild((GameElement)this.slots[12], this);
                this.slots[10] = new GameElement(105);
                CellCodec.addChild((GameElement)this.slots[10], this);
                return;
            }
            case 154: {
                CellCodec.setup((short)154, 9, 0, -1, 5, 0, 0, -1, this);
                CellCodec.prepareLayout(this);
                return;
            }
            case 156: {
                CellCodec.setup((short)156, 3, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.level = 2;
                this.mode = 2;
                CellCodec.setInt(0, 3, this);
                // slots[1] ends as a one-byte array holding 0, with level 2, mode 2 and ints 0 and
                // 1 set to 3 and 1.
                this.slots[1] = new byte[1];
                for (int index = 0; index < 1; index++) {
                    ((byte[])this.slots[1])[index] = (byte)index;
                }
                CellCodec.setInt(1, 1, this);
                return;
            }
            case 157: {
                CellCodec.setup((short)157, 4, 0, -1, 0, -1, 0, -1, this);
                CellCodec.prepareText(this);
                this.slots[3] = new GameElement(131);
                return;
            }
            case 159: {
                CellCodec.setup((short)159, 2, 0, -1, 3, 0, 0, -1, this);
                CellCodec.setInt(1, 65536, this);
                CellCodec.setInt(0, 0, this);
                // A java.util.Vector that starts with capacity 0 and grows by 32 elements at a
                // time. Kind 163 uses the same Vector settings in slots[4].
                this.slots[1] = new Vector(0, 32);
                return;
            }
            case 163: {
                CellCodec.setup((short)163, 6, 0, -1, 1, 0, 0, -1, this);
                this.slots[4] = new Vector(0, 32);
                return;
            }
            case 164: {
                CellCodec.setup((short)164, 10, 7, 0, 2, 5, 0, -1, this);
                CellCodec.prepareView(this);
                return;
            }
            case 167: {
                CellCodec.setup((short)167, 4, 0, -1, 0, -1, 0, -1, this);
                this.level = 3;
                this.slots[0] = new GameElement(137);
                this.slots[3] = new GameElement(130);
                ((GameElement)this.slots[3]).slots[5] = this;
                return;
            }
            case 169: {
                CellCodec.setup((short)169, 15, 0, -1, 7, 0, 0, -1, this);
                NodeOps.setChd(this);
                this.slots[13] = null;
                this.slots[12] = null;
                CellCodec.setInt(6, -1, this);
                // slots[12] gets six null entries, while slots[13] is filled below with six
                // separate empty kind-110 text elements.
                this.slots[13] = new GameElement[6];
                this.slots[12] = new GameElement[6];
                this.slots[14] = new GameElement(31);
                for (int index = 0; index < 6; index++) {
                    ((GameElement[])this.slots[13])[index] = new GameElement(110);
                }
                this.slots[11] = new GameElement(true, true, 55);
                CellCodec.addChild((GameElement)this.slots[11], this);
                CellCodec.addChild(new GameElement(this, 0, -96, 2, 1, 62), this);
                return;
            }
            case 170: {
                CellCodec.setup((short)170, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = new GameElement[5];
                return;
            }
            case 172: {
                CellCodec.setup((short)172, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.level = 7;
                return;
            }
            case 173: {
                CellCodec.setup((short)173, 9, 0, -1, 9, 0, 0, -1, this);
                NodeOps.setChd(this);
                return;
            }
            default: {
                CellCodec.setup((short)175, 7, 0, -1, 6, 0, 0, -1, this);
                // Reached by any kind not listed above, including negative kinds. The frame value
                // is fixed at 3000, whereas the two-int constructor's kinds 45 and 175 pass the
                // caller's value and set up as 45.
                CellCodec.resetFrame(3000, this);
                return;
            }
        }
    }

    /**
     * Overloading decides which constructor runs: two int-typed arguments land here, but a
     * byte-typed first argument selects the (byte, int) constructor. There, any kind other than
     * 110 sets up as 107 rather than 92.
     */
    public GameElement(int value, int kind) {
        switch (kind) {
            case 110: {
                CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
                // CellCodec.formatInt writes into the 16-byte buffer and returns a start offset,
                // and the text runs from there to the end. For example, a start of 13 gives
                // setText offset 13 and length 3, covering indices 13 to 15.
                byte[] digits = new byte[16];
                int start = CellCodec.formatInt(digits, value);
                NodeOps.setText(digits, start, 16 - start, this);
                break;
            }
            case 44: {
                CellCodec.setup((short)44, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.cmd = 0;
                // value sets both array lengths. A negative value throws
                // NegativeArraySizeException, and 0 gives two empty arrays.
                this.slots[1] = new GameElement[value];
                this.slots[0] = new byte[value];
                break;
            }
            case 87: 
            case 96: {
                // Kinds 87 and 96 here both set up as 87 with value as the first active prefix.
                // The single-int constructor's kind 96 sets up as 96, and its kind 87 sets up as
                // 166.
                CellCodec.setup((short)87, 8, 5, 0, 2, 6, 0, -1, this);
                CellCodec.resetCounters(this);
                this.slots[7] = null;
                NodeOps.setActivePrefix(1, value, this);
                break;
            }
            case 45: 
            case 175: {
                CellCodec.setup((short)45, 7, 0, -1, 6, 0, 0, -1, this);
                CellCodec.resetFrame(value, this);
                break;
            }
            case 12: {
                CellCodec.setup((short)12, 15, 5, 0, 3, 6, 0, -1, this);
                NodeOps.build(24, this);
                NodeOps.setActivePrefix(2, value, this);
                this.slots[12] = new GameElement(false, false, 55);
                CellCodec.addChild((GameElement)this.slots[12], this);
                break;
            }
            default: {
                // Any other kind builds a 92 and passes value straight to NodeOps.build, so value
                // acts as the build argument here rather than as a count or number.
                CellCodec.setup((short)92, 12, 5, 0, 2, 6, 0, -1, this);
                NodeOps.build(value, this);
            }
        }
    }

    /**
     * Handles player events sent to this listener. Only endOfMedia and stopped are acted on, and
     * only while the player reports state Player.PREFETCHED, the state a player returns to
     * after it stops or reaches the end. At most one element is finished per event, because the
     * search returns at the first element whose slots[2] holds this player.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        // slots[1] is cast before the event is checked, so a non-array slots[1] throws even for
        // ignored events. The local list needs at least four entries once the search reaches it.
        GameElement[] elements = (GameElement[])this.slots[1];
        // The event string is compared by reference with the PlayerListener constants.
        if (event != PlayerListener.END_OF_MEDIA && event != PlayerListener.STOPPED) {
            return;
        }
        // First the channel list (one entry), then the local list (four entries)
        int[] counts = new int[2];
        counts[0] = 1;
        counts[1] = 4;
        int length = counts.length;
        // The search runs while holding the monitor of the object returned by CellCodec.current(),
        // the same object whose slots[1] supplies the channel array.
        synchronized (CellCodec.current()) {
            if (player.getState() == Player.PREFETCHED) {
                for (int group = 0; group < length; group++) {
                    for (int index = 0; index < counts[group]; index++) {
                        GameElement element;
                        if (group == 0) {
                            // Group 0 reads the element attached to each channel's sound. With
                            // counts[0] equal to 1, only channel 0 is checked.
                            element = ((Channel[])CellCodec.current().slots[1])[index].sound.element;
                        } else {
                            element = elements[index];
                        }
                        // A match needs the candidate's slots[2] to be the reporting player by
                        // identity. A non-Player in slots[2] of a non-null candidate throws
                        // ClassCastException.
                        if (element != null && (Player)element.slots[2] == player) {
                            NodeOps.finish(element);
                            return;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Kind 37 adds the same kind-55 and placed kind-62 children as kind 75 and stores the flag as
     * option 1. Kind 111 passes the flag to NodeOps.init. Any other kind builds a 139 with a
     * kind-55 child, a placed kind-62 child and a kind-105 child, in that registration order.
     */
    public GameElement(boolean flag, int kind) {
        switch (kind) {
            case 37: {
                CellCodec.setup((short)37, 12, 2, 9, 6, 0, 0, -1, this);
                CellCodec.resetBits(this);
                this.slots[10] = new GameElement(true, true, 55);
                CellCodec.addChild((GameElement)this.slots[10], this);
                GameElement element2 = new GameElement(this, 0, -96, 9, 1, 62);
                this.slots[11] = element2;
                CellCodec.addChild((GameElement)this.slots[11], this);
                NodeOps.setOption(1, flag ? (short)1 : 0, this);
                break;
            }
            case 111: {
                CellCodec.setup((short)111, 8, 8, 0, 3, 6, 0, -1, this);
                NodeOps.init(flag, this);
                break;
            }
            default: {
                CellCodec.setup((short)139, 14, 3, 9, 6, 0, 0, -1, this);
                NodeOps.doAction(this);
                // Default branch: bitField becomes 1 for true and 0 for false.
                this.bitField = flag ? (short)1 : 0;
                this.slots[11] = new GameElement(false, true, 55);
                GameElement element2 = new GameElement(this, 0, 0, 2, 2, 62);
                this.slots[13] = element2;
                CellCodec.addChild((GameElement)this.slots[11], this);
                CellCodec.addChild((GameElement)this.slots[13], this);
                this.slots[10] = new GameElement(105);
                CellCodec.addChild((GameElement)this.slots[10], this);
            }
        }
    }

    /**
     * Kind 55 stores first as level and second as cmd, each 1 or 0, and starts int 1 at 0. Any
     * other kind builds a 99 whose shorts 5 and 6 carry the same two flags and whose slots[12]
     * gets seven null child entries.
     */
    public GameElement(boolean first, boolean second, int kind) {
        switch (kind) {
            case 55: {
                CellCodec.setup((short)55, 8, 0, -1, 2, 0, 0, -1, this);
                this.slots[6] = null;
                this.level = first ? (short)1 : 0;
                this.cmd = second ? (short)1 : 0;
                CellCodec.setInt(1, 0, this);
                break;
            }
            default: {
                CellCodec.setup((short)99, 13, 7, 0, 2, 6, 0, -1, this);
                NodeOps.build(19, this);
                this.slots[12] = null;
                NodeOps.setShort(5, first ? (short)1 : 0, this);
                NodeOps.setShort(6, second ? (short)1 : 0, this);
                this.slots[12] = new GameElement[7];
            }
        }
    }

    /**
     * Sets up as 110, so equals on the result goes through CellCodec.
     */
    public GameElement(byte[] text) {
        CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
        // The length comes from CellCodec.length, not text.length.
        NodeOps.setText(text, 0, CellCodec.length(text), this);
    }

    /**
     * Kind 110 formats the byte the same way the int constructor does; for example, a start offset
     * of 14 gives a two-byte text. Any other kind sets up as 107 and stores the byte in level with
     * cmd 6.
     */
    public GameElement(byte value, int kind) {
        switch (kind) {
            case 110: {
                CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
                byte[] digits = new byte[16];
                int start = CellCodec.formatInt(digits, value);
                NodeOps.setText(digits, start, 16 - start, this);
                break;
            }
            default: {
                CellCodec.setup((short)107, 1, 0, -1, 6, 0, 0, -1, this);
                this.level = value;
                this.cmd = 6;
            }
        }
    }

    /**
     * Both branches pass values to NodeOps.setForward. Kind 135 and the default (90) differ only
     * in setup id and the second setup argument, 3 versus 2.
     */
    public GameElement(int[] values, int kind) {
        switch (kind) {
            case 135: {
                CellCodec.setup((short)135, 3, 3, 0, 0, -1, 0, -1, this);
                NodeOps.setForward(values, this);
                break;
            }
            default: {
                CellCodec.setup((short)90, 2, 3, 0, 0, -1, 0, -1, this);
                NodeOps.setForward(values, this);
            }
        }
    }

    /**
     * Same formatting as the int constructor's kind 110, reached when the argument is statically a
     * short.
     */
    public GameElement(short value) {
        CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
        byte[] digits = new byte[16];
        int start = CellCodec.formatInt(digits, value);
        NodeOps.setText(digits, start, 16 - start, this);
    }

    /**
     * Keeps the two elements and the cell in slots 5, 4 and 3, in that order, so the first element
     * goes to slots[5].
     */
    public GameElement(GameElement gameElement, GameElement gameElement2, Cell cell) {
        CellCodec.setup((short)79, 8, 1, 0, 0, -1, 0, -1, this);
        NodeOps.resetNode(this);
        this.slots[6] = null;
        this.slots[7] = null;
        this.slots[5] = gameElement;
        this.slots[4] = gameElement2;
        this.slots[3] = cell;
        this.slots[6] = new int[5][5];
        this.slots[7] = new int[5][5];
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                ((int[][])this.slots[6])[row][column] = -row * 8 - -column * 4;
                ((int[][])this.slots[7])[row][column] = -row * 2 + -column * 8;
            }
        }
    }

    /**
     * Kind 5 sets up as 5 with 9 as the second argument; every other kind sets up as 62 with 8.
     * Either way the element is then placed relative to gameElement with the given position and
     * size.
     */
    public GameElement(GameElement gameElement, int x, int y, int width, int height, int kind) {
        switch (kind) {
            case 5: {
                CellCodec.setup((short)5, 9, 0, -1, 4, 1, 0, -1, this);
                break;
            }
            default: {
                CellCodec.setup((short)62, 8, 0, -1, 4, 1, 0, -1, this);
            }
        }
        CellCodec.place(gameElement, x, y, width, height, this);
    }

    /**
     * Kind 132 sets ints 0 and 4 to 8000 and 16, mode 4 and level 1. Only when flag is true does
     * it also create the children for slots 1, 5, 3 and 2, with slot 2 holding a kind-63 element
     * bound to gameElement.
     */
    public GameElement(GameElement gameElement, boolean flag, int kind) {
        switch (kind) {
            case 132: {
                CellCodec.setup((short)132, 6, 0, -1, 5, 0, 0, -1, this);
                this.slots[4] = gameElement;
                CellCodec.setInt(0, 8000, this);
                this.mode = 4;
                this.level = 1;
                CellCodec.setInt(4, 16, this);
                if (flag) {
                    this.slots[1] = new GameElement(126);
                    this.slots[5] = new GameElement(48);
                    this.slots[3] = new GameElement(156);
                    this.slots[2] = new GameElement(gameElement, 63);
                }
                break;
            }
            case 63: {
                CellCodec.setup((short)63, 3, 0, -1, 0, -1, 0, -1, this);
                NodeOps.attachListener(gameElement, flag, this);
                break;
            }
            case 91: {
                CellCodec.setup((short)91, 9, 0, -1, 2, 0, 0, -1, this);
                this.slots[2] = null;
                this.slots[1] = null;
                this.slots[4] = gameElement;
                CellCodec.setInt(0, -1, this);
                CellCodec.setInt(1, -1, this);
                this.level = flag ? (short)1 : 0;
                this.cmd = 1;
                // Two parallel 6816-entry arrays: every byte starts at 102 and every boolean at
                // false.
                this.slots[2] = new byte[6816];
                this.slots[1] = new boolean[6816];
                for (int index = 0; index < 6816; index++) {
                    ((byte[])this.slots[2])[index] = 102;
                }
                for (int index = 0; index < ((boolean[])this.slots[1]).length; index++) {
                    ((boolean[])this.slots[1])[index] = false;
                }
                // The kind-128 child keeps this element in its slots[1] and starts with ints 23,
                // 13 and 500, level 0 and cmd 5. slots[6] comes from the private int-pair
                // constructor with both ints -1.
                GameElement element = new GameElement(this, 128);
                this.slots[5] = element;
                this.slots[6] = new GameElement(-1, -1, 136);
                break;
            }
            default: {
                CellCodec.setup((short)56, 4, 1, 3, 2, 0, 0, -1, this);
                NodeOps.copyFrom(gameElement, this);
                ((short[])this.slots[3])[0] = 0;
                int value;
                if (flag) {
                    value = 0;
                } else {
                    value = 1;
                }
                // bitField is the inverse of flag: 0 for true, 1 for false.
                this.bitField = (short)value;
                GameElement profile = NodeOps.profileOf(NodeOps.game());
                GameElement entry = NodeOps.entryFor(CellCodec.nameOf(profile));
                new GameElement(new GameElement(159), 71);
                // Only when flag was true: mode becomes 0 if the configured kind-67 check passes
                // NodeOps.isValid and 1 if it fails. With flag false, mode keeps whatever setup
                // and copyFrom left.
                if ((byte)this.bitField == 0) {
                    GameElement resolved = CellCodec.resolve(entry);
                    GameElement target = CellCodec.lookup((GameElement)CellCodec.ownerOf(profile).slots[2]);
                    short index = NodeOps.indexOf(resolved);
                    GameElement check = new GameElement(67);
                    CellCodec.configure(check, (byte)4, true, index, target);
                    int result;
                    if (!NodeOps.isValid(check)) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    this.mode = (short)result;
                }
            }
        }
    }

    /**
     * Kind 83 finishes with mode 5 and int 2 at -1. Only a value of 0 then sets int 3 to 2000 and
     * int 2 to 2; other values leave those ints alone. Any other kind sets up as 72 and copies
     * value into mode.
     */
    public GameElement(GameElement gameElement, byte value, int kind) {
        switch (kind) {
            case 83: {
                CellCodec.setup((short)83, 3, 0, -1, 4, 0, 0, -1, this);
                NodeOps.copyFrom(gameElement, this);
                this.mode = 14;
                CellCodec.setInt(2, -1, this);
                this.mode = 5;
                switch (value) {
                    case 0: {
                        CellCodec.setInt(3, 2000, this);
                        CellCodec.setInt(2, 2, this);
                    }
                }
                break;
            }
            default: {
                CellCodec.setup((short)72, 3, 0, -1, 2, 0, 0, -1, this);
                NodeOps.copyFrom(gameElement, this);
                this.mode = value;
            }
        }
    }

    /**
     * The kind number selects a role for gameElement. Kinds 5, 62 and 119 store it in slots[0] as
     * a 119, kind 110 copies its text, kind 118 links both ways, and any unlisted kind becomes a
     * linked 115. Other kinds bind it, copy from it or use it as a source.
     */
    public GameElement(GameElement gameElement, int kind) {
        switch (kind) {
            case 0: {
                CellCodec.setup((short)0, 4, 0, -1, 5, 0, 0, -1, this);
                this.slots[1] = new byte[4];
                this.slots[2] = new GameElement(110);
                GameElement path = (GameElement)this.slots[2];
                // The name sent to NodeOps.assignPath is an element of byte 46, then gameElement,
                // then an element of byte 47, joined by CellCodec.concat and stored in the
                // kind-110 text element at slots[2].
                GameElement name = CellCodec.concat(gameElement, NodeOps.ofChar((byte)47));
                NodeOps.assignPath(CellCodec.concat(NodeOps.ofChar((byte)46), name), path);
                CellCodec.select(0, this);
                // Nothing below runs unless NodeOps.isLoaded accepts the element after
                // CellCodec.select(0). In that case ints 1 and 4 get provisional values that are
                // replaced once the two readInt calls have run.
                if (NodeOps.isLoaded(this)) {
                    CellCodec.setInt(1, 4096, this);
                    CellCodec.setInt(4, NodeOps.readAt(1, this), this);
                    int first = NodeOps.readInt(this);
                    int second = NodeOps.readInt(this);
                    // Int 2 is the result of readAt(2) plus 8.
                    CellCodec.setInt(2, NodeOps.readAt(2, this) + 8, this);
                    // Keeps int 4 and int 3 no larger than int 1. For example, first 0 and second
                    // 500 give 500 for all three, first 200 and second 100 give 100, and first 100
                    // and second 300 keep 100 against 300.
                    if (first == 0 || second < first) {
                        first = second;
                    }
                    CellCodec.setInt(4, first, this);
                    CellCodec.setInt(1, second, this);
                    CellCodec.setInt(3, first, this);
                    NodeOps.start(0, this);
                }
                break;
            }
            case 5: 
            case 62: 
            case 119: {
                CellCodec.setup((short)119, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = gameElement;
                break;
            }
            case 7: {
                CellCodec.setup((short)7, 4, 3, 0, 0, -1, 0, -1, this);
                NodeOps.bind(gameElement, this);
                break;
            }
            case 17: {
                CellCodec.setup((short)17, 6, 1, 4, 3, 2, 0, -1, this);
                NodeOps.setSource(gameElement, (short)-1, 0, 0, this);
                break;
            }
            case 21: {
                CellCodec.setup((short)21, 10, 1, 0, 1, 3, 0, -1, this);
                NodeOps.resetNode(this);
                this.slots[4] = null;
                this.slots[5] = gameElement;
                ((int[])this.slots[3])[0] = 910;
                NodeOps.setEnabled(false, this);
                this.slots[4] = new Cell[2];
                break;
            }
            case 32: {
                CellCodec.setup((short)32, 4, 3, 0, 0, -1, 0, -1, this);
                NodeOps.bind(gameElement, this);
                break;
            }
            case 36: 
            case 56: 
            case 72: 
            case 83: 
            case 97: {
                // Kinds 36, 56, 72, 83 and 97 all collapse to a plain copy set up as 97 here. The
                // (GameElement, byte) and four-argument constructors give 83, 72 and 36 their own
                // setups.
                CellCodec.setup((short)97, 3, 0, -1, 2, 0, 0, -1, this);
                NodeOps.copyFrom(gameElement, this);
                break;
            }
            case 42: {
                CellCodec.setup((short)42, 7, 3, 0, 0, -1, 0, -1, this);
                NodeOps.bind(gameElement, this);
                break;
            }
            case 61: {
                CellCodec.setup((short)61, 6, 1, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                this.slots[4] = gameElement;
                break;
            }
            case 63: {
                CellCodec.setup((short)63, 3, 0, -1, 0, -1, 0, -1, this);
                NodeOps.attachListener(gameElement, true, this);
                break;
            }
            case 71: {
                CellCodec.setup((short)71, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 78: {
                CellCodec.setup((short)78, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = gameElement;
                break;
            }
            case 86: {
                CellCodec.setup((short)86, 4, 3, 0, 0, -1, 0, -1, this);
                NodeOps.bind(gameElement, this);
                break;
            }
            case 88: {
                CellCodec.setup((short)88, 4, 0, -1, 3, 2, 0, -1, this);
                NodeOps.setSource(gameElement, (short)-1, 0, 0, this);
                break;
            }
            case 93: {
                CellCodec.setup((short)93, 4, 0, -1, 2, 0, 0, -1, this);
                this.slots[3] = null;
                this.slots[2] = gameElement;
                CellCodec.setInt(0, -101, this);
                this.cmd = 1;
                // The kind-96 child built next keeps this element in its slots[5] before
                // CellCodec.refresh runs, so refresh already sees the complete link.
                this.slots[3] = new int[10];
                this.slots[1] = new GameElement(96);
                ((GameElement)this.slots[1]).slots[5] = this;
                CellCodec.refresh(this);
                break;
            }
            case 110: {
                CellCodec.setup((short)110, 1, 0, -1, 0, -1, 0, -1, this);
                // gameElement.slots[0] must be a byte array. The copied length comes from
                // CellCodec.length, not the array's length.
                NodeOps.setText((byte[])gameElement.slots[0], 0, CellCodec.length((byte[])gameElement.slots[0]), this);
                break;
            }
            case 117: {
                CellCodec.setup((short)117, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                // slots[1] receives a new text element copied from gameElement's bytes, and
                // slots[2] is cleared before CellCodec.refreshText runs.
                this.slots[1] = new GameElement(gameElement, 110);
                CellCodec.refreshText(this);
                break;
            }
            case 118: {
                CellCodec.setup((short)118, 2, 0, -1, 3, 0, 0, -1, this);
                CellCodec.setInt(0, -1, this);
                CellCodec.setInt(2, -1, this);
                CellCodec.setInt(1, -1, this);
                this.slots[1] = gameElement;
                // Two-way link: gameElement must have at least six slots, because this element is
                // written into its slots[5].
                gameElement.slots[5] = this;
                break;
            }
            case 120: {
                CellCodec.setup((short)120, 19, 9, 0, 0, -1, 0, -1, this);
                CellCodec.prepareScreen(this);
                NodeOps.setShort(7, (short)1, this);
                NodeOps.setShort(5, (short)1, this);
                this.slots[18] = new short[4];
                // Same shape as kind 22: a kind-58 list in slots[7] with kind-21 and kind-61
                // elements built from it in slots 10 and 8.
                this.slots[7] = new GameElement(58);
                GameElement element2 = new GameElement((GameElement)this.slots[7], 21);
                this.slots[10] = element2;
                GameElement element3 = new GameElement((GameElement)this.slots[7], 61);
                this.slots[8] = element3;
                break;
            }
            case 128: {
                CellCodec.setup((short)128, 3, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = gameElement;
                CellCodec.setInt(0, 23, this);
                CellCodec.setInt(1, 13, this);
                this.level = 0;
                this.cmd = 5;
                CellCodec.setInt(2, 500, this);
                break;
            }
            case 144: {
                CellCodec.setup((short)144, 4, 3, 0, 0, -1, 0, -1, this);
                NodeOps.bind(gameElement, this);
                break;
            }
            case 158: {
                CellCodec.setup((short)158, 4, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = gameElement;
                break;
            }
            case 160: {
                CellCodec.setup((short)160, 4, 0, -1, 2, 2, 0, -1, this);
                NodeOps.setSource(gameElement, (short)-1, 0, 0, this);
                break;
            }
            case 168: {
                CellCodec.setup((short)168, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = gameElement;
                this.cmd = 1;
                break;
            }
            default: {
                CellCodec.setup((short)115, 5, 5, 0, 0, -1, 0, -1, this);
                NodeOps.resetNode(this);
                NodeOps.setShort(2, (short)-1, this);
                // Any kind not listed above becomes a 115 with short 2 at -1, linked to
                // gameElement.
                CellCodec.link(gameElement, this);
            }
        }
    }

    /**
     * Note the order: the third argument ends up in slots[6] and the fourth in slots[5]. bitField
     * is 3, mode is value, and the first short of slots[3] is -1.
     */
    public GameElement(GameElement gameElement, byte value, GameElement gameElement2, GameElement gameElement3) {
        CellCodec.setup((short)36, 7, 1, 3, 2, 0, 0, -1, this);
        NodeOps.copyFrom(gameElement, this);
        this.bitField = 3;
        this.mode = value;
        ((short[])this.slots[3])[0] = -1;
        this.slots[5] = gameElement3;
        this.slots[6] = gameElement2;
    }

    /**
     * kind is ignored. Only sources 0 and 1 receive the flags through setEnabled; sources 2 and 3
     * keep their defaults.
     */
    public GameElement(GameElement gameElement, boolean first, boolean second, int kind) {
        CellCodec.setup((short)38, 3, 0, -1, 0, -1, 0, -1, this);
        this.slots[2] = null;
        this.slots[0] = null;
        this.slots[1] = gameElement;
        this.level = first ? (short)1 : 0;
        this.cmd = second ? (short)1 : 0;
        this.slots[2] = new GameElement[4];
        this.slots[0] = new GameElement[4];
        GameElement[] sources = (GameElement[])this.slots[2];
        GameElement[] views = (GameElement[])this.slots[0];
        GameElement source0 = new GameElement(115);
        NodeOps.setEnabled(first, source0);
        sources[0] = source0;
        GameElement source1 = new GameElement(115);
        NodeOps.setEnabled(second, source1);
        sources[1] = source1;
        GameElement source3 = new GameElement(115);
        sources[3] = source3;
        GameElement source2 = new GameElement(115);
        sources[2] = source2;
        // NodeOps.arrange runs after all four sources are in slots[2] and before the views exist,
        // and it is given only this element.
        NodeOps.arrange(this);
        // Each view wraps the source with the same index, through kinds 42, 144, 86 and 32.
        views[0] = new GameElement(source0, 42);
        views[1] = new GameElement(source1, 144);
        views[3] = new GameElement(source3, 86);
        views[2] = new GameElement(source2, 32);
        // For each index, the view is registered, then gameElement is linked to the matching
        // source, then that source is refreshed.
        for (int index = 0; index < 4; index++) {
            CellCodec.register(views[index]);
            GameElement source = sources[index];
            CellCodec.link(gameElement, source);
            NodeOps.refresh(source);
        }
    }

    public GameElement(GameElement gameElement, Channel channel, GameElement target, short x, short y, short width, short height, byte value) {
        CellCodec.setup((short)85, 7, 6, 0, 0, -1, 0, -1, this);
        NodeOps.resetNode(this);
        NodeOps.setShort(4, (short)1, this);
        CellCodec.link(gameElement, this);
        CellCodec.setBounds(x, y, width, height, this);
        // The channel is compared by reference with whatever setup and resetNode left in slots[3].
        // When they match, the update, the dirty mark and the game change mark are all skipped.
        if ((Channel)this.slots[3] != channel) {
            this.slots[3] = channel;
            NodeOps.update(this);
            // The element is marked dirty only when flag 1 reads 0.
            if (CellCodec.getFlag(1, this) == 0) {
                CellCodec.setDirty(true, this);
            }
            NodeOps.markChanged(true, NodeOps.game());
        }
        NodeOps.setTarget(target, this);
        // Only the low eight bits of flag 2 are compared. For example, a flag of 256 casts to 0
        // and matches a value of 0, so short 2 is not rewritten and no change is marked.
        if ((byte)CellCodec.getFlag(2, this) != value) {
            NodeOps.setShort(2, (short)value, this);
            NodeOps.markChanged(true, NodeOps.game());
        }
    }

    /**
     * Sets up as 150, with int 0 from value, slots[1] from the element and cmd from command.
     */
    public GameElement(int value, GameElement gameElement, byte command) {
        CellCodec.setup((short)150, 2, 0, -1, 1, 0, 0, -1, this);
        this.slots[1] = gameElement;
        CellCodec.setInt(0, value, this);
        this.cmd = command;
    }

    /**
     * kind is ignored and the element always sets up as 14, whereas the single-int constructor's
     * kind 14 sets up as 2. The trailing true is passed to NodeOps.assign unchanged.
     */
    public GameElement(GameElement gameElement, byte value, int count, int kind) {
        CellCodec.setup((short)14, 4, 0, -1, 4, 0, 0, -1, this);
        NodeOps.assign(gameElement, value, count, true, this);
    }

    /**
     * Every branch passes the same id and coordinates to NodeOps.setSource; only the setup
     * differs. Kinds 147 and 160 share setup numbers, kind 88 uses 3 as the fifth argument, and
     * any other kind becomes a 17. The (GameElement, int) constructor's kinds 17, 88 and 160 call
     * setSource with id -1 at (0, 0).
     */
    public GameElement(GameElement gameElement, short id, int x, int y, int kind) {
        switch (kind) {
            case 147: {
                CellCodec.setup((short)147, 4, 0, -1, 2, 2, 0, -1, this);
                NodeOps.setSource(gameElement, id, x, y, this);
                break;
            }
            case 160: {
                CellCodec.setup((short)160, 4, 0, -1, 2, 2, 0, -1, this);
                NodeOps.setSource(gameElement, id, x, y, this);
                break;
            }
            case 88: {
                CellCodec.setup((short)88, 4, 0, -1, 3, 2, 0, -1, this);
                NodeOps.setSource(gameElement, id, x, y, this);
                break;
            }
            default: {
                CellCodec.setup((short)17, 6, 1, 4, 3, 2, 0, -1, this);
                NodeOps.setSource(gameElement, id, x, y, this);
            }
        }
    }
}
