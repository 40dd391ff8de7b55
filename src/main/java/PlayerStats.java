/**
 * Holds a player's money, turn counters and phase, and drives the city simulation. advance
 * accumulates elapsed time while canAct holds, and every 4000 units it runs tick, which collects
 * income. Every fifteenth tick ends a turn with upkeep, mood decay and a cycle increment.
 * runToCompletion repeats advance until a turn ends or a call fails to tick. addMoney scales each
 * amount by the current money and caps the total at 99999. readFrom and writeTo use the same field
 * order.
 */
public final class PlayerStats {
   public GameSession world;
   public CityManager city;
   public int money;
   public CityStats cityStats;
   public EnemyBrain disasters;
   public Morale mood;
   public byte phase;
   public boolean enabled;
   public int timeScale;
   public int tickCount;
   public int cycles;
   public boolean needsRedraw;
   public int accumulator;

   public final int getAvailable() {
      // Money minus the pending card cost during placement. For example, 8000 with a cost of 1200
      // gives 6800, and the result goes negative when the cost exceeds the money.
      int pending = 0;
      if(this.world.stage.isPlacing()) {
         pending = this.city.cost();
      }

      return this.money - pending;
   }

   // Gains shrink as money grows.
   private void addMoney(int amount) {
      // Negative amounts are scaled too: at 45000 a payment of 1000 removes only 500. There is an
      // upper cap but no lower clamp.
      int current = this.money;
      // The bands test the money before the change. At 25000, a gain of 1000 adds 750; at 65000,
      // it adds 250.
      if(current >= 60000) {
         amount = amount * 25 / 100;
      } else if(current >= 40000) {
         amount = amount * 50 / 100;
      } else if(current >= 20000) {
         amount = amount * 75 / 100;
      }

      this.money += amount;
      this.money = MathUtil.min(99999, this.money);
   }

   public final Society getSociety() {
      return this.city.society;
   }

   private void resetCounters() {
      this.tickCount = 0;
      this.accumulator = 0;
   }

   public final boolean canAct() {
      // The constructor sets phase 4, so advance does nothing until setSuspended(false) or a
      // loaded phase of 0 makes this true.
      return !this.world.stage.isPlacing() && this.phase == 0;
   }

   private static boolean isNormal(byte kind) {
      return 0 <= kind && kind <= 4;
   }

   private static boolean isSpecial(byte kind) {
      return 5 <= kind && kind <= 9;
   }

   public final int getValue(byte kind) {
      // Kinds 0 to 4 read city stats, and 5 to 9 read society ratings 0 to 4. Anything else gives
      // 100.
      return isNormal(kind)?this.cityStats.getStat(kind):(isSpecial(kind)?this.getSociety().getRating((byte)(kind - 5)):100);
   }

   public static PlayerStats readFrom(ByteStream stream, GameSession session, TileMap map) {
      // Passing false skips creating sub-objects, because each one is read from the stream. The
      // read order must match writeTo, and tickCount is stored as a single byte.
      PlayerStats stats = new PlayerStats(session, false);
      stats.money = stream.readInt();
      stats.tickCount = stream.readByte();
      stats.cycles = stream.readInt();
      stats.phase = stream.readByte();
      stats.cityStats = CityStats.read(stream);
      stats.mood = Morale.load(stream);
      stats.disasters = EnemyBrain.load(stream);
      stats.city = CityManager.load(stream, session, stats, map);
      return stats;
   }

   private void tick() {
      ++this.tickCount;
      this.city.resetZones();
      this.disasters.update();
      this.city.tick();
      this.collectIncome();
      this.city.resetSociety();
      // Phase 1 runs the disaster think step and returns to phase 0, and phase 2 returns to 0 at
      // once. So after tick 5 or tick 10 the phase is 0 again.
      if(this.tickCount == 5) {
         this.setPhase((byte)1);
      }

      if(this.tickCount == 10) {
         this.setPhase((byte)2);
      }

      // At fifteen ticks the turn ends. resetCounters zeroes tickCount and the accumulator, which
      // discards any time left over.
      if(this.tickCount >= 15) {
         this.endTurn();
         this.resetCounters();
      }

   }

   private void endTurn() {
      this.payUpkeep();
      this.mood.decay();
      ++this.cycles;
      this.disasters.tick();
      // needsRedraw is set only while runToCompletion has disabled the stats, and setting it ends
      // that loop.
      if(!this.enabled) {
         this.needsRedraw = true;
      }

   }

   public final void finish() {
      this.cityStats.loadLevels();
   }

   private void collectIncome() {
      this.addMoney(this.city.income());
   }

   private void payUpkeep() {
      this.addMoney(-this.city.upkeep());
   }

   /**
    * Phases 1 and 2 recurse back to 0. Other values, such as the initial 4, stay as set.
    */
   private void setPhase(byte newPhase) {
      this.phase = newPhase;
      switch(newPhase) {
      case 0:
         return;
      case 1:
         this.disasters.think();
         this.setPhase((byte)0);
         return;
      case 2:
         this.setPhase((byte)0);
         return;
      default:
      }
   }

   public final void writeTo(ByteStream stream) {
      stream.writeInt(this.money);
      // tickCount stays below 15 after each tick, so it fits in the byte.
      stream.writeByte((byte)this.tickCount);
      stream.writeInt(this.cycles);
      stream.writeByte(this.phase);
      this.cityStats.write(stream);
      this.mood.save(stream);
      this.disasters.save(stream);
      this.city.save(stream);
   }

   public final void pause() {
      this.cityStats.release();
   }

   public final boolean isLoaded() {
      return this.cityStats.isReady();
   }

   public final boolean isLoading() {
      // Reports false before cityStats exists, instead of reading through a null reference.
      return this.cityStats == null?false:this.cityStats.isActive();
   }

   public PlayerStats(GameSession session, boolean create) {
      this.world = session;
      this.money = 8000;
      this.phase = 4;
      this.enabled = true;
      this.timeScale = FixedMath.fromRaw(16);
      if(create) {
         this.cityStats = new CityStats();
         this.mood = new Morale();
         this.disasters = new EnemyBrain();
         this.city = new CityManager(session);
      }
   }

   public final boolean advance(int delta) {
      // At most one tick per call. For example, with an accumulator of 3000 and a delta of 1500,
      // the sum 4500 drops to 500, one tick runs and true is returned. A delta of 9000 still ticks
      // only once.
      if(this.canAct()) {
         this.accumulator += delta;
         // The society advances on every allowed call by delta scaled with timeScale, whether or
         // not a tick follows.
         int scaled = FixedMath.normalize(FixedMath.multiply(delta, this.timeScale));
         this.getSociety().advance(scaled);
         if(this.accumulator >= 4000) {
            this.accumulator -= 4000;
            this.tick();
            return true;
         }
      }

      return false;
   }

   public final void setSuspended(boolean suspended) {
      if(!suspended) {
         this.cityStats.resetStats();
         this.setPhase((byte)0);
      }

   }

   public final void runToCompletion() {
      this.enabled = false;
      this.needsRedraw = false;

      while(!this.needsRedraw) {
         if(!this.advance(4000)) {
            this.needsRedraw = true;
         }
      }

      this.enabled = true;
   }

   public final boolean tryConsume() {
      // Returns true whenever the city is affordable and aligned, but pays only while a card is
      // being selected.
      if(this.hasEnoughMoney() && this.matchesDirection()) {
         if(this.city.zones.selecting) {
            this.pay();
         }

         return true;
      } else {
         return false;
      }
   }

   public final void pay() {
      this.addMoney(-this.city.cost());
   }

   public final void reset() {
      this.cityStats.loadResource();
   }

   public final boolean isReady() {
      return this.hasEnoughMoney() && this.matchesDirection();
   }

   public final boolean hasEnoughMoney() {
      int cost = this.city.cost();
      return this.money >= cost;
   }

   public final boolean matchesDirection() {
      byte dir = this.city.getAlignment();
      byte mood = this.mood.computeMood();
      // Alignment 0 accepts any mood. 1 needs mood of at least 0 and -1 needs mood of at most 0.
      // Beyond that, 3 needs mood of at least 3 and -2 needs mood of at most -2.
      return dir == 0 ||
         ((dir != 1 || mood >= 0) &&
         (dir != -1 || mood <= 0) &&
         (dir >= -1 || mood <= dir) &&
         (dir <= 1 || mood >= dir));
   }

   public final void handleCommand(byte id, int arg) {
      // The tens digit of arg picks the stat and the units digit times 5 gives the amount, negated
      // for id 2. For example, id 1 with arg 23 adds 15 to city stat 2, and id 2 with arg 71 sets
      // society weight 2 from 100 divided by -5. A units digit of 0 clears the bonus or weight. Id
      // 0 goes through addMoney, so its scaling and cap apply, and id 3 maps 0..99 onto a mood of
      // -100..100.
      switch(id) {
      case 0:
         this.addMoney(20000);
         break;
      case 1:
      case 2:
         int stat = arg / 10;
         int step = arg % 10 * 5;
         int amount = id == 2?-step:step;
         if(stat < 5) {
            if(amount != 0) {
               this.cityStats.addBonus((byte)stat, amount);
            } else {
               this.cityStats.clearBonus((byte)stat);
            }
         } else {
            stat -= 5;
            Society society = this.getSociety();
            if(amount != 0) {
               amount = FixedMath.shlFixed(amount, 16);
               int hundred = FixedMath.shlFixed(100, 16);
               society.setWeight((byte)stat, FixedMath.divide(hundred, 16, amount));
            } else {
               society.resetWeight((byte)stat);
            }
         }
         break;
      case 3:
         this.mood.value = GameUtil.interpolate(arg, 0, 99, -100, 100);
      }

   }
}
