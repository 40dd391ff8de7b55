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

   /**
    * An int count is followed by that many big-endian ints.
    */
   private void readItems(ObjectReader s) {
      this.length = s.readIntValue();
      this.items = s.readInts(this.length);
   }

   public final void load(ObjectReader s) {
      this.readItems(s);
   }
}
