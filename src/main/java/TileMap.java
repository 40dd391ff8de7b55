/**
 * Stores a 96-column grid of tile bytes, a parallel mark array, and a sorted linked list of placed
 * buildings that hangs off rootCell. Tiles start at 102 until loaded. loadResource acquires asset
 * 8, and release copies that asset's first value into tiles through normalize, which also marks
 * every blocking tile. Placing a building clears the marks under its footprint and removing one
 * sets them again, so a mark means the cell can take a new building. Footprints extend left and up
 * from an anchor cell (right, bottom), and isAreaFree and isAreaWalkable test them that way.
 */
public final class TileMap
{
   public Owner owner;
   public byte[] tiles = null;
   public boolean[] marks = null;
   public boolean hintsEnabled;
   public boolean dirty;
   public CardZones zones;
   public Slot resource;
   public ObjectReader stream;
   public LinkedSprite rootCell;
   public Cursor2 mover;
   public int selCol;
   public int selRow;
   public final void loadResource() {
      this.resource = GameApp.getInstance().assetLoader.acquire(8);
      this.stream = this.resource.data;
   }

   public TileMap(Owner owner, boolean playerControl) {
      this.owner = owner;
      this.selCol = -1;
      this.selRow = -1;
      this.hintsEnabled = playerControl;
      this.dirty = true;
      // 6816 is 96 columns by 71 rows, indexed as x + y * 96.
      this.tiles = new byte[6816];
      this.marks = new boolean[6816];

      int i;
      for (i = 0; i < 6816; i++) {
         // 102 is the value isInitialized checks in the first cell to tell that no map data has
         // been copied in yet.
         this.tiles[i] = 102;
      }

      for (i = 0; i < this.marks.length; i++) {
         this.marks[i] = false;
      }

      this.mover = new Cursor2(this);
      this.rootCell = new LinkedSprite(-1, -1);
   }

   public final void setZones(CardZones zones) {
      this.zones = zones;
      boolean found = false;

      // Scans the build area row by row for the first tile 30 and selects the cell 4 right and 4
      // down from it. For example, a first hit at (30, 20) selects (34, 24). If there is no such
      // tile, the selection stays at -1, -1.
      for (int y = 13; y < 58 && !found; y++) {
         for (int x = 23; x < 73 && !found; x++) {
            if (!found && this.isBlockerAt(x, y)) {
               this.selCol = x + 5 - 1;
               this.selRow = y + 5 - 1;
               found = true;
            }
         }
      }

      this.mover.resetPosition();
      if (this.hintsEnabled) {
         this.zones.setSelectedType((byte)0);
      }

   }

   public final byte tileAt(int x, int y) {
      return this.tiles[x + y * 96];
   }

   /**
    * Directions are 0 up, 1 right, 2 down and 3 left. The start cell is tested first, so the
    * result is 0 if it already holds tile 43. A 43 tile must lie on the path, because nothing here
    * stops the walk at the grid's edge.
    */
   public final int stepUntilBlocked(int x, int y, byte dir) {
      int dx = 0;
      int dy = 0;
      if (dir == 1) {
         dx = 1;
      }

      if (dir == 3) {
         dx = -1;
      }

      if (dir == 0) {
         dy = -1;
      }

      if (dir == 2) {
         dy = 1;
      }

      int steps;
      for (steps = 0; !isSpecialTile(this.tileAt(x, y)); y += dy) {
         x += dx;
         steps++;
      }

      return steps;
   }

   public final void release() {
      // The stream must be done before this runs, and normalize must come before the asset is
      // released, because the tiles are read from the stream's first value.
      this.normalize(ByteArrays.asBytes(this.stream.getValue(0)));
      GameApp.getInstance().assetLoader.release(this.resource);
      this.stream = null;
      this.resource = null;
   }

   public final void reset() {
      for (int i = 0; i < this.tiles.length; i++) {
         this.tiles[i] = 102;
      }

      if (this.stream != null) {
         GameApp.getInstance().assetLoader.release(this.resource);
         this.stream = null;
         this.resource = null;
      }

      this.zones = null;
   }

   public final void endPlacing() {
      this.zones.deselect();
      this.mover.endPlacing();
   }

   public final boolean isLoaded() {
      // True once tiles hold real data, even after the stream has been dropped, or while a
      // finished stream is still held.
      return this.isInitialized() || null != this.stream && this.stream.isDone();
   }

   public final boolean isLoading() {
      return null != this.stream && this.stream.isActive();
   }

   public final void startPlacing() {
      this.mover.startPlacing();
   }

   public final boolean isPlacing() {
      return this.mover.isPlacing();
   }

   public final StatusEffect addBlock(short type, int x, int y, boolean register) {
      // With register false, the building is placed on the grid but not added to the zones.
      StatusEffect building = StatusEffect.create(this.owner, type, x, y);
      if (register) {
         this.zones.addCard(building);
      }

      this.placeBlock(building);
      return building;
   }

   /**
    * Any block whose anchor lies in the building's footprint is removed before it is inserted. Only
    * blocks not demolished clear their marks.
    */
   public final void placeBlock(StatusEffect building) {
      this.clearArea(building);
      if (building.isNotDemolished()) {
         this.unmark(building);
      }

      this.dirty = true;
   }

   public final void removeBlock(StatusEffect building) {
      // Setting state 2 and marking the footprint again frees the area for new buildings; the
      // mover is then told it may have lost its target.
      building.setState((byte)2);
      this.mark(building);
      this.mover.onTargetLost(building);
   }

   public final void applyDrop(LinkedSprite cell) {
      LinkedSprite.removeAt(this.rootCell, cell.right, cell.bottom);
   }

   public final LinkedSprite findCell(int x, int y) {
      LinkedSprite child = this.getRoot();
      return null != child ? child.findAt(x, y) : null;
   }

   public final LinkedSprite getRoot() {
      return this.rootCell.next;
   }

   public final void markClean() {
      this.dirty = false;
   }

   private void clearArea(LinkedSprite building) {
      for (int ox = 0; ox < building.getTileSize(); ox++) {
         for (int oy = 0; oy < building.getTileSize(); oy++) {
            // For a size-2 building anchored at (40, 30), this checks (40, 30), (40, 29), (39, 30)
            // and (39, 29). Each building found there is removed from the zones and unlinked
            // before the new one is inserted in order.
            LinkedSprite existing = this.findCell(building.right - ox, building.bottom - oy);
            if (existing != null) {
               this.zones.removeCard((StatusEffect)existing);
               LinkedSprite.unlink(existing);
            }
         }
      }

      LinkedSprite.insertSorted(this.rootCell, building);
   }

   public final void setMark(int x, int y, boolean marked) {
      this.marks[x + y * 96] = marked;
   }

   private boolean isMarked(int x, int y) {
      return this.marks[x + y * 96];
   }

   /**
    * The build area is columns 23..72 and rows 13..57; the cells outside it never count as free or
    * walkable.
    */
   public static boolean inBounds(int x, int y) {
      return 23 <= x && x < 73 && 13 <= y && y < 58;
   }

   /**
    * Checks the ring just outside the size by size square: columns x+1 and x-size, and rows y+1
    * and y-size. It is true if any of those cells holds an open tile (0..27).
    */
   private boolean isOpenAround(int x, int y, int size) {
      // For size 2 at (40, 30), this checks columns 41 and 38 on rows 30 and 29, then rows 31 and
      // 28 on columns 40 and 39. The corners of the ring are not checked.
      for (int i = 0; i < size; i++) {
         if (this.isEmptyAt(x + 1, y - i) || this.isEmptyAt(x - size, y - i)) {
            return true;
         }
      }

      for (int i = 0; i < size; i++) {
         if (this.isEmptyAt(x - i, y + 1) || this.isEmptyAt(x - i, y - size)) {
            return true;
         }
      }

      return false;
   }

   /**
    * An area is free only when it touches an open tile and every cell inside it passes isFreeCell,
    * and while the city holds fewer than 200 buildings.
    */
   public final boolean isAreaFree(int x, int y, int size) {
      if (!this.isOpenAround(x, y, size) || this.zones.isFull()) {
         return false;
      } else {
         for (int dy = 0; dy < size; dy++) {
            for (int dx = 0; dx < size; dx++) {
               if (!this.isFreeCell(x - dx, y - dy)) {
                  return false;
               }
            }
         }

         return true;
      }
   }

   public final boolean isAreaWalkable(int x, int y, int size) {
      for (int dy = 0; dy < size; dy++) {
         for (int dx = 0; dx < size; dx++) {
            if (!this.isWalkable(x - dx, y - dy)) {
               return false;
            }
         }
      }

      return true;

   }

   private boolean isInitialized() {
      return 102 != this.tiles[0];
   }

   private boolean isEmptyAt(int x, int y) {
      return isOpenTile(this.tileAt(x, y));
   }

   private boolean isFreeCell(int x, int y) {
      // A free cell is inside the build area, is neither an open tile nor tile 30, and is still
      // marked, meaning no building covers it.
      return inBounds(x, y) && !this.isEmptyAt(x, y) && !this.isBlockerAt(x, y) && this.isMarked(x, y);
   }

   private boolean isWalkable(int x, int y) {
      if (!inBounds(x, y)) {
         return false;
      } else {
         // Only tile 43 (class 3) blocks walking inside the area.
         return classifyTile(this.tileAt(x, y)) != 3;
      }
   }

   private boolean isBlockerAt(int x, int y) {
      if (!inBounds(x, y)) {
         return false;
      } else {
         return isBlockerTile(this.tileAt(x, y));
      }
   }

   private static boolean isSolidTile(byte tile) {
      return 28 <= tile && tile <= 29 || isDecorTile(tile);
   }

   private static boolean isDecorTile(byte tile) {
      return 44 <= tile && tile <= 94;
   }

   private static boolean isOpenTile(byte tile) {
      return tile >= 0 && tile <= 27;
   }

   private static boolean isSpecialTile(byte tile) {
      return tile == 43;
   }

   private static boolean isBlockerTile(byte tile) {
      return tile == 30;
   }

   private static boolean isBlockingTile(byte tile) {
      return !isOpenTile(tile) && !isBlockerTile(tile);
   }

   public static boolean isFilled(byte tile) {
      return !isOpenTile(tile);
   }

   /**
    * Classes: 0..27 give 0, 28..29 and 44..94 give 2, 30 gives 1, and 43 gives 3. Everything else,
    * including 31..42, values from 95 and negatives, gives 6.
    */
   public static byte classifyTile(byte tile) {
      if (isOpenTile(tile)) {
         return 0;
      } else if (isSolidTile(tile)) {
         return 2;
      } else if (isBlockerTile(tile)) {
         return 1;
      } else {
         return isSpecialTile(tile) ? (byte)3 : (byte)6;
      }
   }

   /**
    * The loops cover rows 0..70, so raw must hold at least 6816 bytes. Values 31..42 and 95..100
    * fold into 28, and a cell is marked when its tile is neither open nor 30.
    */
   private void normalize(byte[] raw) {
      int idx = 0;

      for (int y = 0; y < 71; y++) {
         int rowOffset = y * 96;

         for (int x = 0; x < 96; x++) {
            idx = rowOffset + x;
            byte tile = raw[idx];
            if (95 <= tile && tile <= 97) {
               tile = 28;
            } else if (31 <= tile && tile <= 42) {
               tile = 28;
            } else if (98 <= tile && tile <= 100) {
               tile = 28;
            }

            this.tiles[idx] = tile;
            this.marks[idx] = isBlockingTile(tile);
         }
      }

   }

   private void unmark(StatusEffect building) {
      // Clears the building's size-by-size footprint, counted left and up from its anchor; setMark
      // does no bounds check, so the footprint must lie inside the grid.
      for (int oy = 0; oy < building.getTileSize(); oy++) {
         for (int ox = 0; ox < building.getTileSize(); ox++) {
            this.setMark(building.right - ox, building.bottom - oy, false);
         }
      }

   }

   private void mark(StatusEffect building) {
      // The inverse of unmark: sets every cell of the same footprint back to marked.
      for (int oy = 0; oy < building.getTileSize(); oy++) {
         for (int ox = 0; ox < building.getTileSize(); ox++) {
            this.setMark(building.right - ox, building.bottom - oy, true);
         }
      }

   }
}
