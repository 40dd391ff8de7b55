import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The city screen (issue 8): GameScreen2 as KeyHandler creates it for a new city, keys through the canvas. */
public class CityScreenTest {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

   GameScreen2 city;
   GameSession world;

   /** A new city (-98, which enqueues -10), once its screen is shown. */
   @Before
   public void newCity() throws InterruptedException {
      Emulator.startGame();
      command(-103); // the main menu, from wherever the game is
      assertTrue(Emulator.awaitPhase(6, 8000));
      Thread.sleep(200);
      command(-98);
      assertTrue("the city screen", Emulator.awaitPhase(22, 8000));
      city = (GameScreen2) GameApp.instance2().tracker.effectQueue.deferred;
      world = GameApp.instance2().world;
      for (int i = 0; i < 100 && !city.active2; i++) {
         Thread.sleep(20);
      }
      Thread.sleep(300);
   }

   static void command(int code) {
      synchronized (simcitysocieties.lock) {
         GameApp.instance2().tracker.handleKey(code);
      }
   }

   static void press(int key, int ms) throws InterruptedException {
      Emulator.key(key, false);
      Thread.sleep(ms);
      Emulator.key(key, true);
      Thread.sleep(150);
   }

   int col() {
      return world.stateOf().currentRow();
   }

   int row() {
      return world.stateOf().currentCol();
   }

   int buildings() {
      CardZones z = world.view.turns.zones;
      return z.getZoneCount((byte) 0) + z.getZoneCount((byte) 1) + z.getZoneCount((byte) 2);
   }

   /** Opens the menu on empty ground and the catalog of category 2 (up), then confirms its first type. */
   void chooseFromCatalog() throws InterruptedException {
      press(FIRE, 50);
      press(UP, 50);
      Thread.sleep(400);
      assertNotNull("the build catalog", city.dialog);
      assertEquals(2, world.queue.getKind(world.view.turns.zones.energy));
      press(FIRE, 50);
      assertNull(city.dialog);
      assertTrue("placing", world.stage.isRunning());
   }

   @Test
   public void cursorStopsAtTheBuildAreasEdge() throws InterruptedException {
      press(UP, 5000);
      assertEquals("the top row of the build area", 13, row());
      int col = col();
      press(UP, 600);
      assertEquals(13, row());
      assertEquals(col, col());
   }

   @Test
   public void menuOnEmptyGroundOffersCategoriesAndOnABuildingItsActions() throws InterruptedException {
      press(FIRE, 50);
      Thread.sleep(300);
      assertNotNull(city.transition);
      ButtonMenu menu = (ButtonMenu) city.transition.view;
      assertTrue(menu.buttons[0].visible && menu.buttons[2].visible && !menu.buttons[4].visible);
      press(BACK, 50);
      assertNull("key 6 closes it", city.transition);

      chooseFromCatalog();
      press(FIRE, 50);
      press(FIRE, 50);
      Thread.sleep(300);
      menu = (ButtonMenu) city.transition.view;
      assertTrue(!menu.buttons[0].visible && menu.buttons[3].visible && menu.buttons[4].visible);
   }

   @Test
   public void placementChargesItsCostAndAddsTheBuildingOrIsRefused() throws InterruptedException {
      chooseFromCatalog();
      int cost = world.view.turns.cost();
      press(FIRE, 50);
      assertEquals(1, buildings());
      assertEquals(8000 - cost, world.view.health);

      press(RIGHT, 50);
      chooseFromCatalog();
      press(LEFT, 50); // onto the building: refused
      press(FIRE, 50);
      assertEquals(1, buildings());
      assertEquals(8000 - cost, world.view.health);
      press(BACK, 50); // cancels the placement
      assertFalse(world.stage.isRunning());
   }
}
