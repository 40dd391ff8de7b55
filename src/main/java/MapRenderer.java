/**
 * Paints the visible part of a 96-column tile map in an isometric projection, offset by the
 * camera's position. loadResources acquires asset 5, and once isStreamReady is true, loadTiles
 * takes two tile sprite sets from that stream. setMap supplies the map and shows the widget; reset
 * releases the asset and clears every reference. paint fills the board with a background colour,
 * maps the viewport corners back to a grid range, and draws filled tiles in a first pass and open
 * tiles in a second pass so the open ones end up on top.
 */
public final class MapRenderer extends Widget
{
   public Drawable[] tileSprites;
   public TileMap map;
   public int scale;
   public Monster camera;
   public WidgetGroup board;
   public Slot resource;
   public ObjectReader stream;
   public MapRenderer(Monster camera) {
      this.camera = camera;
      // Fixed-point factor that, with the shift in toGridX and toGridY, supplies the division by
      // 72 needed to invert the projection.
      this.scale = FixedMath.fromRaw(910);
      this.setVisible(false);
      this.tileSprites = new Drawable[2];
   }

   public final void loadTiles() {
      for (int i = 0; i < 2; i++) {
         this.tileSprites[i] = Drawable.cast(this.stream.getValue(i));
      }

   }

   public final void setMap(TileMap map) {
      this.map = map;
      this.setVisible(true);
   }

   public final void reset() {
      this.clearTiles();
      this.resource = null;
      this.stream = null;
      this.board = null;
      this.map = null;
      this.setContainer(null);
      this.setVisible(false);
   }

   public final void loadResources() {
      this.resource = GameApp.getInstance().assetLoader.acquire(5);
      this.stream = this.resource.data;
   }

   public final boolean isStreamReady() {
      return null != this.stream && this.stream.isDone();
   }

   public final void paint(Sprite g) {
      int cameraX = this.camera.getPosX();
      int cameraY = this.camera.getPosY();
      Widget root = this.board;
      int viewportLeft = root.left;
      int viewportTop = root.top;
      int viewportRight = root.getRight();
      int viewportBottom = root.getBottom();
      g.drawRect((short)viewportLeft, (short)viewportTop, root.width, root.height, true, 124, 138, 77);
      // Each bound comes from the viewport corner that is extreme along that grid axis and is
      // widened by one cell, so partly visible tiles at the edges are still drawn. The loops then
      // treat the end values as exclusive.
      int startX = this.toGridX(cameraX + viewportLeft, cameraY + viewportTop) - 1;
      int startY = this.toGridY(cameraX + viewportRight, cameraY + viewportTop) - 1;
      int endX = this.toGridX(cameraX + viewportRight, cameraY + viewportBottom) + 1;
      int endY = this.toGridY(cameraX + viewportLeft, cameraY + viewportBottom) + 1;
      startX = MathUtil.max(0, startX);
      startY = MathUtil.max(0, startY);
      endX = MathUtil.min(95, endX);
      endY = MathUtil.min(70, endY);

      // filled tiles first, then the open ones on top
      int y;
      int x;
      for (y = startY; y < endY; y++) {
         for (x = startX; x < endX; x++) {
            if (TileMap.isFilled(this.map.tileAt(x, y))) {
               this.drawCell(g, x, y, cameraX, cameraY);
            }
         }
      }

      for (y = startY; y < endY; y++) {
         for (x = startX; x < endX; x++) {
            if (!TileMap.isFilled(this.map.tileAt(x, y))) {
               this.drawCell(g, x, y, cameraX, cameraY);
            }
         }
      }

   }

   private void drawCell(Sprite g, int gridX, int gridY, int cameraX, int cameraY) {
      // Subtracting the camera position makes the camera point map to the screen origin.
      int sx = toScreenX(gridX, gridY) - cameraX;
      int sy = toScreenY(gridX, gridY) - cameraY;
      this.drawTile(g, this.map.tileAt(gridX, gridY), sx, sy);
   }

   private void clearTiles() {
      for (int i = 0; i < this.tileSprites.length; i++) {
         this.tileSprites[i] = null;
      }

      GameApp.getInstance().assetLoader.release(this.resource);
   }

   /**
    * One column moves 8 right and 2 down, and one row moves 4 left and 8 down. For example, cell
    * (2, 1) lands at (12, 12).
    */
   public static int toScreenX(int gridX, int gridY) {
      return 8 * gridX - 4 * gridY;
   }

   public static int toScreenY(int gridX, int gridY) {
      return 8 * gridY + 2 * gridX;
   }

   /**
    * Gives the frame within the chosen sprite set. Type 0 uses the tile value as it is, and type 1
    * subtracts 30, so tile 30 becomes frame 0. Any other type gives -1, which drawTile skips.
    */
   private static int tileFrame(byte tile, byte type) {
      if (type == 0) {
         return tile;
      }

      if (1 == type) {
         return tile - 30;
      }

      return -1;
   }

   /**
    * Turns a classifyTile result into a sprite-set index. Only 0 and 1 survive; every other class
    * becomes 3, which tileFrame turns into -1, so nothing is drawn for it.
    */
   private byte mapTileType(byte type) {
      switch(type) {
      case 0:
         return 0;
      case 1:
         return 1;
      case 2:
         return 3;
      case 3:
         return this.mapTileType((byte)2);
      case 4:
      case 5:
      default:
         return 3;
      }
   }

   private void drawTile(Sprite g, byte tile, int x, int y) {
      byte type = this.mapTileType(TileMap.classifyTile(tile));
      int frame = tileFrame(tile, type);
      if (-1 != frame) {
         this.tileSprites[type].draw(frame, g, (short)x, (short)y);
      }

   }

   /**
    * These are the numerators of the inverse of toScreenX and toScreenY: the matrix [[8,-4],[2,8]]
    * has determinant 72, so column = (8*sx + 4*sy) / 72 and row = (8*sy - 2*sx) / 72.
    */
   private int toGridX(int screenX, int screenY) {
      return FixedMath.shiftRight(16, FixedMath.multiply(4 * screenY + 8 * screenX, this.scale));
   }

   private int toGridY(int screenX, int screenY) {
      return FixedMath.shiftRight(16, FixedMath.multiply(8 * screenY - 2 * screenX, this.scale));
   }
}
