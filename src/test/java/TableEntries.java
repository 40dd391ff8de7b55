/** Archive entries for the simulation tables and the map (slots 4, 6, 8, 33); ArchiveWriter.game() adds them. */
final class TableEntries {
   static void add(ArchiveWriter w) {
   }
}
