/**
 * Holds an int array read from an ObjectReader as a count followed by that many ints. load must
 * run before get, which indexes items directly.
 */
public final class ItemList
{
   public int length;
   public int[] items = null;
   public final int get(int i) {
      return this.items[i];
   }

   public static ItemList fromObject(Object obj) {
      return (ItemList)obj;
   }

   private void readItems(ObjectReader reader) {
      this.length = reader.readIntValue();
      this.items = reader.readInts(this.length);
   }

   public final void load(ObjectReader reader) {
      this.readItems(reader);
   }
}
