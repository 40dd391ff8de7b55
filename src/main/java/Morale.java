/**
 * Tracks a signed morale value that status effects raise or lower by their rank. computeMood maps
 * it to a mood from -3 to 3, with higher values giving lower moods. save writes value as a short,
 * then mood, flag and tier as a byte. load reads them back in that order, and tier starts at 3.
 */
public final class Morale {
   public int value;
   public byte mood = 0;
   public boolean flag;
   public int tier;

   public Morale() {
      this.tier = 3;
   }

   public final void save(ByteStream stream) {
      // value is cut to 16 bits, so values outside the short range change on a save and load round
      // trip.
      stream.writeShort((short)this.value);
      stream.writeByte(this.mood);
      stream.writeBoolean(this.flag);
      stream.writeByte((byte)this.tier);
   }

   public final void decay() {
      this.value -= this.value * 0 / 100;
   }

   private void adjust(int amount) {
      this.value += amount;
   }

   public final void increase(StatusEffect effect) {
      this.adjust(effect.getRank());
   }

   public final void decrease(StatusEffect effect) {
      this.adjust(-effect.getRank());
   }

   public final byte computeMood() {
      byte result = 0;
      // Thresholds are strict. 70 gives -2, 71 gives -3, and anything from -15 to 15 gives 0.
      if (this.value > 70) {
         result = -3;
      } else if (this.value > 30) {
         result = -2;
      } else if (this.value > 15) {
         result = -1;
      } else if (this.value < -70) {
         result = 3;
      } else if (this.value < -30) {
         result = 2;
      } else if (this.value < -15) {
         result = 1;
      }

      return result;
   }

   public final void updateMood() {
      // mood changes only here. increase and decrease leave it unchanged until this is called.
      this.mood = this.computeMood();
   }

   public final int clampedValue() {
      // Only the returned number is limited to -100 to 100, and value itself stays as it is.
      return this.value < -100 ? -100 : (this.value > 100 ? 100 : this.value);
   }

   public static int moodDelta(byte mood) {
      byte delta = 0;
      // Moods -3 to -1 give 5 and moods 1 to 3 give -5. Mood 0 and anything outside -3 to 3 give
      // 0.
      switch(mood) {
      case -3:
      case -2:
      case -1:
         delta = 5;
         break;
      case 1:
      case 2:
      case 3:
         delta = -5;
      }

      return delta;
   }

   public static Morale load(ByteStream stream) {
      Morale morale = new Morale();
      morale.value = stream.readShort();
      morale.mood = stream.readByte();
      morale.flag = stream.readBoolean();
      morale.tier = stream.readByte();
      return morale;
   }
}
