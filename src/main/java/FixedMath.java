/** 16.16 fixed point on int. Values are plain ints whose low 16 bits are the fraction. */
public final class FixedMath {
   /** A raw fixed-point value, taken as it is. */
   public static int fromRaw(int raw) {
      return raw;
   }

   /** 1 shifted left by n: fromPowerOfTwo(16) is 1.0. */
   public static int fromPowerOfTwo(int n) {
      return 1 << n;
   }

   public static int fixedZero() {
      return 0;
   }

   public static int[] zeroArray(int n) {
      return new int[n];
   }

   public static int normalize(int value) {
      return value;
   }

   public static boolean sameValue(int a, int b) {
      return a == b;
   }

   public static boolean isNonNegative(int value) {
      return value >= 0;
   }

   public static int add(int a, int b) {
      return a + b;
   }

   public static int subtract(int a, int b) {
      return a - b;
   }

   /** The plain product; callers shift the result themselves. */
   public static int multiply(int a, int b) {
      return a * b;
   }

   /** (a * b) >> shift, on 64 bits. */
   public static int multiplyShift(int a, int shift, int b) {
      return (int) (((long) a * b) >> shift);
   }

   /** (a << shift) / b, on 64 bits. */
   public static int divide(int a, int shift, int b) {
      return (int) (((long) a << shift) / b);
   }

   /** value >> shift. */
   public static int shiftRight(int shift, int value) {
      return value >> shift;
   }

   /** value << shift. */
   public static int shiftLeft(int shift, int value) {
      return value << shift;
   }

   /** value << shift, with the value first. */
   public static int shlFixed(int value, int shift) {
      return value << shift;
   }

   /** value with its low shift bits cleared. */
   public static int roundDown(int shift, int value) {
      return value & -(1 << shift);
   }
}
