import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10: the MIDlet simcitysocieties, started through org.microemu.app.Headless on the shipped
 * archive, drives the class-based program. MIDP key codes of MicroEmulator's default device: -2
 * down, -4 right, -5 select, -6 left soft key, -7 right soft key.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
   private static simcitysocieties game;

   @BeforeClass
   public static void start() {
      Emulator.stopGame(); // a fresh start
      game = Emulator.startGame();
   }

   @AfterClass
   public static void stop() {
      Emulator.stopGame();
   }

   private static void tap(int keyCode) throws InterruptedException {
      Emulator.key(keyCode, false);
      Emulator.key(keyCode, true);
      Thread.sleep(100);
   }

   @Test
   public void a_startShowsIntroThenMainMenu() throws InterruptedException {
      // The language menu (5) comes only while the language is undetermined: select. "Enable
      // sound?" (4): right, "No", select. Then the splash (2) and the title (3), 3 seconds each.
      int seen = -1;
      for (long end = System.currentTimeMillis() + 5000; seen != 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
         int phase = Emulator.phase();
         if (phase != seen && phase == 5) {
            tap(-5);
         } else if (phase != seen && phase == 4) {
            tap(-4);
            tap(-5);
         }
         seen = phase;
      }
      assertTrue(Emulator.awaitPhase(2, 1000));
      assertTrue(Emulator.awaitPhase(3, 4000));
      assertTrue(Emulator.awaitPhase(6, 4000));
   }

   /** Records the key events that reach it as the current scene. */
   static class Probe extends Widget {
      String events = "";
      int repeats;

      public void paint(Sprite sprite) {
      }

      public boolean handleEvent(Widget widget, int keyCode, int action) {
         if (keyCode >= -122 && keyCode <= -120) {
            events += keyCode + "/" + action + " ";
            repeats += keyCode == -120 ? 1 : 0;
         }
         return true;
      }
   }

   @Test
   public void b_keyPressAndReleaseReachTheScreenOnceThenRepeat() throws InterruptedException {
      Game2 root = Game2.instance();
      Probe probe = new Probe();
      Widget screen;
      synchronized (simcitysocieties.lock) {
         screen = root.currentScene;
         root.currentScene = probe;
      }
      try {
         Emulator.key(-2, false);
         Thread.sleep(300);
         Emulator.key(-2, true);
         Thread.sleep(200);
         assertEquals("-121/2 -120/2 -122/2 ", probe.events);
         // held: the first repeat after 500 ms, then every 150 ms
         probe.repeats = 0;
         Emulator.key(-2, false);
         Thread.sleep(300);
         assertEquals(1, probe.repeats);
         Thread.sleep(800);
         Emulator.key(-2, true);
         assertTrue(probe.repeats >= 3);
      } finally {
         synchronized (simcitysocieties.lock) {
            root.currentScene = screen;
         }
      }
   }

   @Test
   public void c_pauseInTheCityFreezesGameTimeThenThePauseScreenCoversIt() throws InterruptedException {
      tap(-5); // main menu: play
      assertTrue(Emulator.awaitPhase(22, 5000));
      Notifier clock = Game2.instance().clock;
      Display display = Display.getDisplay(game);
      display.setCurrent(new Form("call")); // hideNotify: pause
      for (int i = 0; i < 100 && !game.swapping; i++) {
         Thread.sleep(20);
      }
      int paused = clock.elapsed;
      Thread.sleep(2000);
      assertEquals(paused, clock.elapsed);
      display.setCurrent(simcitysocieties.currentScreen); // showNotify: resume
      for (int i = 0; i < 100 && game.swapping; i++) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
      assertFalse(game.swapping);
      assertTrue(clock.elapsed > paused);
      assertTrue(clock.elapsed - paused < 1000);
      assertTrue(Emulator.awaitPhase(10, 2000));
   }

   @Test
   public void d_exitFromTheExitPromptEndsTheMidlet() throws InterruptedException {
      synchronized (simcitysocieties.lock) {
         GameApp.getInstance().menuController.handleKey(-103); // back to the main menu
      }
      assertTrue(Emulator.awaitPhase(6, 3000));
      tap(-7); // main menu, right soft key: -15, the exit prompt
      assertTrue(Emulator.awaitPhase(13, 2000));
      tap(-6); // yes: -95
      game.worker.join(2000);
      assertTrue(game.stopped);
      assertFalse(game.worker.isAlive());
      assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
   }
}
