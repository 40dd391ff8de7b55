/** Bytes and bits packed into one int. */
public final class BitFlags {
   public int value;

   public final byte getByte(int i) {
      // Byte i sits in bits 8i to 8i+7, so i=1 shifts right by 8 before the cast keeps the low
      // eight bits.
      return (byte) (this.value >> (i << 3));
   }

   public final void setByte(int i, byte b) {
      int shift = i << 3;
      // Masking b with 255 stops a negative byte, such as -1, from spilling its sign bits past its
      // own eight bits.
      this.value = this.value & ~(255 << shift) | (b & 255) << shift;
   }

   public final boolean getBit(int n) {
      return (this.value >> n & 1) == 1;
   }

   public final void setBit(int n, boolean on) {
      if (on) {
         this.value |= 1 << n;
      } else {
         this.value &= ~(1 << n);
      }
   }
}
