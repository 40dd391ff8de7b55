import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 3: the archive readers (ArrayLoader, ResourceStream, ObjectReader) on archives written by
 * ArchiveWriter. The byte-level cases use an archive written into a folder on the test class path;
 * the shipped archive is read through the game's SkillTree (its images need MicroEmulator's device,
 * so that case runs on the game started by Emulator.startGame, under the game's lock).
 */
public class ArchiveReadTest {
   private static File dir;
   private static final byte[] BIG = new byte[100];

   @BeforeClass
   public static void writeArchive() throws Exception {
      ObjectReader.setGcEnabled(false);
      File classes = new File(ArchiveReadTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      dir = new File(classes, "archivetest");
      for (int i = 0; i < BIG.length; i++) {
         BIG[i] = (byte) (i * 7);
      }
      ArchiveWriter w = new ArchiveWriter(40); // 40-byte chunks: the 100-byte value spans chunks
      w.slot(26).add(ArchiveWriter.text("shared")); // entry 5
      ArchiveWriter.Entry e = w.slot(28); // entry 4, depends on slot 26
      ArchiveWriter.Obj own = ArchiveWriter.text("own");
      e.add(own);
      e.add(ArchiveWriter.ref(own));
      e.add(e.parent(26, 0));
      e.add(ArchiveWriter.NULL);
      e.add(ArchiveWriter.bytes(BIG));
      e.add(ArchiveWriter.integer(-70000));
      w.entry(7).flag = 1;
      w.entry(7).add(ArchiveWriter.integer(1));
      assertTrue(w.write(dir) > 2);
   }

   @AfterClass
   public static void removeArchive() {
      for (File f : dir.listFiles()) {
         f.delete();
      }
      dir.delete();
   }

   private static ObjectReader read(String name, int entry, ObjectReader... parents) {
      ArrayLoader loader = new ArrayLoader(ByteUtil.stringToBytes(name));
      ObjectReader reader = loader.createReader(entry);
      reader.setParentCount(parents.length);
      for (int i = 0; i < parents.length; i++) {
         reader.setParent(i, parents[i]);
      }
      reader.start(false);
      return reader;
   }

   private static ObjectReader entry4() {
      return read("archivetest/gamelib", 4, read("archivetest/gamelib", 5));
   }

   @Test
   public void backReferencesReachOwnObjectsAndDependencies() {
      ObjectReader r = entry4();
      assertTrue(r.isDone());
      assertEquals("own", ByteUtil.toChars((TextBuffer) r.getValue(0)));
      assertSame(r.getValue(0), r.getValue(1));
      assertSame(r.parents[0].getValue(0), r.getValue(2));
      assertEquals(Integer.valueOf(-70000), r.getValue(5));
   }

   @Test
   public void nullValue() {
      assertNull(entry4().getValue(3));
   }

   @Test
   public void valueSpanningTwoChunks() {
      assertArrayEquals(BIG, (byte[]) entry4().getValue(4));
   }

   @Test
   public void flagByteNotZeroReadsNothing() {
      ObjectReader r = read("archivetest/gamelib", 7);
      assertFalse(r.isDone());
      assertEquals(2, r.state);
      assertNull(r.values);
   }

   /** A missing archive, or one whose header gives length 0, reads nothing instead of hanging or dividing by 0. */
   @Test(timeout = 5000)
   public void missingOrEmptyArchiveReadsNothing() throws Exception {
      assertEquals(0, read("archivetest/none", 0).values.length);
      java.nio.file.Files.write(new File(dir, "empty.0").toPath(), new byte[8]);
      ResourceStream empty = new ResourceStream(ByteUtil.stringToBytes("archivetest/empty"));
      assertEquals(0, empty.totalLength);
      empty.readInt();
   }

   @Test
   public void shippedArchiveThroughSkillTree() {
      Emulator.startGame(); // lcdui needs the device; the game's own loader reads "gamelib"
      synchronized (simcitysocieties.lock) {
         SkillTree loader = GameApp.getInstance().assetLoader;
         Slot loading = loader.acquire(0);
         Slot texts = loader.acquire(30); // depends on slot 10
         Archive.loadQueued(GameHolder.getInstance().pendingLoads);
         try {
            ImageAsset image = (ImageAsset) ((ImageActor) loading.data.getValue(0)).sprite;
            assertEquals(64, image.width);
            assertEquals(16, image.getImage().getHeight());
            assertTrue(texts.data.parents[0].isDone());
            TreeDrawer font = (TreeDrawer) texts.data.getValue(9);
            assertTrue(font.measureAll(ByteUtil.stringToBytes("Abc")) > 0);
         } finally {
            loader.release(loading);
            loader.release(texts);
         }
      }
   }
}
