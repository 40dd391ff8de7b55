/**
 * The city's buildings by zone: 0 homes (Upkeep), 1 venues (ChainedSprite), 2 workplaces
 * (ActionTimer), at most 200 in all. It is also the build selection: selectedType is the
 * selected building type, and selecting is set while a building picked on the map is to be
 * replaced by it.
 */
public final class CardZones {
    public StatusEffect[][] zones;
    public short[] counts;
    public boolean selecting;
    public short selectedType;

    public CardZones() {
        this.zones = new StatusEffect[3][200];
        this.counts = new short[3];
    }

    /**
     * Zone counts and records follow save's layout. Each card is put back on the map.
     */
    public static CardZones load(ByteStream in, PlayerStats stats, TileMap map) {
        CardZones deck = new CardZones();
        int total = 0;
        for (byte zone = 0; zone < 3; zone++) {
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                StatusEffect card = StatusEffect.read(in, zone);
                deck.zones[zone][i] = card;
                map.placeBlock(card);
            }
            deck.counts[zone] = n;
            total += n;
        }
        for (int i = total; i < 200; i++) {
            StatusEffect.skipRead(in);
        }
        return deck;
    }

    /**
     * For each zone a short count and 6 bytes per card; the records are padded to 200 cards.
     */
    public final void save(ByteStream out) {
        int total = 0;
        for (int zone = 0; zone < 3; zone++) {
            out.writeShort(this.counts[zone]);
            for (int i = 0; i < this.counts[zone]; i++) {
                this.zones[zone][i].writeTo(out);
            }
            total += this.counts[zone];
        }
        for (int i = total; i < 200; i++) {
            StatusEffect.skipWrite(out);
        }
    }

    private static Owner owner() {
        return GameApp.getInstance().world.buildingTypes;
    }

    // The zone follows the first of owner flags 0, 1 and 2 set for the type, as in
    // StatusEffect.create.
    private static byte zoneOf(StatusEffect card) {
        if (card.isHome()) {
            return 0;
        }
        if (card.isVenue()) {
            return 1;
        }
        return card.isWorkplace() ? (byte) 2 : (byte) 0;
    }

    public final void addCard(StatusEffect card) {
        byte zone = zoneOf(card);
        this.zones[zone][this.counts[zone]++] = card;
    }

    public final void removeCard(StatusEffect card) {
        byte zone = zoneOf(card);
        int i = 0;
        while (this.zones[zone][i] != card) {
            i++;
        }
        this.removeAt(zone, i);
    }

    // The last card of the zone takes the freed place, so the order is not kept.
    private void removeAt(int zone, int i) {
        int last = this.counts[zone] - 1;
        this.zones[zone][i] = this.zones[zone][last];
        this.zones[zone][last] = null;
        this.counts[zone] = (short) last;
    }

    /**
     * 200 buildings in all, as many as the save holds: no room for another.
     */
    public final boolean isFull() {
        return this.counts[0] + this.counts[1] + this.counts[2] >= 200;
    }

    public final StatusEffect[] getZone(byte zone) {
        return this.zones[zone];
    }

    public final int getZoneCount(byte zone) {
        return this.counts[zone];
    }

    /**
     * The first card in the given state, zone 0 first, or null.
     */
    public final StatusEffect find(byte state) {
        for (int zone = 0; zone < 3; zone++) {
            for (int i = 0; i < this.counts[zone]; i++) {
                if (this.zones[zone][i].state == state) {
                    return this.zones[zone][i];
                }
            }
        }
        return null;
    }

    /**
     * Start of a tick: every card starts its count again.
     */
    public final void resetAll() {
        for (int zone = 0; zone < 3; zone++) {
            for (int i = 0; i < this.counts[zone]; i++) {
                this.zones[zone][i].onStart();
            }
        }
    }

    /**
     * Cards holding more than their slots hand the surplus back to the society.
     */
    public final void updateAll() {
        for (int zone = 0; zone < 3; zone++) {
            for (int i = 0; i < this.counts[zone]; i++) {
                this.zones[zone][i].releaseSurplus();
            }
        }
    }

    /**
     * Ticks every card. A card that reaches state 3 leaves its zone and the map; the card moved
     * into its place is ticked next.
     */
    public final void tickAndPrune() {
        TileMap map = GameApp.getInstance().world.stage;
        for (int zone = 0; zone < 3; zone++) {
            int i = 0;
            while (i < this.counts[zone]) {
                StatusEffect card = this.zones[zone][i];
                card.tick();
                if (!card.isNotRemoved()) {
                    this.removeAt(zone, i);
                    map.applyDrop(card);
                    continue;
                }
                i++;
            }
        }
    }

    /**
     * Per-cycle upkeep: homes cost Upkeep.cost, venues and workplaces their getUpkeep.
     */
    public final int totalUpkeep() {
        int total = 0;
        for (int zone = 0; zone < 3; zone++) {
            for (int i = 0; i < this.counts[zone]; i++) {
                StatusEffect card = this.zones[zone][i];
                if (zone == 0) {
                    total += ((Upkeep) card).cost();
                } else {
                    total += card.getUpkeep();
                }
            }
        }
        return total;
    }

    /**
     * Free home places.
     */
    public final int freeHomes() {
        int total = 0;
        for (int i = 0; i < this.counts[0]; i++) {
            total += ((Upkeep) this.zones[0][i]).remaining();
        }
        return total;
    }

    /**
     * Free workplaces.
     */
    public final int freeJobs() {
        int total = 0;
        for (int i = 0; i < this.counts[2]; i++) {
            total += ((ActionTimer) this.zones[2][i]).remaining();
        }
        return total;
    }

    // A random index below n, or 0 when n is 0.
    private static int randomStart(int n) {
        return n > 0 ? MathUtil.randomShort((short) 0, (short) (n - 1)) : 0;
    }

    // Scans zone from a random start for the first card that has room, preferring state 0.
    private StatusEffect pickWithRoom(int zone) {
        int n = this.counts[zone];
        int start = randomStart(n);
        StatusEffect chosen = null;
        boolean found = false;
        for (int k = 0; k < n && !found; k++) {
            StatusEffect card = this.zones[zone][(k + start) % n];
            boolean room = zone == 0 ? ((Upkeep) card).hasRemaining() : ((ActionTimer) card).canAdvance();
            if (room) {
                chosen = card;
                if (card.state == 0) {
                    found = true;
                }
            }
        }
        return chosen;
    }

    /**
     * A home with room, which takes one more resident, or null.
     */
    public final Upkeep pickHome() {
        Upkeep home = (Upkeep) this.pickWithRoom(0);
        if (home != null) {
            home.advance();
        }
        return home;
    }

    /**
     * A workplace with room, which takes one more worker, or null.
     */
    public final ActionTimer pickWorkplace() {
        ActionTimer work = (ActionTimer) this.pickWithRoom(2);
        if (work != null) {
            work.advance();
        }
        return work;
    }

    /**
     * A venue that accepts a visit, scanning from a random start, or null.
     */
    public final ChainedSprite pickVenue(boolean active) {
        int n = this.counts[1];
        int start = randomStart(n);
        for (int k = 0; k < n; k++) {
            ChainedSprite venue = (ChainedSprite) this.zones[1][(k + start) % n];
            if (venue.canAccept(active)) {
                return venue;
            }
        }
        return null;
    }

    /**
     * The venue with the lowest upkeep (getUpkeep, as totalUpkeep counts it), the first of equals,
     * or null when there is no venue.
     */
    public final ChainedSprite pickLowestCost() {
        ChainedSprite lowest = null;
        for (int i = 0; i < this.counts[1]; i++) {
            ChainedSprite venue = (ChainedSprite) this.zones[1][i];
            if (lowest == null || venue.getUpkeep() < lowest.getUpkeep()) {
                lowest = venue;
            }
        }
        return lowest;
    }

    /**
     * Cost of the selected building type, before the city's cost scale.
     */
    public final int costOf() {
        return owner().getCost(this.selectedType);
    }

    /**
     * Morale direction (-3..3) that the selected building type needs.
     */
    public final byte getAlignment() {
        return owner().getAlignment(this.selectedType);
    }

    public final void setSelectedType(byte type) {
        this.selectedType = type;
    }

    public final void select(short type) {
        this.selectedType = type;
        this.selecting = true;
    }

    public final void deselect() {
        this.selecting = false;
    }
}
