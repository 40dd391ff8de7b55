/*
 * Plays one AudioClip at a time through a javax.microedition.media Player, guarding shared state
 * with ThreadLock. setTrack swaps the current clip, pausing and closing the old one and creating
 * the new one's player. play prefetches if needed and starts unless muted or the game is paused,
 * pause deallocates, and stop recreates the clip. The looping flag is applied again to each new or
 * recreated clip.
 */
import javax.microedition.media.Player;

public final class MusicPlayer {
   public AudioClip current;
   public boolean looping;
   public boolean playing;
   public boolean muted;

   private boolean isStarted() {
      ThreadLock.lock();
      boolean started = this.current != null && this.current.getState() == Player.STARTED;

      ThreadLock.unlock();
      return started;
   }

   private boolean isPlaying() {
      ThreadLock.lock();
      boolean result = this.playing;
      ThreadLock.unlock();
      return result;
   }

   public final void pause() {
      if (this.current == null) {
         return;
      }

      ThreadLock.lock();
      // isStarted and isPlaying take the lock again while it is held here.
      if (this.isStarted() || this.isPlaying()) {
         this.current.deallocate();
         this.playing = false;
      }

      ThreadLock.unlock();
   }

   public final void stop() {
      ThreadLock.lock();
      this.playing = false;
      this.current.recreate();
      this.setLooping(this.looping);
      ThreadLock.unlock();
   }

   public final void setTrack(AudioClip clip) {
      ThreadLock.lock();
      if (this.current != null) {
         if (this.isStarted() || this.isPlaying()) {
            this.pause();
         }

         // The same clip with a player returns here, so it stays paused by the call above rather
         // than being reloaded.
         if (this.current == clip && this.current.player != null) {
            ThreadLock.unlock();
            return;
         }

         // A clip in any state other than Player.PREFETCHED is closed before switching.
         if (this.current.getState() != Player.PREFETCHED) {
            this.current.close();
         }
      }

      this.current = clip;
      if (this.current != null) {
         if (clip.player == null) {
            this.current.createPlayer();
         }

         this.setLooping(this.looping);
      }

      ThreadLock.unlock();
   }

   public final void play() {
      // A clip still Player.REALIZED is prefetched first; start only runs from Player.PREFETCHED
      // and never while muted or the game is paused.
      if (this.current.getState() == Player.REALIZED) {
         this.current.prefetchLoop();
      }

      ThreadLock.lock();

      // Any Throwable from start is ignored, so a failed start leaves the music silent without
      // reaching the caller.
      try {
         if (this.current.getState() == Player.PREFETCHED && !this.muted && !Game.getInstance().isPaused()) {
            this.current.player.start();
         }
      } catch (Throwable ignored) {
      }

      ThreadLock.unlock();
   }

   private void setLooping(boolean loop) {
      ThreadLock.lock();
      this.looping = loop;
      if (this.current != null) {
         // A Player loop count of -1 repeats without end; 1 plays once.
         this.current.player.setLoopCount(loop ? -1 : 1);
      }

      ThreadLock.unlock();
   }
}
