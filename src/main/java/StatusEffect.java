/**
 * Effect at a position whose queries forward to owner by index. States 0 and 1 are basic, 2 and 3
 * are blocking, and 3 counts as removed.
 */
public class StatusEffect extends Slot2 {

    public byte state;

    public int ticks;

    public int occupants;

    public Owner owner;

    public StatusEffect(Owner owner, short id, int posX, int posY) {
        super(id, posX, posY);
        this.owner = owner;
        state = 0;
    }

    /**
     * The subclass is chosen by the first of owner flags 0, 1 or 2 set for id. It returns null
     * when none is set.
     */
    public static StatusEffect create(Owner owner, short id, int posX, int posY) {
        StatusEffect building = null;
        if (owner.hasCategory(id, (byte)0)) {
            building = new Upkeep(owner, id, posX, posY);
        } else if (owner.hasCategory(id, (byte)1)) {
            building = new ChainedSprite(owner, id, posX, posY);
        } else if (owner.hasCategory(id, (byte)2)) {
            building = new ActionTimer(owner, id, posX, posY);
        }

        return building;
    }

    public final int getTileSize() {
        return owner.getTileSize(index);
    }

    public final byte getType() {
        return owner.getType(index);
    }

    public final int getStat(byte stat) {
        return owner.getStat(this.index, stat);
    }

    public final int getRank() {
        return Morale.moodDelta(owner.getAlignment(index));
    }

    /** The building's category (0 home, 1 venue, 2 workplace): venues hold no bound citizens. */
    public final byte getCategory() {
        return owner.getCategory(index);
    }

    public final boolean hasNegativeAlignment() {
        return owner.hasNegativeAlignment(index);
    }

    public int getMoodBonus() {
        return owner.getMoodBonus(index);
    }

    public final boolean isHome() {
        return owner.hasCategory(index, (byte)0);
    }

    public final boolean isWorkplace() {
        return owner.hasCategory(index, (byte)2);
    }

    public final boolean isVenue() {
        return owner.hasCategory(index, (byte)1);
    }

    public final void decrement() {
        occupants--;
    }

    public void onStart() { }

    /**
     * ticks counts while blocking or in state 1. A blocking effect enters state 3 at 45, and
     * because setState zeroes ticks and state 3 is still blocking, this repeats every 45 ticks.
     */
    public final void tick() {
        if (isBlocking()
            || 1 == state) {
            ticks++;
        }
        PlayerStats stats = GameApp.getInstance().world.stats;
        // In state 1, once ticks reaches MathUtil.randomShort(0, 2), the position is recorded on
        // every tick.
        if (1 == state
            && ticks >= MathUtil.randomShort((short)0, (short)2)) {
            stats.city.record(right, bottom);
        }
        if (isBlocking() && 45 <= ticks) {
            setState((byte)3);
        }
    }

    public int getUpkeep() {
        return -1;
    }

    /**
     * After the base fields the record holds four single bytes in writeTo order: occupants, index,
     * state, ticks. An unknown type leaves effect null and readFrom throws.
     */
    public static StatusEffect read(ByteStream stream, byte type) {
        StatusEffect effect = null;
        switch (type) {
        case 0:
            effect = Upkeep.create();
            break;
        case 1:
            effect = ChainedSprite.createDefault();
            break;
        case 2:
            effect = ActionTimer.create();
            break;
        default:
            break;
        }
        effect.readFrom(stream);
        effect.occupants = stream.readByte();
        // index is read as a signed byte, so indices above 127 come back negative.
        effect.index = stream.readByte();
        effect.state = stream.readByte();
        effect.ticks = stream.readByte();
        return effect;
    }

    /**
     * Queues the surplus, occupants minus the capacity, only when the category is not 1 and
     * the result is positive.
     */
    public final void releaseSurplus() {
        int surplus = occupants - getCapacity();

        if (getCategory() != 1) {
            if (surplus > 0) {
                CityManager.current().society.releaseFrom(this, surplus);
            }
        }
    }

    public final void setState(byte newState) {
        ticks = 0;
        state = newState;
        if (2 == state) {
            // State 2 starts ticks at the world tick count instead of 0.
            ticks = GameApp.getInstance().world.stats.tickCount;
        }
    }

    public final void writeTo(ByteStream stream) {
        super.writeTo(stream);
        // Each field is narrowed to one byte, so a value of 300 is written and read back as 44.
        stream.writeByte((byte)occupants);
        stream.writeByte((byte)index);
        stream.writeByte(state);
        stream.writeByte((byte)ticks);
    }

    public final boolean isNotRemoved() {
        return state != 3;
    }

    public final boolean isNotDemolished() {
        return state != 2;
    }

    public final boolean isBasic() {
        return state == 0 || 1 == state;
    }

    public final boolean isBlocking() {
        return state == 2 || state == 3;
    }

    /**
     * Six placeholder bytes. skipRead and skipWrite must keep the same count.
     */
    public static void skipRead(ByteStream stream) {
        for (int i = 0; i < 6; i++) {
            stream.readByte();
        }
    }

    public static void skipWrite(ByteStream stream) {
        for (int i = 0; i < 6; i++) {
            stream.writeByte((byte)0);
        }
    }

    public final int getCapacity() {
        return owner.getCapacity(index);
    }
}
