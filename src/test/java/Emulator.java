import javax.microedition.midlet.MIDlet;

/** Starts MicroEmulator's device once, so that tests can create Images, Canvases and record stores. */
public final class Emulator {
   private static boolean started;

   public static synchronized void boot() {
      if (!started) {
         org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Idle.class.getName()});
         started = true;
      }
   }

   /**
    * Starts the game, the MIDlet simcitysocieties, through Headless (once; again only after
    * stopGame) and returns it. It runs in its own worker thread, as on the device.
    */
   public static synchronized simcitysocieties startGame() {
      if (simcitysocieties.instance == null || simcitysocieties.instance.stopped) {
         org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "simcitysocieties"});
         started = true;
      }
      return simcitysocieties.instance;
   }

   /** The phase of the screen shown now (2 splash, 6 main menu, 10 pause, 13 exit prompt, 22 city...), or -1. */
   public static int phase() {
      synchronized (simcitysocieties.lock) {
         Controller shown = GameApp.instance2().tracker.effectQueue.deferred;
         return shown == null ? -1 : shown.phase;
      }
   }

   /** Waits up to ms milliseconds for the screen of the given phase; false if it does not come. */
   public static boolean awaitPhase(int phase, long ms) throws InterruptedException {
      for (long end = System.currentTimeMillis() + ms; phase() != phase; Thread.sleep(20)) {
         if (System.currentTimeMillis() > end) {
            return false;
         }
      }
      return true;
   }

   /** Presses (or releases) a key on the game's canvas: the MIDP key code goes to the MIDlet's queue. */
   public static void key(int keyCode, boolean release) {
      if (release) {
         simcitysocieties.currentScreen.keyReleased(keyCode);
      } else {
         simcitysocieties.currentScreen.keyPressed(keyCode);
      }
   }

   /** Ends the game as the device would (destroyApp) and waits for its worker to stop. */
   public static void stopGame() throws InterruptedException {
      simcitysocieties game = simcitysocieties.instance;
      if (game != null) {
         game.destroyApp(true);
         game.worker.join(2000);
      }
   }

   /** A MIDlet that does nothing: starting it sets up the emulated device. */
   public static class Idle extends MIDlet {
      protected void startApp() {
      }

      protected void pauseApp() {
      }

      protected void destroyApp(boolean unconditional) {
      }
   }
}
