public final class ListenerSlot
{
   public MusicPlayer state = new MusicPlayer();
   public MediaTypeReader owner;
   /**
    * Every slot is filled, so callers never see a null entry.
    */
   public static ListenerSlot[] createArray(int n) {
      ListenerSlot[] c = new ListenerSlot[n];

      for (int i = 0; i < n; i++) {
         c[i] = new ListenerSlot();
      }

      return c;
   }

   public final void clear() {
      this.state.pause();
   }

   /**
    * A null owner clears the track.
    */
   public final void setOwner(MediaTypeReader b) {
      this.owner = b;
      this.state.setTrack(null != this.owner ? this.owner.metadata : null);
   }

   public final void start() {
      this.state.play();
   }

   public final void stop() {
      this.state.stop();
   }
}
