/*
 * Drives the city screen through the emulated device: each test starts from a fresh city reached
 * by command codes, sends key presses through Emulator.press and then reads state straight from
 * the screen object and the game's session. Keys reach the game on its own worker thread, so the
 * tests depend on the sleeps inside press and on polling loops before they read shared state. The
 * tests cover the cursor's bounds, the context menu, placement and its charge, demolition,
 * browsing the catalog, the HUD tabs and skipping to the next day.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** The city screen (issue 8): GameScreen2 as KeyHandler creates it for a new city, keys through the canvas. */
public class CityScreenTest {
   /**
    * Negative key codes as the emulated canvas delivers the joystick and soft keys; FIRE opens
    * menus, confirms and places, and BACK closes a menu or cancels a placement.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

   GameScreen2 city;
   GameSession world;

   /** A new city (-98, which enqueues -10), once its screen is shown. */
   @Before
   public void newCity() throws InterruptedException {
      Emulator.startGame();
      // Going through the main menu (phase 6) first means each test starts its city from the same
      // screen, whatever the previous test left shown.
      Emulator.command(-103); // the main menu, from wherever the game is
      assertTrue(Emulator.awaitPhase(6, 8000));
      Thread.sleep(200);
      Emulator.command(-98);
      assertTrue("the city screen", Emulator.awaitPhase(22, 8000));
      // Once phase 22 shows, the shown controller is taken to be the city screen; the cast fails
      // the test if it is another kind.
      city = (GameScreen2) GameApp.getInstance().menuController.effectQueue.deferred;
      world = GameApp.getInstance().world;
      // Polls for up to 100 x 20 ms = 2 s until the screen reports it is shown, then waits 300 ms
      // more before keys are sent.
      for (int i = 0; i < 100 && !city.shown; i++) {
         Thread.sleep(20);
      }
      Thread.sleep(300);
   }

   int col() {
      return world.cursor().currentRow();
   }

   int row() {
      return world.cursor().currentCol();
   }

   /**
    * Sums the counts of zones 0, 1 and 2, the same three zones CityTest counts.
    */
   int buildings() {
      CardZones z = world.stats.city.zones;
      return z.getZoneCount((byte) 0) + z.getZoneCount((byte) 1) + z.getZoneCount((byte) 2);
   }

   /** Opens the menu on empty ground and the catalog of category 2 (up), then confirms its first type. */
   void chooseFromCatalog() throws InterruptedException {
      chooseFromCatalog(0);
   }

   /** The same, confirming the type that many steps right of the first. */
   void chooseFromCatalog(int right) throws InterruptedException {
      Emulator.press(FIRE, 50);
      // UP picks the menu entry that opens the catalog of category 2; the 400 ms sleep gives the
      // dialog time to appear.
      Emulator.press(UP, 50);
      Thread.sleep(400);
      assertNotNull("the build catalog", city.dialog);
      // The type selected when the catalog opens must already be of category 2, so `right` steps
      // count from that category's first type.
      assertEquals(2, world.buildingTypes.getCategory(world.stats.city.zones.selectedType));
      for (int i = 0; i < right; i++) {
         Emulator.press(RIGHT, 50);
      }
      Emulator.press(FIRE, 50);
      // Confirming closes the dialog and leaves the screen in placing mode, where the next FIRE
      // places the building at the cursor.
      assertNull(city.dialog);
      assertTrue("placing", world.stage.isPlacing());
   }

   @Test
   public void cursorStopsAtTheBuildAreasEdge() throws InterruptedException {
      // Holding UP for 5 s drives the cursor to the top of the build area, row 13; a further 600
      // ms must move neither coordinate.
      Emulator.press(UP, 5000);
      assertEquals("the top row of the build area", 13, row());
      int col = col();
      Emulator.press(UP, 600);
      assertEquals(13, row());
      assertEquals(col, col());
   }

   @Test
   public void menuOnEmptyGroundOffersCategoriesAndOnABuildingItsActions() throws InterruptedException {
      Emulator.press(FIRE, 50);
      Thread.sleep(300);
      assertNotNull(city.menu);
      ButtonMenu menu = (ButtonMenu) city.menu.view;
      // On empty ground buttons 0 and 2 show and button 4 stays hidden.
      assertTrue(menu.buttons[0].visible && menu.buttons[2].visible && !menu.buttons[4].visible);
      Emulator.press(BACK, 50);
      assertNull("key 6 closes it", city.menu);

      chooseFromCatalog();
      // The first FIRE places the building at the cursor and the second opens the menu on it,
      // which hides button 0 and shows buttons 3 and 4.
      Emulator.press(FIRE, 50);
      Emulator.press(FIRE, 50);
      Thread.sleep(300);
      menu = (ButtonMenu) city.menu.view;
      assertTrue(!menu.buttons[0].visible && menu.buttons[3].visible && menu.buttons[4].visible);
   }

   @Test
   public void placementChargesItsCostAndAddsTheBuildingOrIsRefused() throws InterruptedException {
      chooseFromCatalog();
      // The cost is read while placing, before the charge; a new city starts with 8000, so money
      // must drop by exactly this amount.
      int cost = world.stats.city.cost();
      Emulator.press(FIRE, 50);
      assertEquals(1, buildings());
      assertEquals(8000 - cost, world.stats.money);

      Emulator.press(RIGHT, 50);
      chooseFromCatalog();
      // The first building occupies this cell, so placement is refused and neither the count nor
      // the money changes.
      Emulator.press(LEFT, 50); // onto the building: refused
      Emulator.press(FIRE, 50);
      assertEquals(1, buildings());
      assertEquals(8000 - cost, world.stats.money);
      Emulator.press(BACK, 50); // cancels the placement
      assertFalse(world.stage.isPlacing());
   }

   @Test
   public void demolishingABuildingTakesBackItsValuesOnce() throws InterruptedException {
      // A copy of the stat array, because demolition must bring the values back exactly to this
      // snapshot.
      int[] before = world.stats.cityStats.stats.clone();
      chooseFromCatalog();
      Emulator.press(FIRE, 50);
      // The building placed from category 2 is taken as the first entry of zone 2.
      StatusEffect building = world.stats.city.zones.zones[2][0];
      assertFalse(java.util.Arrays.equals(before, world.stats.cityStats.stats));
      Emulator.press(FIRE, 50); // the menu on the building
      Emulator.press(LEFT, 50); // its left entry: the demolish prompt
      Thread.sleep(300);
      assertNotNull(city.popup);
      Emulator.press(FIRE, 50); // yes: command 17
      assertArrayEquals(before, world.stats.cityStats.stats);
      // After demolition the building stays in its zone with state 2 and blocks its cell.
      assertEquals(2, building.state);
      assertTrue(building.isBlocking());
      // Calls the screen's command handler directly under the game lock so the worker thread
      // cannot run at the same time; a second demolition of the same cell must leave the values
      // and the state unchanged.
      synchronized (simcitysocieties.lock) {
         city.checkInput(17); // the same cell again: nothing changes
      }
      assertArrayEquals(before, world.stats.cityStats.stats);
      assertEquals(2, building.state);
   }

   @Test
   public void browsingTheCatalogChoosesTheTypePlaced() throws InterruptedException {
      chooseFromCatalog(2);
      Emulator.press(FIRE, 50);
      // Two steps right from the first type of category 2 select its third type, index 12.
      assertEquals(12, world.stats.city.zones.zones[2][0].index); // the third type of category 2
   }

   @Test
   public void hudKeysPickATabAndTheSameTabAgainTogglesItsSize() throws InterruptedException {
      BattleScreen hud = city.panel.hud;
      // Key 2 selects tab index 1 and expands item 0 to 53 pixels; pressing it again shrinks it to
      // 17, and a different key (3) selects tab 2 and expands it again.
      Emulator.press(Canvas.KEY_NUM2, 50);
      assertEquals(1, hud.selectedIndex);
      assertEquals(53, hud.items[0].container.height);
      Emulator.press(Canvas.KEY_NUM2, 50);
      assertEquals(17, hud.items[0].container.height);
      Emulator.press(Canvas.KEY_NUM3, 50);
      assertEquals(2, hud.selectedIndex);
      assertEquals(53, hud.items[0].container.height);
   }

   @Test
   public void fastForwardEndsTheDayAndTheNextDayIsAnnounced() throws InterruptedException {
      int day = world.stats.cycles;
      Emulator.press(FIRE, 50);
      // DOWN in the menu opens popup 2; confirming it with FIRE fast-forwards to the end of the
      // day.
      Emulator.press(DOWN, 50); // popup 2: skip to the end of the day
      Thread.sleep(300);
      assertNotNull(city.popup);
      Emulator.press(FIRE, 50); // yes: command 19
      // Waits up to 2 s for the start-of-day notice, which shows only after the day has advanced.
      for (int i = 0; i < 100 && city.countdown == null; i++) {
         Thread.sleep(20);
      }
      assertEquals(day + 1, world.stats.cycles);
      // The tick count restarts at 0 on the new day.
      assertEquals(0, world.stats.tickCount);
      assertNotNull("the start-of-day notice", city.countdown);
      // Waits up to 4 s for the notice to go away.
      for (int i = 0; i < 200 && city.countdown != null; i++) {
         Thread.sleep(20);
      }
      assertNull("gone after 2 s", city.countdown);
   }
}
