/**
 * Computes a table-driven 32-bit CRC over len bytes from start, rebuilding the 256-entry table on
 * each call, starting from all ones and inverting the result; toUnsigned masks a byte to 0..255.
 */
public final class Crc32Util {
   public static long crc32(byte[] bytes, int start, int len) {
      long[] crctable = new long[256];

      int n;
      int k;
      for(n = 0; n < 256; ++n) {
         long c = n;

         for(k = 0; k < 8; ++k) {
            if((c & 1L) != 0L) {
               c = 3988292384L ^ c >> 1;
            } else {
               c >>= 1;
            }
         }

         crctable[n] = c;
      }

      long crc = 4294967295L;
      for(n = start; n < len + start; ++n) {
         crc = crctable[(int)(crc ^ bytes[n]) & 255] ^ crc >> 8;
      }

      return crc ^ 4294967295L;
   }

   public static int toUnsigned(byte b) {
      return b & 255;
   }
}
