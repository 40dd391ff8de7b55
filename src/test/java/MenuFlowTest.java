/*
 * Drives the running game through the emulator: each test sends commands or key presses, waits
 * until the game reports a given phase, then inspects the screen the menu controller has queued.
 * await wraps Emulator.awaitPhase with an eight-second limit and a short pause, and shown reads
 * the deferred controller from the menu controller's effect queue, which callers cast to the
 * screen type they expect. Tests change shared settings such as language, sound, vibration and a
 * pattern flag, and restore some of them. Six of the seven tests end by waiting for phase 6, the
 * main menu, which toMainMenu also reaches.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** The menu screens and the navigation between them, in the running game on the shipped archive. */
public class MenuFlowTest {
   /**
    * Key codes sent through Emulator.press for fire and the three directions the tests use.
    */
   static final int FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4;

   /**
    * Runs before every test, so each test starts with the game started by Emulator.startGame.
    */
   @Before
   public void start() {
      Emulator.startGame();
   }

   /**
    * A failed wait reports both the wanted and the current phase; the 150 ms sleep gives the new
    * screen time to settle before keys are pressed or fields are read.
    */
   static void await(int phase) throws InterruptedException {
      assertTrue("screen of phase " + phase + " (now " + Emulator.phase() + ")", Emulator.awaitPhase(phase, 8000));
      Thread.sleep(150);
   }

   static Controller shown() {
      return GameApp.getInstance().menuController.effectQueue.deferred;
   }

   /**
    * Command -103 leads to phase 6, the main menu.
    */
   static void toMainMenu() throws InterruptedException {
      Emulator.command(-103);
      await(6);
   }

   @Test
   public void introAsksLanguageOnlyWhileUndecidedThenSoundThenSplashesThenMainMenu() throws InterruptedException {
      // The result of this wait is not checked; it only gives the intro time to reach phase 5
      // before the flag is cleared.
      Emulator.awaitPhase(5, 3000);
      // With languageChosen false, command -105 starts at the language menu; once a language is
      // picked, the same command starts at phase 4.
      GameApp.getInstance().settings.languageChosen = false;
      Emulator.command(-105);
      await(5); // language menu
      Emulator.press(DOWN, 100); // English -> Espanol
      Emulator.press(FIRE, 100);
      await(4); // "enable sound?"
      // Moving down one entry from the first and confirming gives language 4.
      assertEquals(4, Settings.getLanguage());
      Emulator.press(FIRE, 100); // yes
      await(2);
      assertTrue(Settings.isSoundOn());
      // The splash phase 3 must come more than two seconds after phase 2 is reached.
      long t = System.currentTimeMillis();
      await(3);
      assertTrue(System.currentTimeMillis() - t > 2000);
      await(6);
      Emulator.command(-105); // the language is decided now: the sequence starts with "enable sound?"
      await(4);
      // RIGHT moves the selection from yes to no.
      Emulator.press(RIGHT, 100);
      Emulator.press(FIRE, 100); // no
      await(2);
      assertFalse(Settings.isSoundOn());
      GameApp.getInstance().settings.setLanguage((byte) 3);
      toMainMenu();
   }

   @Test
   public void mainMenuStartsWithNewCityAndHidesMoreGamesWhenTheModeIsOff() throws InterruptedException {
      toMainMenu();
      // Entries carry command codes: the first must be -98 and the last -18, inactive in this
      // start.
      MenuList list = ((ListScreen) shown()).list;
      assertEquals(-98, list.getActor(0).command);
      Actor last = list.getActor(list.getItemCount() - 1);
      assertEquals(-18, last.command);
      assertFalse(last.active);
      Emulator.command(-18); // mode 0: the confirmation, whose yes (-102) cannot open a page here
      await(18);
      // Confirming yes must leave the game in phase 18, checked after 300 ms; -96 then goes back
      // to the menu.
      Emulator.press(FIRE, 100);
      Thread.sleep(300);
      assertEquals(18, Emulator.phase());
      Emulator.command(-96);
      await(6);
   }

   @Test
   public void moreGamesWithAnAddressInTheJadIsOfferedAndOpensTheInfoPage() throws InterruptedException {
      // A start with this jad makes the -18 entry active and switches it to opening the info page.
      Emulator.startGame("src/test/moregames.jad");
      toMainMenu();
      MenuList list = ((ListScreen) shown()).list;
      assertTrue(list.getActor(ListUtil.findIndexByKey(list, -18)).active);
      Emulator.command(-18); // mode 1: the info page
      await(11);
      assertTrue(shown() instanceof MapScreen);
      Emulator.command(-96);
      await(6);
   }

   @Test
   public void optionsSwitchSoundAndVibration() throws InterruptedException {
      toMainMenu();
      // Sound is forced on, so the first LEFT press has a known effect.
      GameApp.getInstance().settings.setSoundOn(true);
      Emulator.command(-12);
      await(9);
      Emulator.press(LEFT, 100); // sound: on -> off
      assertFalse(Settings.isSoundOn());
      Emulator.press(RIGHT, 100);
      assertTrue(Settings.isSoundOn());
      Emulator.press(DOWN, 100);
      // Vibration's starting state is not fixed, so the direction is picked to flip it either way.
      boolean vibration = Settings.isVibrationOn();
      Emulator.press(vibration ? LEFT : RIGHT, 100);
      assertEquals(!vibration, Settings.isVibrationOn());
      Emulator.command(-96);
      await(6);
   }

   @Test
   public void helpPageFollowsTheTopic() throws InterruptedException {
      toMainMenu();
      Emulator.command(-13);
      await(8);
      MenuScreen help = (MenuScreen) shown();
      // RIGHT must move both the list selection and the screen's own selection to topic 1.
      Emulator.press(RIGHT, 100);
      assertEquals(1, help.list.selected);
      assertEquals(1, help.selected);
      // Because about opens on top of help, the back command -96 returns to phase 8, not the menu.
      Emulator.command(-14);
      await(7); // the about page, on top of help
      TextLayout about = (TextLayout) ((MainScene) shown()).menu.getItem(0);
      String text = ByteUtil.toChars(about.text);
      assertTrue(text, text.contains("1.16.15") && !text.contains("Error"));
      Emulator.command(-96);
      await(8);
      toMainMenu();
   }

   @Test
   public void promptsSendTheirCommands() throws InterruptedException {
      // Each row holds the command that opens the prompt, the phase it reaches, and the command of
      // its first entry; the second entry must always be -96.
      int[][] prompts = {{-15, 13, -95}, {-16, 14, -99}, {-20, 21, -114}};
      for (int[] p : prompts) {
         toMainMenu();
         Emulator.command(p[0]);
         await(p[1]);
         ListScreen dialog = (ListScreen) shown();
         assertEquals(p[2], dialog.list.getActor(0).command);
         assertEquals(-96, dialog.list.getActor(1).command);
         Emulator.press(RIGHT, 100); // no: back
         Emulator.press(FIRE, 100);
         await(6);
      }
      // After the new city (phase 22), prompt -16 confirmed with fire makes -100 the first menu
      // entry; prompt -20 confirmed then deletes the city, and -98 is first again.
      Emulator.command(-98); // a new city, then quit with saving: the menu now offers Continue
      await(22);
      Emulator.command(-16);
      await(14);
      Emulator.press(FIRE, 100);
      await(6);
      assertEquals(-100, ((ListScreen) shown()).list.getActor(0).command);
      Emulator.command(-20);
      await(21);
      Emulator.press(FIRE, 100); // delete: yes, then back to the menu
      await(6);
      assertEquals(-98, ((ListScreen) shown()).list.getActor(0).command);
   }

   @Test
   public void codeEntryArmsAfterHoldingZeroAndEndsOnTimeoutOrWrongDigit() throws InterruptedException {
      toMainMenu();
      CodeInputHandler codes = GameApp.getInstance().codeInput;
      Sequence disasters = GameApp.getInstance().patterns.get((byte) 4);
      boolean before = disasters.flagged;
      // Holding 0 for 3300 ms arms code entry.
      Emulator.press(Canvas.KEY_NUM0, 3300);
      assertTrue(codes.armed);
      // Entering 3, 4, 3, 4 disarms entry and must flip the flag of pattern 4.
      for (int key : new int[] {Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM4}) {
         Emulator.press(key, 50);
      }
      assertFalse(codes.armed);
      assertEquals(!before, disasters.flagged);
      Emulator.press(Canvas.KEY_NUM0, 3300);
      // A digit no code starts with disarms at once.
      Emulator.press(Canvas.KEY_NUM5, 50); // no code starts with 5
      assertFalse(codes.armed);
      Emulator.press(Canvas.KEY_NUM0, 3300);
      Emulator.press(Canvas.KEY_NUM3, 50);
      assertTrue(codes.armed);
      // After a valid first digit, waiting 3300 ms also disarms.
      Thread.sleep(3300);
      assertFalse(codes.armed);
      // Puts the pattern flag back for later tests.
      disasters.flagged = before;
   }
}
