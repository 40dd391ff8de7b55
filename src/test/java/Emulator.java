import javax.microedition.midlet.MIDlet;

/** Starts MicroEmulator's device once, so that tests can create Images, Canvases and record stores. */
public final class Emulator {
   private static boolean started;

   public static synchronized void boot() {
      stopGame(); // a test on the bare device sets the statics a running game would share
      if (!started) {
         org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Idle.class.getName()});
         started = true;
      }
   }

   /** The descriptor the running game was started with. */
   private static String gameJad;

   /** Starts the game with the suite's descriptor, citygame.jad, as the README does. */
   public static simcitysocieties startGame() {
      return startGame("citygame.jad");
   }

   /**
    * Starts the game, the MIDlet simcitysocieties, through Headless with the given JAD (once;
    * again only after it stopped, its worker died or another JAD is asked for) and returns it once
    * the boot's loading is done and the first screen shows. It runs in its own worker thread, as
    * on the device.
    */
   public static synchronized simcitysocieties startGame(String jad) {
      simcitysocieties game = simcitysocieties.instance;
      if (game == null || game.stopped || game.worker == null || !game.worker.isAlive() || !jad.equals(gameJad)) {
         stopGame();
         org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "simcitysocieties", "--propertiesjad", jad});
         started = true;
         gameJad = jad;
         for (int i = 0; i < 500 && (GameApp.getInstance().loadingState != null || phase() == -1); i++) {
            try {
               Thread.sleep(20);
            } catch (InterruptedException e) {
            }
         }
      }
      return simcitysocieties.instance;
   }

   /** The phase of the screen shown now (2 splash, 6 main menu, 10 pause, 13 exit prompt, 22 city...), or -1. */
   public static int phase() {
      synchronized (simcitysocieties.lock) {
         Controller shown = GameApp.getInstance().menuController.effectQueue.deferred;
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

   /** Issues a command code to the game's screen stack (KeyHandler.handleKey), as a screen would. */
   public static void command(int code) {
      synchronized (simcitysocieties.lock) {
         GameApp.getInstance().menuController.handleKey(code);
      }
   }

   /** Holds a key for ms milliseconds, releases it and lets the game take it. */
   public static void press(int keyCode, int ms) throws InterruptedException {
      key(keyCode, false);
      Thread.sleep(ms);
      key(keyCode, true);
      Thread.sleep(250);
   }

   /** Ends the game as the device would (destroyApp) and waits for its worker to stop. */
   public static synchronized void stopGame() {
      simcitysocieties game = simcitysocieties.instance;
      if (game != null && game.worker != null) {
         game.destroyApp(true);
         try {
            game.worker.join(2000);
         } catch (InterruptedException e) {
         }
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
