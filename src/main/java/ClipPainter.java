/*
 * Draws images and rectangles through a Graphics target, setting the clip before each draw so only
 * the requested area can change. drawSprite clips to the destination rectangle and then either
 * cuts a transformed region with drawRegion or offsets the whole image. drawRect shifts by the
 * inherited offsets and sends filled and outlined rectangles through fillClipped, which intersects
 * them with the inherited bounds (posX, posY, width, height). The graphics field must be set
 * before any draw call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipPainter extends Sprite
{
   public Graphics graphics;
   public final void applyClip() {
      this.setClipRect(this.posX, this.posY, this.width, this.height);
   }

   /**
    * Without a flip the whole image is drawn shifted so that (sx, sy) lands at (x, y), and the clip
    * set just before hides the rest.
    */
   public final void drawSprite(Asset asset, int x, int y, int sx, int sy, int w, int h, byte transform) {
      Image image = asset.getImage();
      this.setClipRect(x, y, w, h);
      if (transform != 0) {
         this.graphics.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         this.graphics.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Intersects the requested rectangle with the stored bounds, then clips and fills the result.
    * For example, with bounds x 0..100 and a rectangle at x 90 with w 20, right becomes 110 and is
    * cut to 100, so w becomes 10.
    */
   private void fillClipped(short x, short y, short w, short h) {
      int clipRight = this.posX + this.width;
      int right = x + w;
      int clipBottom = this.posY + this.height;
      int bottom = y + h;
      if (this.posX > x) {
         x = this.posX;
      }

      if (this.posY > y) {
         y = this.posY;
      }

      if (clipRight < right) {
         right = clipRight;
      }

      if (clipBottom < bottom) {
         bottom = clipBottom;
      }

      w = (short)(right - x);
      h = (short)(bottom - y);
      this.setClipRect(x, y, w, h);
      this.graphics.fillRect(x, y, w, h);
   }

   public final void drawRect(short x, short y, short w, short h, boolean fill, int r, int g, int b) {
      this.graphics.setColor(r, g, b);
      x = (short)(x + this.offsetX);
      y = (short)(y + this.offsetY);
      if (fill) {
         this.fillClipped(x, y, w, h);
      } else {
         if (this.posY <= y) {
            this.fillClipped(x, y, w, (short)1);
         }

         if (this.posX <= x) {
            this.fillClipped(x, y, (short)1, h);
         }

         if (this.posY + this.height >= y + h) {
            this.fillClipped(x, (short)(y + h - 1), w, (short)1);
         }

         if (this.posX + this.width >= x + w) {
            this.fillClipped((short)(x + w - 1), y, (short)1, h);
         }
      }

   }

   private void setClipRect(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public ClipPainter(int[] vals) {
      super(vals);
   }
}
