/**
 * Growable list of shorts that inserts at any position by shifting the tail right. Its array is
 * created on the first insert and grows by at least growth slots, 32 by default.
 */
public final class IntList {
   public int growth;
   public int size;
   public short[] data = null;

   private int capacity() {
      return this.data == null ? 0 : this.data.length;
   }

   public IntList() {
      this.growth = 32;
   }

   public final void clear() {
      // The array is kept, so later inserts reuse its capacity.
      this.size = 0;
   }

   public final boolean isEmpty() {
      return this.size == 0;
   }

   public final short get(int index) {
      return this.data[index];
   }

   public final void insert(short value, int position) {
      // Positions outside 0 to size are ignored. Position equal to size appends.
      if (position >= 0 && position <= this.size) {
         this.ensureCapacity(this.size + 1);

         // Copies from the end backwards so no element is overwritten before it moves.
         for(int index = this.size; index > position; --index) {
            this.data[index] = this.data[index - 1];
         }

         ++this.size;
         this.data[position] = value;
      }

   }

   private void ensureCapacity(int required) {
      if (this.capacity() < required) {
         // With capacity 32 and required 33, the new array holds 64. With no array yet, the first
         // insert allocates 32.
         if (required - this.capacity() < this.growth) {
            required = this.capacity() + this.growth;
         }

         short[] grown = new short[required];

         for(int index = 0; index < this.size; ++index) {
            grown[index] = this.data[index];
         }

         this.data = grown;
      }

   }
}
