/**
 * Reads a tree of objects from a ResourceStream. The state field holds 0 idle, 1 started, 2 or 3
 * after the first flag byte, 4 reading values, and 6 done.
 */
public final class ObjectReader
{
   public ResourceStream source;
   public ArrayLoader archive;
   public Object[] values;
   public Object[] pending;
   public ObjectReader[] parents;
   public int nextIndex;
   public int objectCount;
   public int valueCount;
   public int pendingCount;
   public int parentCount;
   public int index;
   public short rootIndex;
   public byte state = 0;
   public static boolean gcEnabled;

   static {
      gcEnabled = true;
   }

   private int readRawInt() {
      return this.source.readInt();
   }

   public final int readFixed() {
      return FixedMath.fromRaw(this.readRawInt());
   }

   /**
    * A queued reader is handed to Archive. Otherwise it restarts at state 1, so resume seeks to
    * its root offset.
    */
   public final void start(boolean queued) {
      if (gcEnabled) {
         Runtime.getRuntime().gc();
      }

      if (queued) {
         Archive.enqueue(this, GameHolder.getInstance().pendingLoads);
      } else {
         this.state = 1;
         this.resume();
      }

   }

   public final boolean isDone() {
      return this.state == 6;
   }

   private void allocValues(int count) {
      this.valueCount = count;
      this.values = new Object[this.valueCount];
   }

   public static boolean isSupported() {
      return true;
   }

   public final void setParent(int index, ObjectReader parent) {
      this.parents[index] = parent;
   }

   public final void setParentCount(int n) {
      this.parentCount = n;
      this.parents = new ObjectReader[this.parentCount];
   }

   public static void setGcEnabled(boolean enabled) {
      gcEnabled = enabled;
   }

   public final boolean readBooleanValue() {
      TickCounter.increment();
      return this.readBoolean();
   }

   /**
    * An active reader is taken out of Archive's queue. An inactive one drops its values, and
    * both end in state 0.
    */
   public final void stop() {
      if (this.isActive()) {
         Archive.dequeue(this, GameHolder.getInstance().pendingLoads);
         this.state = 0;
      } else {
         this.values = null;
         this.state = 0;
      }
   }

   private void load(ResourceStream is) {
      this.source = is;
      int n;
      int i;
      if (this.state == 1) {
         if (this.readBooleanValue()) {
            this.state = 2;
         } else {
            this.state = 3;
         }
      }

      n = 0;
      // Header layout: a count of shorts that are read and discarded, the value count, then the
      // count of objects that back-references may point at.
      if (this.state == 3) {
         n = this.readIntValue();

         // skipped entries
         for (i = 0; i < n; i++) {
            this.readShortValue();
         }

         n = this.readIntValue();
         this.allocValues(n);
         this.objectCount = this.readIntValue();
         this.pending = new Object[this.objectCount];
         this.pendingCount = 0;
         this.index = 0;
         this.state = 4;
      }

      if (this.state == 4) {
         for (; this.index < n; this.index++) {
            this.values[this.index] = this.readObject((byte)0, true, true);
         }

         // pending exists only while loading, so back-references into this reader resolve only
         // during load. Afterwards only values remains for child readers.
         this.nextIndex = 0;
         this.pending = null;
         this.state = 6;
      }

      this.source = null;
   }

   public final byte readByteValue() {
      TickCounter.increment();
      return this.readByteInner();
   }

   private byte readByteInner() {
      TickCounter.increment();
      return this.readByte();
   }

   public final short readShortValue() {
      TickCounter.increment();
      return this.readShortInner();
   }

   private short readShortInner() {
      TickCounter.increment();
      return this.readShort();
   }

   public final int readIntValue() {
      TickCounter.increment();
      return this.readIntInner();
   }

   private int readIntInner() {
      TickCounter.increment();
      return this.readRawInt();
   }

   public final byte[] readByteArrayN(int n) {
      TickCounter.increment();
      return this.readByteArray(n);
   }

   public final short[] readShorts(int n) {
      TickCounter.increment();
      return this.readShortArray(n);
   }

   public final int[] readInts(int n) {
      TickCounter.increment();
      return this.readIntArray(n);
   }

   private boolean readBoolean() {
      TickCounter.increment();
      return this.readByte() != 0;
   }

   public final int readBytes(byte[] buf, int off, int len) {
      return this.source.read(buf, off, len);
   }

   public final void resume() {
      this.archive.ensureLoaded();
      ResourceStream is = this.archive.stream;
      if (this.state == 1) {
         // The seek happens only on a fresh start, to the offset held at rootIndex in the
         // archive's table.
         is.seek(this.archive.offsets[this.rootIndex]);
      }

      this.load(is);
      if (gcEnabled) {
         Runtime.getRuntime().gc();
      }

   }

   public final boolean isActive() {
      return this.state != 6 && this.state != 0;
   }

   /**
    * A ref of 0 means a new object follows inline, and 1 means null. Larger refs, minus 2, index
    * the parents' values in order and then this reader's own objects. For example, with a parent
    * holding 5 values, ref 8 becomes 6, then 1, giving pending[1]. Null parents consume no
    * indices, and out-of-range refs give null. A tagged new object reads its type id from the
    * stream in place of typeId.
    */
   public final Object readObject(byte typeId, boolean tagged, boolean detailed) {
      short ref = this.readShortValue();
      if (ref == 0) {
         return this.readNewValue(typeId, tagged);
      } else if (ref == 1) {
         return null;
      } else {
         // references index the parents' values first, then this reader's own objects
         ref-= 2;

         for (int i = 0; i < this.parentCount; i++) {
            ObjectReader link = this.parents[i];
            if (link != null) {
               if (ref < link.valueCount) {
                  return link.values[ref];
               }

               ref -= link.valueCount;
            }
         }

         return ref < this.objectCount ? this.pending[ref] : null;
      }
   }

   private Object readNewValue(byte typeId, boolean tagged) {
      if (tagged) {
         typeId = this.readByteValue();
      }

      // The slot is claimed before the object is read, so nested objects take later slots. A
      // reference to this slot made during its own read sees null.
      int idx = this.pendingCount++;
      Object[] arr = this.pending;
      Object val = ObjectReader2.readObject(this, typeId);
      arr[idx] = val;
      return val;
   }

   private byte readByte() {
      return this.source.readByte();
   }

   // variable-length value: the low bit of each byte flags that another byte follows
   private short readShort() {
      int head = this.readByteValue();
      int count = head >> 1;
      if ((head & 1) != 0) {
         head = this.readByteValue();
         count = head << 6 & ~127 | count & 127;
         if ((head & 1) != 0) {
            head = this.readByteValue();
            count = head << 13 & -16384 | count & 16383;
         }
      }

      return (short)count;
   }

   private byte[] readByteArray(int n) {
      byte[] arr = new byte[n];
      this.source.read(arr, 0, n);
      return arr;
   }

   /**
    * Each element uses the same encoding as readShort.
    */
   private short[] readShortArray(int n) {
      short[] arr = new short[n];

      for (int i = 0; i < n; i++) {
         int head = this.readByteValue();
         int count = head >> 1;
         if ((head & 1) != 0) {
            head = this.readByteValue();
            count = head << 6 & ~127 | count & 127;
            if ((head & 1) != 0) {
               head = this.readByteValue();
               count = head << 13 & -16384 | count & 16383;
            }
         }

         arr[i] = (short)count;
      }

      return arr;
   }

   // big-endian 32-bit values
   private int[] readIntArray(int n) {
      byte[] bytes = new byte[n * 4];
      this.source.read(bytes, 0, n * 4);
      int[] arr = new int[n];
      int j = 0;
      int i = 0;

      // For example, bytes 00 00 01 02 give 258. The first byte is not masked because only its low
      // 8 bits survive the shift by 24.
      for (int end = n << 2; i < end; arr[j++] = bytes[i++] << 24 | (bytes[i++] & 255) << 16 | (bytes[i++] & 255) << 8 | bytes[i++] & 255) {
         ;
      }

      return arr;
   }

   public final void markPending() {
      this.state = 1;
   }

   /**
    * An index of -1 returns the next value in sequence and advances the cursor. Other indexes
    * leave the cursor alone.
    */
   public final Object getValue(int idx) {
      if (idx == -1) {
         idx = this.nextIndex++;
      }

      return this.values[idx];
   }
}
