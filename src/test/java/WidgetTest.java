import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 4: the widget layer. A ListScreen with a CommandBar is swapped in by the game's own
 * TaskQueue from an archive written by ArchiveWriter; keys go through Game2.onKey and tick,
 * the focused MenuList item, Controller.onEvent/handleKey and the CommandBar.
 */
public class WidgetTest {
   private static File dir;
   private static GameApp app;
   private static ListScreen screen;
   private static final StringBuilder commands = new StringBuilder();
   private static int time;

   /** A menu item (Actor, 9) that sends command; priority -1, not selected. */
   private static ArchiveWriter.Obj item(int y, boolean active, int command) {
      return ArchiveWriter.obj(9, o -> {
         ArchiveWriter.groupPart(o, 0, y, 176, 20, new ArchiveWriter.Value[0]);
         o.typed(ArchiveWriter.NULL);
         o.bool(active);
         o.bool(false);
         o.bool(false);
         o.int8(-1);
         o.int8(command);
      });
   }

   @BeforeClass
   public static void startScreen() throws Exception {
      Emulator.boot();
      File classes = new File(WidgetTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      dir = new File(classes, "widgettest");
      ArchiveWriter w = new ArchiveWriter(0);
      for (int id = 0; id <= 53; id++) {
         w.entry(id);
      }
      w.entry(0).add(ArchiveWriter.imageActor(0, 0, 1, 1, ArchiveWriter.blankImage(1, 1, 0), 0));
      // slot 20: the soft-key bar (child 1 left, child 2 right key) and its two labels
      w.slot(20).add(ArchiveWriter.group(0, 0, 176, 16, ArchiveWriter.paletteWidget(0, 0, 176, 16, 0xFFE0),
            ArchiveWriter.actor(0, 0, 40, 16, ArchiveWriter.NULL, 0, label()),
            ArchiveWriter.actor(136, 0, 40, 16, ArchiveWriter.NULL, 0, label())));
      w.slot(20).add(ArchiveWriter.text(""));
      w.slot(20).add(ArchiveWriter.text("Back"));
      // slot 16: value 0 the screen, value 1 its menu list of five items (item 3 disabled), value 2 a text
      ArchiveWriter.Obj[] items = {item(0, true, -40), item(20, true, -41), item(40, true, -42), item(60, false, -43),
            item(80, true, -44)};
      ArchiveWriter.Obj rows = ArchiveWriter.obj(6, o -> ArchiveWriter.groupPart(o, 0, 0, 176, 100, items));
      ArchiveWriter.Obj list = ArchiveWriter.obj(14, o -> {
         ArchiveWriter.groupPart(o, 0, 40, 176, 100, new ArchiveWriter.Value[] {rows});
         o.typed(ArchiveWriter.NULL);
         o.typed(ArchiveWriter.NULL);
         o.typed(ArchiveWriter.ref(rows));
         o.bool(true); // items stacked top to bottom
         o.bool(false);
         o.int32(items.length);
         o.int32(items.length);
         for (ArchiveWriter.Obj i : items) {
            o.typed(ArchiveWriter.ref(i));
         }
         o.int32(0); // selected
         o.bool(true); // skipDisabled
         o.bool(true); // wrap
      });
      ArchiveWriter.Obj text = text("aaa bbb ccc\raa\u001Dbbbbb aaaa\u001Fbbbbbbbb");
      ArchiveWriter.Obj screenGroup = ArchiveWriter.group(0, 0, 176, 204,
            ArchiveWriter.group(8, 8, 40, 40, ArchiveWriter.paletteWidget(20, 30, 10, 5, 0xF800)), list, text);
      w.slot(16).add(screenGroup);
      w.slot(16).add(ArchiveWriter.ref(list));
      w.slot(16).add(ArchiveWriter.ref(text));
      w.write(dir);

      ObjectReader.setGcEnabled(false);
      simcitysocieties.engine = new GameHolder();
      MapHolder.setSurface(new int[] {176, 204, 16});
      app = new GameApp();
      app.unregister(); // no loading sequence: this test swaps its own screen in
      app.assetLoader.assets = new ArrayLoader(ByteUtil.stringToBytes("widgettest/gamelib"));
      app.loadingIndicator.load();
      screen = new ListScreen() {
         public boolean checkInput(int command) {
            commands.append(command).append(' ');
            return true;
         }
      };
      screen.usesGameScene = false;
      screen.setPhase((byte) 4, 16);
      screen.addChild(new CommandBar(screen, 0, -96, 1, 2));
      app.menuController.effectQueue.enqueue(screen);
      for (int i = 0; i < 10 && screen.stage < 4; i++) {
         Archive.loadQueued(simcitysocieties.engine.pendingLoads);
         tick(0);
      }
      assertEquals(4, screen.stage);
   }

   private static ArchiveWriter.Obj label() {
      return ArchiveWriter.textLayout(0, 0, 40, 12, ArchiveWriter.text(""), ArchiveWriter.NULL, 0);
   }

   /** A TextLayout (10) at 120,60 that wraps its text, in a font whose glyphs are black boxes 6 wide and 10 high. */
   private static ArchiveWriter.Obj text(String s) {
      int[] glyphs = new int[95 * 8];
      for (int c = 32; c < 127; c++) {
         System.arraycopy(new int[] {0, 0, 6, 10, 0, 0, 6, c}, 0, glyphs, (c - 32) * 8, 8);
      }
      ArchiveWriter.Obj table = ArchiveWriter.table(glyphs);
      ArchiveWriter.Obj font = ArchiveWriter.fontOf(ArchiveWriter.metrics(table, 3 + 95, 10),
            ArchiveWriter.frameSet(ArchiveWriter.ref(table), ArchiveWriter.blankImage(6, 10, 0x000000)));
      return ArchiveWriter.obj(10, o -> {
         ArchiveWriter.base(o, 120, 60, 40, 10, true);
         o.untyped(ArchiveWriter.text(s));
         o.untyped(font);
         o.int8(0);
         o.varshort(0);
         o.bool(true); // wrap: wrap to the width
      });
   }

   @AfterClass
   public static void removeArchive() {
      for (File f : dir.listFiles()) {
         f.delete();
      }
      dir.delete();
      simcitysocieties.engine = null;
      MapHolder.surface = null;
   }

   private static void tick(int elapsed) {
      time += elapsed;
      app.tick(time, elapsed);
   }

   private static void press(int key) {
      app.onKey(key, false);
   }

   private static void release(int key) {
      app.onKey(key, true);
   }

   @Before
   public void firstItem() {
      app.releaseHeldKey();
      screen.setSelectedIndex(0);
      screen.pauseState();
      commands.setLength(0);
   }

   /** J6: only one key is held; a second press releases the first and is itself dropped. */
   @Test
   public void secondKeyReleasesTheHeldOne() {
      press(2);
      press(1);
      assertEquals(0, app.heldKey);
      tick(0);
      tick(1000);
      assertEquals(1, screen.list.selected);
   }

   /** MenuList: disabled items are skipped and the selection wraps at both ends. */
   @Test
   public void selectionSkipsDisabledItemsAndWraps() {
      int[] expected = {1, 2, 4, 0};
      for (int index : expected) {
         press(2);
         release(2);
         assertEquals(index, screen.list.selected);
      }
      press(1);
      release(1);
      assertEquals(4, screen.list.selected);
   }

   /** MenuList: a wrapping list with nothing selected and no active item keeps nothing selected. */
   @Test(timeout = 5000)
   public void wrappingListWithNoActiveItemStops() {
      MenuList list = new MenuList();
      list.wrap = true;
      list.items = new Widget[] {new Actor(), new Actor(), new Actor()};
      list.setItemCount(3);
      list.moveFocus(1, false);
      assertEquals(-1, list.selected);
   }

   /** J6: remapped keys 20..25; 5 fires the focused item, 6 the right soft key of the CommandBar, on release. */
   @Test
   public void remappedKeysReachItemAndSoftKey() {
      press(20);
      assertEquals("", commands.toString());
      release(20);
      press(25);
      release(25);
      press(22);
      release(22);
      assertEquals("-40 -96 -96 ", commands.toString());
   }

   /** J43: TextLayout breaks at spaces and 29, always at 13, and at 31 when nothing better is there. */
   @Test
   public void textWrapsAtBreakBytes() {
      TextLayout t = (TextLayout) screen.context.getValue(2);
      // "aaa |bbb |ccc\r|aa\35|bbbbb |aaaa\37|bbbbbb|bb" in 40 pixels, 6 characters a line
      assertArrayEquals(new short[] {0, 4, 8, 12, 15, 21, 26, 32, 34}, t.lineStarts);
      assertEquals(8 * 10, t.height);
      TextBuffer text = t.text;
      try {
         t.setText(ByteUtil.stringToBytes(new String(new char[40]).replace('\0', '\r'))); // a line each
         assertEquals(41, t.lineCount);
      } finally {
         t.setText(text);
      }
   }

   /** J5: the tree paints onto the ClipPainter where the bounds say; the bar is pinned to the bottom, text wraps into lines. */
   @Test
   public void paintsWhereBoundsSay() {
      Image image = Image.createImage(176, 204);
      ClipPainter painter = (ClipPainter) MapHolder.getSurface();
      painter.graphics = image.getGraphics();
      painter.setPosition((short) 0, (short) 0, (short) 176, (short) 204);
      app.paintAll(painter);
      int[] px = new int[176 * 204];
      image.getRGB(px, 0, 176, 0, 0, 176, 204);
      assertEquals(0xFF0307, px[38 * 176 + 28] & 0xFFFFFF); // 8 + 20, 8 + 30
      assertEquals(0xFFFFFF, px[38 * 176 + 27] & 0xFFFFFF);
      assertEquals(0xFF0307, px[42 * 176 + 37] & 0xFFFFFF); // bottom right corner of the outline
      assertEquals(0xFFFFFF, px[43 * 176 + 37] & 0xFFFFFF);
      assertEquals(0xFFFF07, px[188 * 176 + 100] & 0xFFFFFF); // bar top edge at 204 - 16
      assertEquals(0xFFFFFF, px[187 * 176 + 100] & 0xFFFFFF);
      assertEquals(0, px[60 * 176 + 120] & 0xFFFFFF); // text: 8 lines of 10 from 120,60, the last "bb"
      assertEquals(0, px[139 * 176 + 131] & 0xFFFFFF);
      assertEquals(0xFFFFFF, px[139 * 176 + 132] & 0xFFFFFF);
      assertEquals(0xFFFFFF, px[140 * 176 + 120] & 0xFFFFFF);
   }
}
