/**
 * Camera over the isometric map. posX and posY are the map pixel shown at the view's top-left
 * corner. update aims the camera at a square footprint of size cells ending at cell (x, y); the
 * next advance puts it there at once. The subclass gives the grid-to-pixel mapping (toScreenX,
 * toScreenY), where the footprint should sit on screen (getMargin, getHalfHeight, both twice the
 * wanted offset), the test for whether the footprint needs the camera to move (isOutsideView) and
 * an extra motion of its own (advanceMotion).
 */
public abstract class ScrollView {
   public int posX;
   public int posY;
   public int startX;
   public int startY;
   public int targetX;
   public int targetY;
   /** Milliseconds of the move toward the target so far. */
   public int counter;

   /** Height of the view in pixels; the width is fixed by the subclass. */
   public static int height() {
      return 204;
   }

   public abstract int getMargin();

   public abstract int getHalfHeight();

   public abstract int toScreenX(int x, int y);

   public abstract int toScreenY(int x, int y);

   public abstract void resetCounter();

   public abstract boolean advanceMotion(int elapsed);

   /** True when the rectangle, in map pixels, is not well inside the view. */
   public abstract boolean isOutsideView(int left, int top, int right, int bottom);

   /**
    * The footprint covers cells (x - size + 1 .. x, y - size + 1 .. y). The camera aims only when
    * isOutsideView reports the footprint outside the view; immediate jumps there at once.
    */
   public void update(int x, int y, int size, boolean immediate) {
      int last = size - 1;
      int left = this.toScreenX(x - last, y);
      int right = this.toScreenX(x, y - last);
      int top = this.toScreenY(x - last, y - last);
      int bottom = this.toScreenY(x, y);
      if (this.isOutsideView(left, top, right, bottom)) {
         this.targetX = (left + right) / 2 - this.getMargin() / 2;
         this.targetY = (top + bottom) / 2 - this.getHalfHeight() / 2;
         this.startX = this.posX;
         this.startY = this.posY;
         this.resetCounter();
         if (immediate) {
            this.posX = this.targetX;
            this.posY = this.targetY;
         }
      }
   }

   public int getPosX() {
      return this.posX;
   }

   public int getPosY() {
      return this.posY;
   }

   /**
    * Moves the camera to its aim. True when the view changed: the camera moved or the subclass
    * motion runs.
    */
   public final boolean advance(int elapsed) {
      boolean moved = false;
      if (this.posX != this.targetX || this.posY != this.targetY) {
         this.counter += elapsed;
         this.posX = this.targetX;
         this.posY = this.targetY;
         moved = true;
      }
      return this.advanceMotion(elapsed) || moved;
   }
}
