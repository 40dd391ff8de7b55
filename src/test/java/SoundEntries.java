/** Archive entries for the sounds (slots 1 to 3); ArchiveWriter.game() adds them. */
final class SoundEntries {
   /** A MIDI file with one silent track: tempo, end of track after a quarter note (0.5 s); audio/midi plays in MicroEmulator. */
   static final byte[] CLIP = {
      'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
      'M', 'T', 'r', 'k', 0, 0, 0, 11, 0, (byte) 0xFF, 0x51, 3, 7, (byte) 0xA1, 0x20, 0x60, (byte) 0xFF, 0x2F, 0};

   static void add(ArchiveWriter w) {
      w.slot(1).add(ArchiveWriter.sound(1, CLIP)); // sound 0
      w.slot(2).add(ArchiveWriter.sound(1, CLIP)); // sound 1: sample when sound is switched on, menu music
      for (int i = 2; i <= 6; i++) {
         w.slot(3).add(ArchiveWriter.sound(1, CLIP)); // sounds 2..6: 2 built, 3 refused, 4 new day, 5/6 command 17
      }
   }
}
