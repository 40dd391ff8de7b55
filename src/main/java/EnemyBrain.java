public final class EnemyBrain {
   public EnemyBrain() {
      this.lastKind = 2;
      // Kind 2 means nothing is queued: startDisaster skips it and popSlot refills with it.
      this.nextKind = 2;
      this.timer = 3;
      this.pool = new byte[1];
      this.initPool();
   }

   public EarthquakeEvent disaster;
   public byte nextKind;
   public byte lastKind;
   public byte[] pool = null;
   public boolean due;
   public int remaining;
   public int timer;

   public final void save(ByteStream out) {
      // Field order must match load. Padding stands in for an absent disaster so load can skip the
      // same space.
      boolean present = this.hasDisaster();
      out.writeBoolean(present);
      if (present) {
         this.disaster.write(out);
      } else {
         EarthquakeEvent.writePadding(out);
      }

      for(int index = 0; index < 1; ++index) {
         out.writeByte(this.pool[index]);
      }

      out.writeByte(this.lastKind);
      out.writeByte(this.nextKind);
      // remaining and timer are stored as single bytes.
      out.writeByte((byte)this.remaining);
      out.writeBoolean(this.due);
      out.writeByte((byte)this.timer);
   }

   public final boolean hasDisaster() {
      return this.disaster != null;
   }

   private void clearDisaster() {
      this.disaster = null;
   }

   public final void update() {
      if (this.disaster != null) {
         this.disaster.tick();
         if (this.disaster.isFinished()) {
            this.clearDisaster();
         }
      }

   }

   public final byte think() {
      GameApp app = GameApp.getInstance();
      byte result = 2;
      if (!this.due) {
         // Pattern 4's owner forces the disaster check, with chance 100 and timer -1; otherwise a
         // 20% roll gates it and the timer is kept.
         boolean forced = app.patterns.get((byte)4).flagged;
         if (forced || GameUtil.rollPercent(20)) {
            int chance;
            if (forced) {
               chance = 100;
            } else {
               chance = 50;
            }

            if (forced) {
               this.timer = -1;
            }

            // A disaster needs a remaining slot and an expired timer.
            if (this.remaining > 0 && this.timer <= 0 && GameUtil.rollPercent(chance)) {
               this.due = true;
               // randomShort(0, remaining - 1) is 0 for remaining 1, so slot 0 is popped.
               this.nextKind = this.popSlot(MathUtil.randomShort((short)0, (short)(this.remaining - 1)));
            } else {
               this.nextKind = (byte)MathUtil.randomShort((short)0, (short)0);
            }

            return 0;
         }
      } else {
         // A picked disaster waits one think call; the next call starts it and returns 1.
         this.due = false;
         this.strike();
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

   private void strike() {
      this.startDisaster();
      GameApp.getInstance().world.stats.needsRedraw = true;
      this.timer = 7;
   }

   private void startDisaster() {
      if (this.nextKind != 2) {
         this.disaster = new EarthquakeEvent(this.nextKind);
         this.disaster.reset();
         this.lastKind = this.nextKind;
         this.nextKind = 2;
      }

   }

   private void initPool() {
      for(int index = 0; index < 1; ++index) {
         this.setSlot(index, (byte)index);
      }

      this.remaining = 1;
   }

   private void setSlot(int index, byte value) {
      this.pool[index] = value;
   }

   private byte popSlot(int index) {
      byte value = this.pool[index];
      int source = index + 1;

      while(index < 0) {
         this.setSlot(index, this.pool[source++]);
         ++index;
      }

      this.setSlot(0, (byte)2);
      --this.remaining;
      return value;
   }

   public static EnemyBrain load(ByteStream in) {
      EnemyBrain brain = new EnemyBrain();
      if (in.readBoolean()) {
         brain.disaster = EarthquakeEvent.read(in);
      } else {
         EarthquakeEvent.skipPadding(in);
      }

      for(int index = 0; index < 1; ++index) {
         brain.pool[index] = in.readByte();
      }

      brain.lastKind = in.readByte();
      brain.nextKind = in.readByte();
      brain.remaining = in.readByte();
      brain.due = in.readBoolean();
      brain.timer = in.readByte();
      return brain;
   }
}
