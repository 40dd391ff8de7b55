/**
 * Loads and draws board sprites: init acquires asset slot 7 and keeps its stream, load copies
 * entries 0 to 14 into sprites and entry 15 into spriteOverlay, and release returns the slot and
 * drops every reference. paintSprite and getSpriteBounds shift the point by the same (-41, -141),
 * so the bounds match where frame 0 is drawn. A blocking slot draws the overlay over a grid of
 * cells instead of its own sprite.
 */
public final class BoardView {
   public BoardView() {
      // Sized for the 15 sprite entries loadSprites reads; entry 15 of stream is the overlay,
      // held separately.
      this.sprites = new FrameSet[15];
   }

   public FrameSet spriteOverlay;
   public FrameSet[] sprites = null;
   public ObjectReader stream;
   public WidgetGroup canvas;
   public Slot resource;

   public final void release() {
      this.spriteOverlay = null;
      this.clearSprites();
      this.canvas = null;
      // The slot is handed back before resource is cleared, since releaseSlot needs the reference.
      GameApp.getInstance().assetLoader.release(this.resource);
      this.resource = null;
      this.stream = null;
   }

   public final boolean isStreamReady() {
      return this.stream != null && this.stream.isDone();
   }

   /**
    * True only after load has filled entry 0; a fresh instance and a released one both give false.
    */
   public final boolean hasSprite() {
      return this.sprites[0] != null;
   }

   private void loadSprites() {
      for(int index = 0; index < 15; ++index) {
         this.sprites[index] = FrameSet.cast(this.stream.getValue(index));
      }

   }

   private void clearSprites() {
      for(int index = 0; index < this.sprites.length; ++index) {
         this.sprites[index] = null;
      }

   }

   public final void load() {
      this.loadSprites();
      this.spriteOverlay = FrameSet.cast(this.stream.getValue(15));
   }

   /**
    * Uses frame 0 of the slot's sprite; x 100, y 200 with draw offsets (3, -5) gives a rect at
    * (62, 54) sized to that frame.
    */
   public final short[] getSpriteBounds(Slot2 slot, int x, int y) {
      short index = slot.index;
      FrameSet frames = this.sprites[index];
      return RectUtil.makeRect((short)(x - 41 + frames.getDrawX(0)), (short)(frames.getDrawY(0) + (y - 141)), frames.getFrameWidth(0), frames.getFrameHeight(0));
   }

   public final boolean paintSprite(Sprite sprite, Slot2 slot, int x, int y) {
      short index = slot.index;
      int left = x - 41;
      int top = y - 141;
      if (slot.isBlocking()) {
         return this.drawOverlay(sprite, left, top, slot.getTileSize());
      } else {
         sprite.applyClip();
         return this.drawSprite(sprite, this.sprites[index], left, top);
      }
   }

   public final void init() {
      this.resource = GameApp.getInstance().assetLoader.acquire(7);
      this.stream = this.resource.data;
   }

   private boolean drawOverlay(Sprite sprite, int x, int y, int size) {
      FrameSet overlay = this.spriteOverlay;

      // The variant is (row*11 + col*7) & 3, so 0 to 3; row 1, col 2 gives 25 & 3 = 1. Every cell
      // is drawn and the result is true.
      for(int row = 0; row < size; ++row) {
         for(int col = 0; col < size; ++col) {
            // frame variant is picked per cell from its position
            overlay.draw(row * 11 + col * 7 & 3, sprite, (short)(x - MapRenderer.toScreenX(col, row)), (short)(y - MapRenderer.toScreenY(col, row)));
         }
      }

      return true;
   }

   private boolean drawSprite(Sprite sprite, FrameSet frames, int x, int y) {
      boolean drawn = false;
      // Draws and returns true only when GameUtil.overlaps accepts frame 0 at (x, y) against
      // canvas.
      if (GameUtil.overlaps(frames, 0, this.canvas, x, y)) {
         frames.draw(0, sprite, (short)x, (short)y);
         drawn = true;
      }

      return drawn;
   }
}
