/**
 * Wraps one MusicPlayer and the sound it plays. setSound passes the sound's clip to the player,
 * and start, pause and stop forward to it. createArray fills every entry with a new slot, so none
 * is null.
 */
public final class ListenerSlot
{
   public MusicPlayer player = new MusicPlayer();
   public MediaTypeReader sound;
   public static ListenerSlot[] createArray(int n) {
      ListenerSlot[] slots = new ListenerSlot[n];

      for (int i = 0; i < n; i++) {
         slots[i] = new ListenerSlot();
      }

      return slots;
   }

   public final void pause() {
      this.player.pause();
   }

   /**
    * A null sound clears the track.
    */
   public final void setSound(MediaTypeReader sound) {
      this.sound = sound;
      this.player.setTrack(null != this.sound ? this.sound.clip : null);
   }

   public final void start() {
      this.player.play();
   }

   public final void stop() {
      this.player.stop();
   }
}
