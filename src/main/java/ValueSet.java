/**
 * Holds a table of five language ids and a current choice, which starts at 3. setLanguage accepts
 * only an id found in the table and otherwise falls back to 3. pickLanguage asks GameApp to
 * resolve a language against the table and returns 2 when the result is 1 or is not in the table.
 */
public final class ValueSet
{
   public byte[] languages = null;
   public byte language = 3;
   /**
    * The first count() entries of languages are searched and picked from.
    */
   public static int count() {
      return 5;
   }

   public final int indexOf(byte id) {
      for (int i = 0; i < count(); i++) {
         if (id == this.languages[i]) {
            return i;
         }
      }

      return -1;
   }

   public final byte languageAt(int i) {
      return this.languages[i];
   }

   private boolean isValid(byte id) {
      return -1 != this.indexOf(id);
   }

   public final void setLanguage(byte id) {
      if (-1 != this.indexOf(id)) {
         this.language = id;
      } else {
         this.language = 3;
      }

   }

   public final byte pickLanguage() {
      byte picked = GameApp.getInstance().resolveLanguage(this.languages, count());
      if (1 != picked && this.isValid(picked)) {
         return picked;
      } else {
         return 2;
      }
   }

   public ValueSet() {
      // The table has five entries, so count() must not exceed this defaults array's length.
      byte[] defaults = new byte[]{7, 3, 4, 5, 8};
      this.languages = new byte[count()];

      for (int i = 0; i < count(); i++) {
         this.languages[i] = defaults[i];
      }

   }
}
