/** Archive entries for the city screen (slots 5, 7, 9, 19, 22, 24, 25, 28); ArchiveWriter.game() adds them. */
final class CityEntries {
   static void add(ArchiveWriter w) {
   }
}
