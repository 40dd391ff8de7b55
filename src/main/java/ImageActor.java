/**
 * Draws an optional asset inside the widget's bounds. Two flip flags are read from one state byte
 * that follows the superclass state and the asset reference.
 */
public class ImageActor extends Widget {
   public boolean flipX;
   public boolean flipY;
   public Asset sprite;

   public void readState(ObjectReader reader) {
      super.readState(reader);
      this.sprite = Asset.cast(reader.readObject((byte)-22, true, false));
      byte flags = reader.readByteValue();
      // Bit 0 sets flipX and bit 1 sets flipY, so 3 sets both. Other bits are ignored.
      this.flipX = (flags & 1) != 0;
      this.flipY = (flags & 2) != 0;
   }

   public void paint(Sprite canvas) {
      if (this.sprite != null) {
         // Unflipped assets are painted clipped to the widget size. With either flag set,
         // paintTiled gets the asset's full size as its source.
         if (!this.flipX && !this.flipY) {
            canvas.paintClipped(this.sprite, this.left, this.top, (short)0, (short)0, this.width, this.height);
         } else {
            canvas.paintTiled(this.sprite, this.sprite.width, this.sprite.height, (short)0, (short)0, (short)0, (short)0, this.sprite.width, this.sprite.height, this.left, this.top, this.width, this.height);
         }
      }
   }

   public static ImageActor of(Object value) {
      return (ImageActor)value;
   }
}
