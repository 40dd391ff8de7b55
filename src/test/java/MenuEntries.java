/** Archive entries for the menu screens (slots 10 to 18, 20, 21, 23, 29 to 32); ArchiveWriter.game() adds them. */
final class MenuEntries {
   static void add(ArchiveWriter w) {
   }
}
