/** Archive entries for the sounds (slots 1 to 3); ArchiveWriter.game() adds them. */
final class SoundEntries {
   static void add(ArchiveWriter w) {
   }
}
