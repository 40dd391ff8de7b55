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
