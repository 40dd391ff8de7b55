import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

/** Saving and loading (issue 9): GameApp's save files on MicroEmulator's record stores a1 and a2. */
public class SaveTest {
   /** Quit to menu (-99): GameApp.saveGame writes the settings and the city, then the save file. */
   static void quitToMenu(GameApp app) {
      app.saveGame();
      assertEquals("written and verified", 3, app.battleState().mode);
   }

   /** The next start: a new Mixer fed as GameApp feeds it, run as LoadingState runs it. */
   static void restart(GameApp app) throws Exception {
      app.saves = new Mixer();
      Method feed = GameApp.class.getDeclaredMethod("initSaveFiles");
      feed.setAccessible(true);
      feed.invoke(app);
      while (app.saves.update() > 1) {
      }
      assertEquals(1, app.saves.state);
      app.settings.read(app.battleState().lockSlot(0));
   }

   static String name(GameApp app) {
      return ByteUtil.toChars(app.battleState().storeName);
   }

   static String city(GameSession s) {
      PlayerStats v = s.stats;
      CardZones z = v.city.zones;
      return v.money + " $, day " + v.cycles + " tick " + v.tickCount + ", buildings " + z.getZoneCount((byte) 0) + "/"
            + z.getZoneCount((byte) 1) + "/" + z.getZoneCount((byte) 2) + ", citizens " + v.getSociety().count + ", values "
            + v.cityStats.getStat((byte) 0) + " " + v.cityStats.getStat((byte) 4) + ", morale " + v.mood.value;
   }

   /** A new city, once the game has probed its stores at boot (LoadingState runs the Mixer). */
   static GameSession newCity() {
      GameSession s = CityTest.newCity();
      while (GameApp.getInstance().saves.update() > 1) {
      }
      return s;
   }

   /** Continue (-100): the city read back from the save. */
   static GameSession continueCity(GameApp app) {
      assertTrue("Continue is offered", app.world.hasSavedCity());
      GameSession s = app.world;
      s.pendingRestart = true;
      s.restart(true);
      for (int i = 0; i < 1000 && !s.isRunning(); i++) {
         CityTest.drain();
         s.onNotify(0, 0);
      }
      assertTrue(s.isRunning());
      return s;
   }

   @Test
   public void savedCityComesBackFromTheNewerStore() throws Exception {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         GameApp app = GameApp.getInstance();
         assertTrue(CityTest.build(s, 1, 29, 21));
         assertTrue(CityTest.build(s, 10, 26, 20));
         for (int i = 0; i < 20; i++) {
            s.advanceStats(4000);
         }
         String first = city(s);
         String store = name(app);
         quitToMenu(app);
         restart(app);
         assertNotEquals("the next save goes to the other store", store, name(app));
         assertEquals(first, city(continueCity(app)));

         s.advanceStats(4000);
         String second = city(s);
         quitToMenu(app);
         restart(app);
         assertEquals("the newer save wins", second, city(continueCity(app)));
         assertEquals(store, name(app));

         byte[] bad = RecordStoreUtil.readRecord(new TextBuffer(ByteUtil.stringToBytes(name(app).equals("a1") ? "a2" : "a1")));
         bad[0] ^= 1; // the newer file with a wrong magic
         RecordStoreUtil.writeRecord(new TextBuffer(ByteUtil.stringToBytes(name(app).equals("a1") ? "a2" : "a1")), bad, -1);
         restart(app);
         assertEquals("the corrupt file is ignored", first, city(continueCity(app)));
      }
   }

   /** One store missing and the other unreadable: the missing one is written first, and the next save still wins. */
   @Test
   public void cityIsKeptAfterAStartWithOneStoreMissingAndOneUnreadable() throws Exception {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         GameApp app = GameApp.getInstance();
         TextBuffer store = app.battleState().storeName;
         quitToMenu(app);
         byte[] bad = RecordStoreUtil.readRecord(store);
         bad[0] ^= 1;
         RecordStoreUtil.deleteRecord(ByteUtil.stringToBytes("a1"));
         RecordStoreUtil.writeRecord(ByteUtil.stringToBytes("a2"), bad, -1);
         restart(app);
         assertFalse(app.world.hasSavedCity());

         s = newCity();
         assertTrue(CityTest.build(s, 1, 29, 21));
         String built = city(s);
         quitToMenu(app);
         restart(app);
         assertEquals(built, city(continueCity(app)));
      }
   }

   @Test
   public void deleteClearsTheCityAndKeepsTheSettings() throws Exception {
      synchronized (simcitysocieties.lock) {
         GameSession s = newCity();
         GameApp app = GameApp.getInstance();
         boolean sound = Settings.isVibrationOn();
         try {
            app.settings.setVibrationOn(!sound);
            quitToMenu(app);
            GameSession.reset(); // -114, as MenuController does
            s.dispose();
            quitToMenu(app);
            app.settings.setVibrationOn(sound);
            restart(app);
            assertFalse("New city is offered", app.world.hasSavedCity());
            assertEquals(!sound, Settings.isVibrationOn());
         } finally {
            app.settings.setVibrationOn(sound);
         }
      }
   }
}
