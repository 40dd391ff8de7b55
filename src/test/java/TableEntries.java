/** Archive entries for the simulation tables and the map (slots 4, 6, 8, 33); ArchiveWriter.game() adds them. */
final class TableEntries {
   /**
    * Slot 6 (Owner): one row per building type; 0..4 homes, 5..9 venues, 10..14 workplaces.
    * Columns: 0 category, 1 capacity (residents, visitors, jobs), 2 footprint edge, 3 unlock level,
    * 4 alignment -3..3, 5 base cost, 6 mood bonus, 7..11 effects on the five city values, 12 type
    * (homes: 0/1/2 = stay 12/8/5 days; venues: type 2 only takes citizens sent there).
    */
   static final int[][] BUILDINGS = {
      {0, 4, 1, 0, 0, 300, 1, 0, 0, 0, 0, 0, 0},
      {0, 8, 2, 0, 1, 700, 2, 1, 0, 0, 0, -1, 0},
      {0, 12, 2, 1, -1, 1000, 2, 0, 1, 0, -1, 0, 1},
      {0, 16, 3, 1, 2, 1800, 3, 2, 0, 0, 0, -2, 1},
      {0, 20, 3, 2, -2, 2200, 3, 0, 0, 2, -2, 0, 2},
      {1, 8, 1, 0, 0, 400, 2, 0, 2, 0, 0, 0, 0},
      {1, 10, 2, 0, 1, 800, 3, 3, 0, 0, 0, -1, 0},
      {1, 12, 2, 1, -1, 900, 2, 0, 0, 0, 3, 0, 1},
      {1, 16, 2, 1, 2, 1500, 4, 4, 0, -1, 0, 0, 1},
      {1, 20, 3, 2, -3, 2500, 3, -2, 0, 4, 0, 0, 2},
      {2, 6, 1, 0, 0, 500, 1, 0, 0, 1, 0, 0, 0},
      {2, 10, 2, 0, 0, 900, 1, 0, -1, 2, 0, 1, 0},
      {2, 14, 2, 1, -1, 1200, 1, -2, -2, 3, 0, 0, 1},
      {2, 16, 2, 1, 1, 1600, 2, 1, 0, 2, 0, 0, 1},
      {2, 20, 3, 2, -2, 3000, 1, -1, -3, 4, 0, 0, 2},
   };

   static final String[] NAMES = {
      "Small house", "Family house", "Apartments", "Villa", "Tower block",
      "Park", "Cafe", "Cinema", "Church", "Stadium",
      "Shop", "Farm", "Factory", "Office", "Power plant",
   };

   /** Map tiles: 43 edge around the build area, 28 open ground, 0 road, 30 the start marker. */
   static final int EDGE = 43, GROUND = 28, ROAD = 0, START = 30;

   static void add(ArchiveWriter w) {
      // slot 4 (CityStats): level tables 0..6 by level (0 = stat at the highest threshold), then
      // the thresholds: 0 cost %, 1 income %, 2 venue housing bonus, 3 venue food bonus,
      // 4 sickness %, 5 pollution priority, 6 crime visits
      ArchiveWriter.Entry levels = w.slot(4);
      levels.add(ArchiveWriter.itemList(80, 90, 95, 100, 105, 110, 120));
      levels.add(ArchiveWriter.itemList(150, 125, 110, 100, 90, 75, 50));
      levels.add(ArchiveWriter.itemList(2, 1, 1, 0, 0, -1, -1));
      levels.add(ArchiveWriter.itemList(1, 1, 0, 0, 0, -1, -1));
      levels.add(ArchiveWriter.itemList(0, 1, 2, 3, 5, 8, 10));
      levels.add(ArchiveWriter.itemList(2, 1, 1, 0, 0, -1, -2));
      levels.add(ArchiveWriter.itemList(0, 0, 0, 0, 1, 1, 2));
      levels.add(ArchiveWriter.itemList(60, 30, 10, -10, -30, -60, -100));

      // slot 6 (Owner): values 0..14 the building rows, 15 the extra list
      ArchiveWriter.Entry types = w.slot(6);
      for (int[] row : BUILDINGS) {
         types.add(ArchiveWriter.itemList(row));
      }
      types.add(ArchiveWriter.itemList(0));

      // slot 8 (TileMap): 96 x 71, row-major; roads every 8 cells inside the build area (TileMap.inBounds)
      byte[] map = new byte[96 * 71];
      for (int y = 0; y < 71; y++) {
         for (int x = 0; x < 96; x++) {
            int tile = EDGE;
            if (23 <= x && x < 73 && 13 <= y && y < 58) {
               tile = (y - 17) % 8 == 0 || (x - 27) % 8 == 0 ? ROAD : GROUND;
            }
            map[x + y * 96] = (byte) tile;
         }
      }
      map[44 + 28 * 96] = START;
      w.slot(8).add(ArchiveWriter.bytes(map));

      // slot 33 (Owner): values 36 + 2i name, 37 + 2i description of building i
      for (ArchiveWriter.Entry e : w.languageEntries(33)) {
         for (int i = 0; i < 36; i++) {
            e.add(ArchiveWriter.NULL);
         }
         for (String name : NAMES) {
            e.add(ArchiveWriter.text(name));
            e.add(ArchiveWriter.text("A " + name.toLowerCase() + "."));
         }
      }
   }
}
