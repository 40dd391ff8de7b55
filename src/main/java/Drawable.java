/**
 * Abstract frame source: cast is an unchecked downcast, and subclasses give counts and row and
 * column values and draw whole or clipped, flippable frames.
 */
public abstract class Drawable {
   public static Drawable cast(Object value) {
      return (Drawable)value;
   }

   public abstract short getRow(int index);

   public abstract short getColumn(int index);

   public abstract int getCount();

   public abstract void draw(int frame, Sprite sprite, short x, short y);

   public abstract void drawRegion(int frame, Sprite sprite, short x, short y, short width, short height, boolean flipX, boolean flipY);
}
