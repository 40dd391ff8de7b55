/**
 * Reads a short record count, then a block whose length is three bytes per record plus four.
 */
public final class BlockIo {
   private static int recordSize() {
      return 3;
   }

   private static int blockSize(short records) {
      // For example, 5 records give 19 bytes.
      return records * recordSize() + 4;
   }

   public static byte[] readBlock(ObjectReader reader, byte[] fallback) {
      short records = reader.readShortValue();
      // When reading is unsupported the count is still consumed and fallback comes back unchanged.
      if (ObjectReader.isSupported()) {
         fallback = reader.readByteArrayN(blockSize(records));
      }

      return fallback;
   }
}
