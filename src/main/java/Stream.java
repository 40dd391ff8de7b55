/** A readable source of bytes; ResourceStream reads the archive's chunk files through it. */
public abstract class Stream {
   public abstract byte readByte();

   public abstract int readInt();

   public abstract int read(byte[] data, int offset, int n);
}
