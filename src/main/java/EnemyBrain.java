public final class EnemyBrain {
   public EnemyBrain() {
      this.lastState = 2;
      // State 2 means nothing is queued: startBehavior skips it and popSlot refills with it.
      this.state = 2;
      this.timer = 3;
      this.history = new byte[1];
      this.initHistory();
   }

   public EarthquakeEvent behavior;
   public byte state;
   public byte lastState;
   public byte[] history = null;
   public boolean attacking;
   public int remaining;
   public int timer;

   public final void save(ByteStream out) {
      // Field order must match load. Padding stands in for an absent behavior so load can skip the
      // same space.
      boolean present = this.hasBehavior();
      out.writeBoolean(present);
      if (present) {
         this.behavior.write(out);
      } else {
         EarthquakeEvent.writePadding(out);
      }

      for(int index = 0; index < 1; ++index) {
         out.writeByte(this.history[index]);
      }

      out.writeByte(this.lastState);
      out.writeByte(this.state);
      // remaining and timer are stored as single bytes.
      out.writeByte((byte)this.remaining);
      out.writeBoolean(this.attacking);
      out.writeByte((byte)this.timer);
   }

   public final boolean hasBehavior() {
      return this.behavior != null;
   }

   private void clearBehavior() {
      this.behavior = null;
   }

   public final void update() {
      if (this.behavior != null) {
         this.behavior.tick();
         if (this.behavior.isFinished()) {
            this.clearBehavior();
         }
      }

   }

   public final byte think() {
      GameApp app = GameApp.getInstance();
      byte result = 2;
      if (!this.attacking) {
         // Pattern 4's owner forces the attack check, with chance 100 and timer -1; otherwise a
         // 20% roll gates it and the timer is kept.
         boolean forced = app.patterns.get((byte)4).flagged;
         if (forced || GameUtil.rollPercent(20)) {
            int chance;
            if (forced) {
               chance = 100;
            } else {
               chance = 50;
            }

            int delay;
            if (forced) {
               delay = -1;
            } else {
               delay = this.timer;
            }

            this.timer = delay;
            // An attack needs a remaining slot and an expired timer.
            if (this.remaining > 0 && this.timer <= 0 && GameUtil.rollPercent(chance)) {
               this.attacking = true;
               // randomShort(0, remaining - 1) is 0 for remaining 1, so slot 0 is popped.
               this.state = this.popSlot(MathUtil.randomShort((short)0, (short)(this.remaining - 1)));
            } else {
               byte picked = (byte)MathUtil.randomShort((short)0, (short)0);
               this.state = picked;
            }

            return 0;
         }
      } else {
         // An attack lasts one think call; the next call starts its behavior and returns 1.
         this.attacking = false;
         this.rest();
         return 1;
      }

      return result;
   }

   public final void tick() {
      // Counts down to 0; a negative forced timer is left as it is.
      if (this.timer > 0) {
         --this.timer;
      }

   }

   private void rest() {
      this.startBehavior();
      GameApp.getInstance().world.stats.needsRedraw = true;
      this.timer = 7;
   }

   private void startBehavior() {
      if (this.state != 2) {
         this.behavior = new EarthquakeEvent(this.state);
         this.behavior.reset();
         this.lastState = this.state;
         this.state = 2;
      }

   }

   private void initHistory() {
      for(int index = 0; index < 1; ++index) {
         this.setSlot(index, (byte)index);
      }

      this.remaining = 1;
   }

   private void setSlot(int index, byte value) {
      this.history[index] = value;
   }

   private byte popSlot(int index) {
      byte value = this.history[index];
      int source = index + 1;

      while(index < 0) {
         this.setSlot(index, this.history[source++]);
         ++index;
      }

      this.setSlot(0, (byte)2);
      --this.remaining;
      return value;
   }

   public static EnemyBrain load(ByteStream in) {
      EnemyBrain brain = new EnemyBrain();
      if (in.readBoolean()) {
         brain.behavior = EarthquakeEvent.read(in);
      } else {
         EarthquakeEvent.skipPadding(in);
      }

      for(int index = 0; index < 1; ++index) {
         brain.history[index] = in.readByte();
      }

      brain.lastState = in.readByte();
      brain.state = in.readByte();
      brain.remaining = in.readByte();
      brain.attacking = in.readBoolean();
      brain.timer = in.readByte();
      return brain;
   }
}
