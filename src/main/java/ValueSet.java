public final class ValueSet
{
   public byte[] values = null;
   public byte current = 3;
   /**
    * The first count() entries of values are searched and picked from.
    */
   public static int count() {
      return 5;
   }

   public final int indexOf(byte id) {
      for (int i = 0; i < count(); i++) {
         if (id == this.values[i]) {
            return i;
         }
      }

      return -1;
   }

   public final byte valueAt(int i) {
      return this.values[i];
   }

   private boolean isValid(byte id) {
      return -1 != this.indexOf(id);
   }

   /**
    * Unknown ids fall back to 3.
    */
   public final void setCurrent(byte id) {
      if (-1 != this.indexOf(id)) {
         this.current = id;
      } else {
         this.current = 3;
      }

   }

   /**
    * A result of 1, or any value not in the set, is replaced by 2.
    */
   public final byte pickValue() {
      byte val = GameApp.getInstance().resolveLanguage(this.values, count());
      if (1 != val && this.isValid(val)) {
         return val;
      } else {
         return (byte)2;
      }
   }

   public ValueSet() {
      byte[] defaultVals = new byte[]{7, 3, 4, 5, 8};
      this.values = new byte[count()];

      for (int i = 0; i < count(); i++) {
         this.values[i] = defaultVals[i];
      }

   }
}
