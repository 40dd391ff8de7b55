/*
 * Exercises the city simulation directly on the game's own session, without keys. newCity restarts
 * the session and pumps the archive readers and the session's notify step until the session runs,
 * and build applies the same checks and charge as placing from the catalog. Each test holds the
 * game lock, so the game's worker thread cannot run a tick while the test changes or reads the
 * city. The tests cover tick timing and day length, placement rules and the building cap, the
 * forced earthquake, the morale mapping and the cheat commands.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** The city simulation (issue 7): a new city of the game's own GameSession, on the shipped archive. */
public class CityTest {
   /** Starts a new city (-98) and runs its loading as the game's loop does; returns the session. */
   static GameSession newCity() {
      Emulator.startGame();
      GameSession s = GameApp.getInstance().world;
      // Alternates draining the readers and one notify step, at most 1000 times, until the session
      // runs; the assertion fails if loading does not finish in that many steps.
      s.restart(false);
      for (int i = 0; i < 1000 && !s.isRunning(); i++) {
         drain();
         s.onNotify(0, 0);
      }
      assertTrue("the new city loads", s.isRunning());
      return s;
   }

   /** Runs the pending archive readers, as the game's loop does. */
   static void drain() {
      Vector q = GameHolder.getInstance().pendingLoads;
      // Readers are resumed in queue order; one that is not done ends the call, so the readers
      // behind it wait for the next drain, while a finished reader is removed and the next one is
      // resumed in the same call.
      while (!q.isEmpty()) {
         ObjectReader r = (ObjectReader) q.elementAt(0);
         r.resume();
         if (!r.isDone()) {
            return;
         }
         q.removeElement(r);
      }
   }

   /** Builds type at x, y as the build catalog and the city screen do; false when refused. */
   static boolean build(GameSession s, int type, int x, int y) {
      PlayerStats v = s.stats;
      // isReady depends on the selected type (the stadium case below), so the type is set before
      // the checks.
      v.city.zones.setSelectedType((byte) type);
      // A refusal returns before pay, so refused builds never change the money.
      if (!v.isReady() || !s.stage.isAreaFree(x, y, s.buildingTypes.getTileSize((short) type))) {
         return false;
      }
      v.pay();
      v.city.placeBlock((short) type, x, y);
      return true;
   }

   static int buildings(GameSession s) {
      CardZones z = s.stats.city.zones;
      return z.getZoneCount((byte) 0) + z.getZoneCount((byte) 1) + z.getZoneCount((byte) 2);
   }

   @Test
   public void newCityTicksEvery4sAndCitizensMoveIn() {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         PlayerStats v = s.stats;
         assertEquals(8000, v.money);
         assertTrue(build(s, 1, 29, 21)); // family house (2 x 2) beside the road at x 27
         assertTrue(build(s, 10, 26, 20)); // shop
         assertTrue(build(s, 5, 28, 19)); // park
         int money = v.money;
         // 3999 ms do not make a tick, but one more millisecond does, so ticks come every 4000 ms
         // with the remainder carried over.
         assertFalse(s.advanceStats(3999));
         assertTrue(s.advanceStats(1));
         assertEquals(1, v.tickCount);
         // Fourteen more ticks make 15; the day counter becomes 1 and the tick count goes back to
         // 0.
         for (int i = 1; i < 15; i++) {
            s.advanceStats(4000);
         }
         assertEquals("15 ticks make a day", 1, v.cycles);
         assertEquals(0, v.tickCount);
         assertTrue("citizens moved in", v.getSociety().count > 0);
         assertTrue("their work pays", v.money > money);
      }
   }

   @Test
   public void buildingIsChargedOnlyOnFreeGroundBesideARoadAndWithMoney() {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         PlayerStats v = s.stats;
         assertTrue(build(s, 0, 28, 20));
         assertEquals("charged the cost", 8000 - 300, v.money);
         assertEquals(1, buildings(s));
         assertFalse("occupied", build(s, 0, 28, 20));
         assertFalse("on the road", build(s, 0, 27, 20));
         assertFalse("no road beside it", build(s, 0, 31, 21));
         assertFalse("outside the build area", build(s, 0, 22, 17));
         // 100 is below the 300 that type 0 costs, so the build is refused and the money stays
         // 100.
         v.money = 100;
         assertFalse("not enough money", build(s, 0, 28, 22));
         assertEquals(100, v.money);
         assertEquals(1, buildings(s));
      }
   }

   @Test
   public void atMost200Buildings() {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         // Tries every cell of the 50 x 45 area from (23, 13) with the money topped up before each
         // try, so only space and the cap limit the count.
         for (int y = 13; y < 58; y++) {
            for (int x = 23; x < 73; x++) {
               s.stats.money = 99999;
               build(s, 0, x, y);
            }
         }
         assertEquals(200, buildings(s));
      }
   }

   @Test
   public void earthquakeKills10PercentAndDamages10PercentOnceAGame() {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         PlayerStats v = s.stats;
         // Houses at x 28, 30 ... 46: ten of them, each 2 wide, along the road.
         for (int x = 28; x < 48; x += 2) {
            v.money = 99999;
            assertTrue(build(s, 0, x, 16)); // ten small houses along the road at y 17
         }
         for (int y = 18; y < 24; y += 2) {
            assertTrue(build(s, 10, 26, y)); // three shops along the road at x 27
         }
         TileRegistry cheats = GameApp.getInstance().patterns;
         // Flagging pattern 4 forces the earthquake; the finally block clears it so it does not
         // carry over to other tests that share the game instance.
         cheats.get((byte) 4).flagged = true; // 3434
         try {
            // Ticks for up to 60 x 4 s until the disaster starts.
            for (int i = 0; i < 60 && !v.disasters.hasDisaster(); i++) {
               s.advanceStats(4000);
            }
            assertTrue("the forced earthquake starts", v.disasters.hasDisaster());
            int people = v.getSociety().count;
            assertTrue(people >= 20);
            int damaged = 0;
            // Counts the buildings in state 1 across the three zones; with 13 buildings, 13 / 10 =
            // 1 must be damaged.
            for (byte zone = 0; zone < 3; zone++) {
               for (StatusEffect b : v.city.zones.getZone(zone)) {
                  damaged += b != null && b.state == 1 ? 1 : 0;
               }
            }
            assertEquals(buildings(s) / 10, damaged);
            v.disasters.update(); // the earthquake's two ticks, as PlayerStats.tick runs them
            v.disasters.update();
            assertFalse(v.disasters.hasDisaster());
            // The loss is rounded down: 25 people lose 25 * 10 / 100 = 2, leaving 23.
            assertEquals(people - people * 10 / 100, v.getSociety().count);
            assertEquals("the update pass still starts at the first citizen", 0, v.getSociety().updateCursor);
            // 150 more ticks are 10 more days with no second earthquake and none remaining.
            for (int i = 0; i < 150; i++) {
               s.advanceStats(4000);
            }
            assertFalse("no second earthquake", v.disasters.hasDisaster());
            assertEquals(0, v.disasters.remaining);
         } finally {
            cheats.get((byte) 4).flagged = false;
         }
      }
   }

   /** The mapping that sets morale: a range given from its high end maps its start onto the start. */
   @Test
   public void interpolateMapsAReversedRangeFromItsStart() {
      // A value equal to the range's first bound (99) maps to the start of the output (0), and the
      // other bound (0) maps to its end (100).
      assertEquals(0, GameUtil.interpolate(99, 99, 0, 0, 100));
      assertEquals(100, GameUtil.interpolate(0, 99, 0, 0, 100));
   }

   @Test
   public void cheatsRaiseMoneyToTheCapAndSetValuesAndMorale() {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         PlayerStats v = s.stats;
         // The first use adds 20000 (8000 to 28000) and the second 15000 (to 43000); twenty more
         // end at the cap, 99999.
         v.handleCommand((byte) 0, 0); // 1212
         assertEquals(28000, v.money);
         v.handleCommand((byte) 0, 0);
         assertEquals("gains shrink from 20000", 43000, v.money);
         for (int i = 0; i < 20; i++) {
            v.handleCommand((byte) 0, 0);
         }
         assertEquals(99999, v.money);
         for (int i = 0; i < 3; i++) {
            v.handleCommand((byte) 1, 9); // 4456 09: value 0 +45
         }
         assertEquals(100, v.cityStats.getStat((byte) 0));
         // The stadium needs mood -3, so it is not ready until command 3 with 99 sets it.
         v.city.zones.setSelectedType((byte) 9); // the stadium needs morale direction -3
         assertFalse(v.isReady());
         v.handleCommand((byte) 3, 99); // 7896 99: morale 100, mood -3
         assertEquals(-3, v.mood.computeMood());
         assertTrue(v.isReady());
         // The argument 0 gives mood 3 and the clamped value -100.
         v.handleCommand((byte) 3, 0);
         assertEquals(3, v.mood.computeMood());
         assertEquals(-100, v.mood.clampedValue());
      }
   }
}
