/*
 * Checks the 16.16 fixed-point helpers: that products and quotients keep the fraction, which
 * argument the shift helpers take as the count, and that roundDown rounds down.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
   /**
    * Fixed-point 1.0, 65536 with 16 fraction bits.
    */
   private static final int ONE = FixedMath.fromPowerOfTwo(16);

   @Test
   public void productsAndQuotientsKeepTheFraction() {
      // Raw 32768 is 0.5, so half times half is 0.25, ONE / 4.
      int half = FixedMath.fromRaw(32768);
      assertEquals(ONE / 4, FixedMath.multiplyShift(half, 16, half));
      // PlayerStats: 100 / 4 as fixed point is 25.0
      assertEquals(25 * ONE, FixedMath.divide(FixedMath.shlFixed(100, 16), 16, FixedMath.shlFixed(4, 16)));
      // no overflow past 32 bits in the intermediate product
      assertEquals(30000 * ONE, FixedMath.multiplyShift(FixedMath.shlFixed(30000, 16), 16, ONE));
   }

   @Test
   public void shiftsTakeTheCountFirstExceptShlFixed() {
      // Raw 49152 is 0.75; 176 times that, shifted right 16, is 132.
      assertEquals(176 * 3 / 4, FixedMath.shiftRight(16, FixedMath.multiply(176, FixedMath.fromRaw(49152))));
      assertEquals(5 << 16, FixedMath.shlFixed(5, 16));
      assertEquals(5 << 2, FixedMath.shiftLeft(2, 5));
   }

   @Test
   public void roundDownDropsTheFractionTowardMinusInfinity() {
      assertEquals(3 * ONE, FixedMath.roundDown(16, 3 * ONE + 999));
      // -ONE - 1 is just below -1.0, so it rounds down to -2.0.
      assertEquals(-2 * ONE, FixedMath.roundDown(16, -ONE - 1));
   }
}
