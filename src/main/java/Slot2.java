/** A map object that a building's sprite is drawn for: a LinkedSprite with the building type's index. */
public class Slot2 extends LinkedSprite {
   public short index;

   public Slot2(short index, int right, int bottom) {
      super(right, bottom);
      this.index = index;
   }
}
