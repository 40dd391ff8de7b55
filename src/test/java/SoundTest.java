/*
 * Checks sound playback, the player pool, vibration and ThreadLock against the game started once
 * in loadSounds, and most tests hold simcitysocieties.lock while they run. loadSounds acquires the
 * primary sound set and runs the queued archive loads, so clips for sounds 2 to 6 exist before any
 * test. The tests share one SoundController, Game's player pool and the clip objects, so several
 * first call shutdownSound and disable sound, which makes playSound leave clips prefetched instead
 * of started, then enable sound again. restore switches sound back on, stops playback and releases
 * the primary set only if it was not held before.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 6: sounds from the shipped archive through the game's SoundController and StreamPool (on
 * the game started by Emulator.startGame; each test runs under the game's lock, so its worker
 * does not interleave), vibration through the emulated device, and ThreadLock.
 */
public class SoundTest {
   private static SoundController sound;
   /**
    * Records whether the primary set was already held, so restore releases it only if this class
    * acquired it.
    */
   private static boolean heldPrimary;

   @BeforeClass
   public static void loadSounds() {
      Emulator.startGame();
      synchronized (simcitysocieties.lock) {
         sound = GameApp.getInstance().soundController;
         heldPrimary = sound.sounds.primary != null;
         sound.sounds.acquirePrimary(); // sounds 2..6, as the city screen does
         // Runs the loads waiting in GameHolder on this thread; after that the primary set must
         // report ready.
         Archive.loadQueued(GameHolder.getInstance().pendingLoads);
         assertTrue(sound.sounds.isPrimaryReady());
      }
   }

   @AfterClass
   public static void restore() {
      synchronized (simcitysocieties.lock) {
         // Both the controller flag and Game's sound switch are turned back on, since tests change
         // each of them.
         sound.enabled = true;
         Game.getInstance().setSoundEnabled(true);
         sound.stopPlaying();
         if (!heldPrimary) {
            sound.sounds.releasePrimary();
         }
      }
   }

   /**
    * Tests use this to read the AudioClip behind a sound id and check its player state.
    */
   private static AudioClip clip(int id) {
      return sound.sounds.getSound((byte) id).clip;
   }

   @Test
   public void archiveClipReachesStartedPlayerAndPauseReleasesIt() {
      synchronized (simcitysocieties.lock) {
         sound.enabled = true;
         sound.playSound((byte) 2); // a building placed
         // The channel's player holds the clip it just started.
         AudioClip built = sound.channel.player.current;
         // That clip must be value 0 of the primary set's data, as read back by
         // MediaTypeReader.cast.
         assertEquals(MediaTypeReader.cast(sound.sounds.primary.data.getValue(0)).clip, built); // slot 3 value 0
         assertEquals("audio/midi", built.mimeType);
         assertEquals(Player.STARTED, built.getState());

         // Shutting sound down must empty all four pool slots and drop the clip back to REALIZED.
         Game.getInstance().shutdownSound(); // MIDlet pause (event 2)
         assertArrayEquals(new AudioClip[4], Game.getInstance().soundManager.players);
         assertEquals(Player.REALIZED, built.getState());
         // Enabling sound again prefetches the clip and puts it back in slot 0.
         Game.getInstance().setSoundEnabled(true); // resume (event 4)
         assertEquals(Player.PREFETCHED, built.getState());
         assertEquals(built, Game.getInstance().soundManager.players[0]);
      }
   }

   @Test
   public void soundOffPlaysNothing() {
      synchronized (simcitysocieties.lock) {
         // Stopping first clears the channel, so the null checks below reflect only the request
         // made with sound off.
         sound.stopPlaying();
         sound.enabled = false;
         sound.playSound((byte) 3);
         sound.enabled = true;
         assertNull(sound.channel.sound);
         assertNull(sound.channel.player.current);
         assertFalse(clip(3).getState() == Player.STARTED);
      }
   }

   @Test
   public void moreRequestsThanPlayersReuseTheOldest() {
      synchronized (simcitysocieties.lock) {
         Game.getInstance().shutdownSound();
         // Sound is disabled after the shutdown, so the requests below prefetch their clips
         // without starting them.
         Game.getInstance().setSoundEnabled(false); // paused: clips are prefetched, not started
         // Five requests for a pool of four: the fifth closes the player of the oldest, sound 2,
         // leaving 3 to 6 prefetched in the pool.
         for (int id = 2; id <= 6; id++) {
            sound.playSound((byte) id);
         }
         Game.getInstance().setSoundEnabled(true);
         AudioClip[] pool = Game.getInstance().soundManager.players;
         assertNull(clip(2).player); // the oldest player was closed for the fifth
         for (int id = 3; id <= 6; id++) {
            assertTrue(Arrays.asList(pool).contains(clip(id)));
            assertEquals(Player.PREFETCHED, clip(id).getState());
         }
      }
   }

   /** A clip whose type has no player (a tag such as 2 reads as "Undefined") is given up, not retried forever. */
   @Test(timeout = 5000)
   public void clipWithoutPlayerIsGivenUp() {
      synchronized (simcitysocieties.lock) {
         // A clip with real data but a type with no player; prefetchLoop must return within the
         // five-second timeout with state 0.
         AudioClip clip = new AudioClip();
         clip.mimeType = "Undefined";
         clip.audioData = clip(2).audioData;
         clip.prefetchLoop();
         assertEquals(0, clip.getState());
      }
   }

   /** With the sound slot cleared, a full pool still hands out its oldest player and ended clips are released. */
   @Test
   public void emptySoundSlotStillRecyclesPlayers() throws Exception {
      synchronized (simcitysocieties.lock) {
         Game.getInstance().shutdownSound();
         Game.getInstance().setSoundEnabled(false);
         // Fills all four pool slots with sounds 2 to 5.
         for (int id = 2; id <= 5; id++) {
            sound.playSound((byte) id);
         }
         Game.getInstance().setSoundEnabled(true);
         sound.stopPlaying();
         // Clip 6 needs a player while the pool is full, so the oldest, sound 2, is closed to free
         // one.
         clip(6).prefetchLoop();
         assertEquals(Player.PREFETCHED, clip(6).getState());
         assertNull("the oldest was closed for it", clip(2).player);
         // An END_OF_MEDIA event for clip 3's player must release that clip back to REALIZED.
         Game.getInstance().soundManager.playerUpdate(clip(3).player, PlayerListener.END_OF_MEDIA, null);
         assertEquals(Player.REALIZED, clip(3).getState());
      }
      // Another thread must take and give back ThreadLock within two seconds, showing the calls
      // above left it free.
      Thread other = new Thread(() -> {
         ThreadLock.lock();
         ThreadLock.unlock();
      });
      other.setDaemon(true);
      other.start();
      other.join(2000);
      assertFalse("the lock was given back", other.isAlive());
   }

   @Test
   public void vibrationOnVibrates700Ms() throws Exception {
      final List<Object> calls = new ArrayList<Object>();
      Field field = DeviceFactory.class.getDeclaredField("device"); // setDevice would re-init it
      field.setAccessible(true);
      // The real device is kept so the proxy can forward every call to it and the finally block
      // can put it back.
      final Device device = (Device) field.get(null);
      field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
            (proxy, method, args) -> {
               // Only vibrate calls are recorded, with their first argument.
               if (method.getName().equals("vibrate")) {
                  calls.add(args[0]);
               }
               return method.invoke(device, args);
            }));
      // The vibration setting is saved so it can be restored after the test.
      boolean was = SoundController.isVibrationEnabled();
      synchronized (simcitysocieties.lock) {
         try {
            SoundController.setVibrationEnabled(true); // vibration switched on (options page 3, -93)
            sound.vibrate(700);
            SoundController.setVibrationEnabled(false);
            sound.vibrate(700);
         } finally {
            field.set(null, device);
            SoundController.setVibrationEnabled(was);
         }
      }
      // Only the call made while vibration was enabled may reach the device, with 700.
      assertEquals(Arrays.asList((Object) 700), calls);
   }

   @Test(timeout = 5000)
   public void threadLockWaitsForBothUnlocksOfTheOwner() throws Exception {
      // An array lets the anonymous thread report back through a final local.
      final boolean[] got = new boolean[1];
      Thread other = new Thread() {
         public void run() {
            ThreadLock.lock();
            got[0] = true;
            ThreadLock.unlock();
         }
      };
      // The test thread takes the lock twice, so the other thread has to wait for two unlocks.
      ThreadLock.lock();
      ThreadLock.lock();
      other.start();
      Thread.sleep(100);
      // After one unlock the other thread must still be blocked.
      ThreadLock.unlock();
      Thread.sleep(100);
      assertFalse(got[0]);
      // The second unlock frees the lock, and join waits for the other thread to take it and
      // finish.
      ThreadLock.unlock();
      other.join();
      assertTrue(got[0]);
   }
}
