import java.io.IOException;
import java.io.InputStream;

/** Reads a resource stored as numbered chunk files. The first chunk starts
 *  with the chunk size and the total length as big-endian ints. */
public final class ResourceStream extends Stream {
   /** 4-byte scratch for readByte and readInt. */
   public byte[] scratch = new byte[4];
   /** Stream of the current chunk; null if it could not be opened. */
   public InputStream stream;
   /** Total length of the resource. */
   public int totalLength;
   /** Size of a full chunk. */
   public int blockSize;
   /** Bytes read from the current chunk. */
   public int positionInChunk;
   /** Index of the current chunk. */
   public int blockIndex;
   /** Length of the current chunk. */
   public int chunkLength;
   /** Base path of the chunk files. */
   public TextBuffer resourcePath = new TextBuffer();

   public ResourceStream(final TextBuffer name) {
      this.open(name);
   }

   private boolean isOpen() {
      return this.stream != null;
   }

   /** Builds the base path "/" + name + "." and reads the header of chunk 0. */
   private void open(final TextBuffer name) {
      this.resourcePath.set(
         TextBuffer.fromByte((byte) 47 /* '/' */)
            .concat(name)
            .concat(TextBuffer.fromByte((byte) 46 /* '.' */)));

      this.openChunk(0);
      if (this.isOpen()) {
         // 4096 is a temporary length, so the two header ints can be read before the chunk size is
         // known.
         this.totalLength = 4096;
         this.chunkLength = this.totalLength;
         int size = this.readInt();
         final int total = this.readInt();
         this.positionInChunk += 8;
         // A size of zero or above the total means one chunk holds everything. Example: size 0,
         // total 3000 gives one 3000-byte chunk.
         if (size == 0 || total < size) {
            size = total;
         }
         this.chunkLength = size;
         this.totalLength = total;
         this.blockSize = size;
         // The header reads left positionInChunk above 0, so this reopens chunk 0 at its first
         // byte.
         this.seek(0);
      }
   }

   /** Reads one byte, moving on to the next chunk when needed. */
   @Override
   public final byte readByte() {
      if (this.positionInChunk >= this.chunkLength) {
         this.closeStream();
         ++this.blockIndex;
         this.openChunk(this.blockIndex);
      }
      try {
         int read = 0;
         while (read < 1) {
            final int count = this.stream.read(this.scratch, 0, 1);
            if (count < 0) {
               throw new IOException();
            }
            read += count;
         }
      }
      catch (Exception ex) {
      }
      // A failed read is dropped: the position still advances, and the byte returned is whatever
      // scratch[0] held.
      ++this.positionInChunk;
      return this.scratch[0];
   }

   /** Reads 4 bytes as a big-endian int. */
   @Override
   public final int readInt() {
      this.read(this.scratch, 0, 4);
      return (this.scratch[0] & 0xFF) << 24 | (this.scratch[1] & 0xFF) << 16
         | (this.scratch[2] & 0xFF) << 8 | (this.scratch[3] & 0xFF);
   }

   /** Reads n bytes into data starting at offset, across as many chunks as needed. */
   @Override
   public final int read(final byte[] data, final int offset, final int n) {
      int remaining = n; // bytes still owed
      int doneSlice; // bytes taken from the current chunk
      int blockAvail; // bytes left in the current chunk
      do {
         blockAvail = this.chunkLength - this.positionInChunk;
         if (blockAvail <= 0) {
            this.closeStream();
            ++this.blockIndex;
            this.openChunk(this.blockIndex);
            blockAvail = this.chunkLength;
         }
         doneSlice = MathUtil.min(remaining, blockAvail);
         try {
            int done = 0;
            while (done < doneSlice) {
               // Example: n 10 with 6 bytes taken from the previous chunk writes the rest starting
               // at offset + 6.
               final int read = this.stream.read(data, offset + n - remaining + done, doneSlice - done);
               if (read < 0) {
                  throw new IOException();
               }
               done += read;
            }
         }
         catch (Exception ex) {
         }
         // The full slice is counted even if the read failed, so read always returns n. An empty
         // chunk (a missing resource, or a read past the last chunk) ends the read.
         this.positionInChunk += doneSlice;
         remaining -= doneSlice;
      } while (remaining > 0 && doneSlice > 0);
      return n;
   }

   /** Moves to an absolute byte position within the resource. */
   public final void seek(final int position) {
      // An empty resource (total length 0) has no chunk to move to.
      if (this.blockSize == 0) {
         return;
      }
      int targetBlock;
      int targetPos;
      // Positions past the end go to the end of the last chunk. Example: total 10000, block 4096:
      // chunk 2, position 1808.
      if (position >= this.totalLength) {
         targetBlock = (this.totalLength - 1) / this.blockSize;
         targetPos = this.totalLength - targetBlock * this.blockSize;
      }
      else {
         targetBlock = position / this.blockSize;
         targetPos = position % this.blockSize;
      }
      // Another chunk, or a move backward, reopens the chunk; a forward move within the same chunk
      // skips only the difference.
      if (targetBlock != this.blockIndex || targetPos < this.positionInChunk) {
         this.blockIndex = targetBlock;
         this.closeStream();
         this.openChunk(this.blockIndex);
      }
      else {
         targetPos -= this.positionInChunk;
      }
      int delta = 0;
      long lastSkip = -1L;
      try {
         // Stops when skip returns 0, so positionInChunk can end short of the target.
         while (delta < targetPos && lastSkip != 0L) {
            lastSkip = this.stream.skip(targetPos - delta);
            delta += (int) lastSkip;
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      this.positionInChunk += delta;
   }

   private void closeStream() {
      try {
         this.stream.close();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      this.stream = null;
   }

   /** Opens the given chunk; the last chunk holds the remainder of the total length. */
   private void openChunk(final int index) {
      if (this.blockSize > 0) {
         final int fullBlocks = this.totalLength / this.blockSize;
         int end;
         // Example: total 10000, block 4096: chunks 0 and 1 hold 4096 bytes, chunk 2 holds 1808.
         if (index < fullBlocks) {
            end = this.blockSize;
         }
         else {
            end = this.totalLength - fullBlocks * this.blockSize;
         }
         this.chunkLength = end;
      }
      this.positionInChunk = 0;
      this.stream = this.openResource(index);
   }

   /** Opens the chunk file named by the base path followed by the chunk index; null if missing. */
   private InputStream openResource(final int index) {
      final String path = ByteUtil.toChars(this.resourcePath.concat(new TextBuffer(index)));
      // Looked up through this class, whose loader finds the chunk files on the class path.
      return this.getClass().getResourceAsStream(path);
   }
}
