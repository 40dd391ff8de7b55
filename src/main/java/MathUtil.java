/**
 * Shares one random sequence through GameHolder's seed, so setSeed makes later randomShort results
 * repeat; also holds small integer helpers.
 */
public final class MathUtil {
   public static short randomShort(short low, short high) {
      // Inclusive range: randomShort(0, 3) is nextRandom() % 4, 0 to 3; equal bounds return low
      // without advancing the seed.
      return high == low ? low : (short)(low + nextRandom() % (high - low + 1));
   }

   // linear congruential step on the shared seed
   private static int nextRandom() {
      int seed = GameHolder.getInstance().randomSeed * 214013 + 2531011;
      GameHolder.getInstance().randomSeed = seed;
      // Keeps bits 16 to 30 of the new seed, a value from 0 to 32767.
      return seed >> 16 & 0x7fff;
   }

   public static void setSeed(int seed) {
      GameHolder.getInstance().randomSeed = seed;
   }

   public static int mod(int value, int divisor) {
      // Java's % keeps the sign of value: mod(-3, 5) has -3 % 5 = -3, plus 5 gives 2.
      int result = value % divisor;
      if (result < 0) {
         result += divisor;
      }

      return result;
   }

   public static int abs(int value) {
      if (value < 0) {
         value = -value;
      }

      return value;
   }

   public static int min(int first, int second) {
      if (first < second) {
         second = first;
      }

      return second;
   }

   public static short minShort(short first, short second) {
      if (first < second) {
         second = first;
      }

      return second;
   }

   public static int max(int first, int second) {
      if (first > second) {
         second = first;
      }

      return second;
   }

   public static short maxShort(short first, short second) {
      if (first > second) {
         second = first;
      }

      return second;
   }
}
