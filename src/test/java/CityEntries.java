/**
 * Archive entries for the city screen (slots 5, 7, 9, 19, 22, 24, 25, 28); ArchiveWriter.game() adds
 * them. It extends ArchiveWriter only to name the value factories without qualifying them.
 */
final class CityEntries extends ArchiveWriter {
   /** Slot 28 (shared game graphics) values: blank images by colour. */
   static final int GREY = 0, GREEN = 1, RED = 2, BLUE = 3, WHITE = 4;

   static void add(ArchiveWriter w) {
      // slot 28: small one-colour images that the entries of slot 22 share
      Entry shared = w.slot(28);
      for (int c = GREY; c <= WHITE; c++) {
         shared.add(image(c));
      }

      // slot 5 (MapRenderer): 0 the open (road) tiles, frame = tile code 0..27, grey on the ground
      // colour MapRenderer fills the board with; 1 the start marker tile 30
      Entry ground = w.slot(5);
      ground.add(frameSet(frames(28, 12, 10, -6, -5), roadImage()));
      ground.add(frameSet(frames(1, 16, 8, -8, 0), blankImage(16, 8, 0x8A6A3D)));

      // slot 7 (BoardView, BattleScene portraits): 0..14 buildings, frame 0 drawn with its bottom
      // centre on the footprint's anchor (BoardView draws at x - 41, y - 141), and as a portrait
      // (BattleScene) at (40, 60) of the catalog: the frame's place minus its offset; 15 rubble
      Entry buildings = w.slot(7);
      Obj house = blankImage(16, 16, 0xB0B0B0);
      for (int i = 0; i < 15; i++) {
         buildings.add(frameSet(frames(1, 16, 16, 41 - 8, 141 - 12, 40 - 33, 60 - 129), i == 0 ? house : ref(house)));
      }
      buildings.add(frameSet(frames(4, 16, 8, 41 - 8, 141), blankImage(16, 8, 0x5A4A3A)));

      // slot 9 (Pickup): 0 frames, 1 mirrored frames
      Obj pick = blankImage(8, 8, 0xE0E0E0);
      w.slot(9).add(frameSet(frames(1, 8, 8, 0, 0), pick));
      w.slot(9).add(frameSet(frames(1, 8, 8, 0, 0), ref(pick)));

      city(w.slot(19));
      catalog(w.slot(22));

      // slot 24 (MapScene, the start-of-day notice): 0 model, 1 its text, 2 the notice
      Entry notice = w.slot(24);
      Obj noticeText = textLayout(0, 0, 120, 30, text(""), notice.parent(30, 9), 0);
      notice.add(group(0, 0, 120, 30, box(0, 0, 120, 30, 0x0010), noticeText));
      notice.add(ref(noticeText));
      notice.add(text("A new day begins"));

      // slot 25 (SavedGame, the clock): 0 board, 1 money, 2 dial text, 3 day meter, 4 meter frame,
      // 5..16 the twelve dial faces
      Entry clock = w.slot(25);
      Value font = clock.parent(30, 9);
      Obj money = textLayout(2, 2, 70, 12, text(""), font, 0);
      Obj dial = textLayout(110, 2, 64, 12, text(""), font, 0);
      Obj meter = paletteWidget(74, 6, 0, 4, 0xFFE0);
      Obj frame = group(73, 5, 2, 3);
      clock.add(group(0, 0, 176, 16, box(0, 0, 176, 16, 0x0010), money, dial, frame, meter));
      clock.add(ref(money));
      clock.add(ref(dial));
      clock.add(ref(meter));
      clock.add(ref(frame));
      String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
      for (String m : months) {
         clock.add(text(m));
      }
   }

   /**
    * Slot 19: the city screen, its HUD, the city menu and the popups, with images of its own.
    */
   private static void city(Entry e) {
      Value font = e.parent(30, 9);
      Value grey = image(GREY);

      // HUD (BattleScreen): three tabs in panel 33, which shrinks to its top 17 pixels
      Obj[] values = new Obj[6];
      for (int i = 0; i < 6; i++) {
         values[i] = animatedSprite(4 + i * 28, 20, 8, 8, frameSet(frames(6, 8, 8, 0, 0, 4 + i * 28, 20), image(i % 4)), 0);
      }
      Obj[] texts = new Obj[4];
      for (int i = 0; i < 4; i++) {
         texts[i] = textLayout(4 + (i == 0 ? 0 : (i - 1) * 56), 20, 52, 12, text(""), font, 0);
      }
      Obj cityTab = group(0, 0, 176, 53, textLayout(4, 2, 100, 12, text("City values"), font, 0),
            values[0], values[1], values[2], values[3], values[4]);
      Obj peopleTab = group(0, 0, 176, 53, textLayout(4, 2, 100, 12, text("Population"), font, 0),
            texts[0], values[5]);
      Obj shareTab = group(0, 0, 176, 53, textLayout(4, 2, 100, 12, text("Shares"), font, 0),
            texts[1], texts[2], texts[3]);
      Obj indicator = imageActor(88, 40, 8, 8, image(WHITE), 0);
      Obj hud = group(0, 139, 176, 53, box(0, 0, 176, 53, 0x0010), cityTab, peopleTab, shareTab, indicator);

      Obj mapPanel = group(0, 16, 176, 176);
      Obj centre = imageActor(84, 96, 8, 8, grey, 0);
      Obj mainPanel = group(0, 16, 176, 14, box(0, 0, 176, 14, 0x0010),
            textLayout(2, 1, 172, 12, text("Build to grow"), font, 0));
      Obj menuPanel = group(0, 16, 176, 14, box(0, 0, 176, 14, 0x0010),
            textLayout(2, 1, 172, 12, text("Choose a building"), font, 0));

      // the city menu (ButtonMenu): a cross of buttons; 0..2 up/left/right build categories,
      // 3 down, 4..6 up/left/right on a building
      Obj[] buttons = new Obj[7];
      int[][] at = {{24, 0}, {0, 24}, {48, 24}, {24, 48}, {24, 0}, {0, 24}, {48, 24}};
      for (int i = 0; i < 7; i++) {
         buttons[i] = animatedSprite(at[i][0], at[i][1], 24, 24, frameSet(frames(1, 8, 8, 0, 0, at[i][0], at[i][1]), image(i < 3 ? GREEN : i == 3 ? RED : BLUE)), 0);
      }

      // popup (PlayerUnit): yes and no actors (commands are set when shown), a text
      Obj yes = actor(0, 0, 40, 14, NULL, 0, textLayout(0, 0, 40, 14, text("Yes"), font, 0));
      Obj no = actor(44, 0, 40, 14, NULL, 0, textLayout(0, 0, 40, 14, text("No"), font, 0));
      Obj choices = rowList(20, 40, 100, 14, yes, no);
      Obj title = itemListView(0, 0, 140, 16, NULL, NULL, NULL, false);
      Obj question = textLayout(4, 18, 132, 20, text(""), font, 0);
      Obj popup = group(0, 0, 140, 60, box(0, 0, 140, 60, 0x0010), title, question, choices);

      // the centre mark under the overlays, which go into the map panel
      e.set(0, group(0, 0, 176, 204, centre, mapPanel, mainPanel, menuPanel, hud));
      e.set(1, ref(mapPanel));
      e.set(2, ref(centre));
      e.set(3, group(0, 0, 72, 72, buttons));
      for (int i = 0; i < 7; i++) {
         e.set(4 + i, ref(buttons[i]));
      }
      // the cursor highlight (HighlightRenderer, which draws at x - 41, y - 141): edges 0..15, fills 20, 21, 23
      e.set(11, frameSet(frames(24, 8, 4, 41 - 4, 141 - 2), image(WHITE)));
      e.set(12, ref(cityTab));
      e.set(13, ref(peopleTab));
      e.set(14, ref(shareTab));
      for (int i = 0; i < 6; i++) {
         e.set(20 + i, ref(values[i]));
      }
      for (int i = 0; i < 4; i++) {
         e.set(26 + i, ref(texts[i]));
      }
      e.set(30, itemList(-60, -20, 20, 60, 1000)); // city value -> frame 0..4
      e.set(31, itemList(1, 1000)); // happiness ratio -> frame 0..1
      e.set(32, itemList(-2, -1, 0, 1, 2, 3, 1000)); // morale -3..3 -> position 0..6
      e.set(33, ref(hud));
      e.set(34, ref(indicator));
      e.set(35, itemList(40, 56, 72, 88, 104, 120, 136)); // indicator x by morale
      e.set(37, ref(mainPanel));
      e.set(38, ref(menuPanel));
      e.set(39, popup);
      e.set(40, ref(title));
      e.set(41, ref(choices));
      e.set(42, ref(question));
      e.set(43, ref(yes));
      e.set(44, ref(no));
      e.set(45, text("Demolish this building?"));
      e.set(46, text("Skip to the end of the day?"));
      e.set(47, text("Build more of this?"));
      // soft-key labels (GameScreen2.updateButtons)
      String[] keys = {"Menu", "Cancel", "Place", "Back", "OK", "Pause", "Select"};
      for (int i = 0; i < keys.length; i++) {
         e.set(48 + i, text(keys[i]));
      }
   }

   /**
    * Slot 22: the build catalog panel (BattleScene), 168 x 140. Value 0 is the dialog frame the
    * Layer's MenuPanel paints (title bar at the top, body below); the name list (left/right
    * browse) sits on the title bar. Rows: the cost (26) and the city's upkeep (40), where the
    * building dialog (kind 1) shows its pair of values instead; the portrait (placed by its slot 7
    * frame at (40, 60)), the effects and the category icon beside it; the
    * description or refusal line, which updateBar places 24 above its holder's top (for slot 7's
    * drawY 129), with the refusal icon beside it.
    */
   private static void catalog(Entry e) {
      Value font = e.parent(30, 9);
      // the Layer puts its frame panels into value 0 just before value 1 (MenuPanel.moveBehind)
      Obj confirm = group(0, 22, 168, 14);
      Obj header = group(0, 0, 168, 140, confirm);
      // one placeholder item: a MenuList selects an item when read; showChoices replaces it
      Obj list = rowList(20, 4, 128, 14, actor(0, 0, 108, 13, NULL, 16));
      Obj refusal = imageActor(4, -21, 8, 8, e.parent(28, RED), 0);
      Obj count = textLayout(60, 14, 60, 12, text(""), font, 0);
      Obj message = textLayout(0, 0, 148, 12, text(""), font, 0);
      // the bar's first child is the layer its ticker (BattleScene.ticker) scrolls
      Obj bar = clipGroup(16, -24, 148, 14, message);
      Obj barHolder = group(0, 140, 168, 0, ref(bar), ref(refusal));
      Obj portrait = animatedSprite(4, 40, 80, 70, e.parent(7, 0), 0);
      // the labels live in the count's group, which the building dialog (kind 1) hides
      Obj countBox = group(0, 26, 168, 26, textLayout(16, 0, 40, 12, text("Cost"), font, 0),
            textLayout(16, 14, 40, 12, text("Upkeep"), font, 0), count);
      Obj cost = textLayout(60, 26, 40, 12, text(""), font, 0);
      // the building dialog's pair of values (BattleScene.showPair), one above the other
      Obj low = textLayout(100, 26, 30, 12, text(""), font, 0);
      Obj high = textLayout(130, 38, 30, 12, text(""), font, 0);
      Obj costBox = paletteWidget(100, 26, 60, 24, 0x0010);
      Obj mood = animatedSprite(4, 28, 8, 8, frameSet(frames(8, 8, 8, 0, 0, 4, 28), e.parent(28, GREEN)), 0);
      Obj[] effects = new Obj[3];
      Obj[] kinds = new Obj[3];
      Obj[] ratings = new Obj[3];
      for (int i = 0; i < 3; i++) {
         kinds[i] = animatedSprite(0, 0, 8, 8, frameSet(frames(5, 8, 8, 0, 0), e.parent(28, BLUE)), 0);
         ratings[i] = animatedSprite(10, 0, 8, 8, frameSet(frames(8, 8, 8, 0, 0, 10, 0), e.parent(28, GREEN)), 0);
         effects[i] = group(100, 60 + i * 14, 20, 8, kinds[i], ratings[i]);
      }
      Obj category = animatedSprite(148, 60, 8, 8, frameSet(frames(13, 8, 8, 0, 0, 148, 60), e.parent(28, WHITE)), 0);

      e.add(header); // 0
      e.add(ref(confirm)); // 1
      e.add(list); // 2
      e.add(NULL); // 3
      e.add(refusal); // 4
      e.add(bar); // 5
      e.add(portrait); // 6
      e.add(countBox); // 7
      e.add(ref(count)); // 8
      e.add(ref(message)); // 9
      e.add(low); // 10
      e.add(cost); // 11
      e.add(high); // 12
      e.add(costBox); // 13
      e.add(mood); // 14
      for (int i = 0; i < 3; i++) {
         e.add(effects[i]); // 15..17
      }
      for (int i = 0; i < 3; i++) {
         e.add(ref(kinds[i])); // 18..20
      }
      for (int i = 0; i < 3; i++) {
         e.add(ref(ratings[i])); // 21..23
      }
      e.add(category); // 24
      e.add(group(0, 0, 168, 140, ref(header), ref(list),
            ref(portrait), barHolder, ref(countBox), ref(costBox), ref(low), ref(cost), ref(high),
            ref(mood), ref(effects[0]), ref(effects[1]), ref(effects[2]), ref(category))); // 25
      // 26: the bar's scroll timeline (Notifier): elapsed, running, scale, no listeners
      e.add(obj(15, o -> {
         o.int32(0);
         o.bool(false);
         o.int32(1 << 16);
         o.int32(0);
      }));
      // 27: its curve, room for 5 samples of 2 channels (keys, 2, shorts, shift, -, period, cache)
      e.add(shorts(5, 2, 2, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
      e.add(text("City morale too high")); // 28: the type's morale direction is not above 0
      e.add(text("City morale too low")); // 29: it is above 0
      e.add(text("Not enough money")); // 30
   }

   /**
    * A horizontal MenuList (14) laid out as RowLayout.layoutButtons wants: its own children are a
    * content group, which holds the items and is the scroll target, and a group of two arrows.
    */
   private static Obj rowList(int x, int y, int w, int h, Obj... items) {
      Obj content = clipGroup(8, 0, w - 16, h, items);
      Obj arrows = group(0, 0, w, h, actor(0, 0, 8, h, NULL, 0), actor(w - 8, 0, 8, h, NULL, 0));
      return obj(14, o -> {
         o.varshort(x);
         o.varshort(y);
         o.varshort(w);
         o.varshort(h);
         o.int8(1); // visible
         o.varshort(0); // offsetX
         o.varshort(0); // offsetY
         o.bool(false); // clipping
         o.int8(0); // layer
         o.varshort(2);
         o.typed(content);
         o.typed(arrows);
         o.typed(NULL); // forward and back arrows: RowLayout sets them
         o.typed(NULL);
         o.typed(ref(content));
         o.bool(false); // ItemListView.vertical: false, left and right move the selection
         o.bool(false); // wrap
         o.int32(items.length);
         o.int32(items.length);
         for (Obj item : items) {
            o.typed(ref(item));
         }
         o.int32(0); // selected
         o.bool(true); // skipDisabled
         o.bool(false); // wrap
      });
   }

   /** A WidgetGroup (6) that clips its children to its bounds. */
   private static Obj clipGroup(int x, int y, int w, int h, Value... children) {
      return obj(6, o -> groupPart(o, x, y, w, h, true, children));
   }

   /** A filled box (PaletteWidget; ArchiveWriter.paletteWidget draws an outline). */
   private static Obj box(int x, int y, int w, int h, int rgb565) {
      return obj(11, o -> {
         o.varshort(x);
         o.varshort(y);
         o.varshort(w);
         o.varshort(h);
         o.int8(1); // visible
         o.bool(true); // filled
         o.varshort((short) rgb565);
      });
   }

   /**
    * A road cell, 12 x 10: the cell's parallelogram (MapRenderer steps (8, 2) per column and
    * (-4, 8) per row) centred on the image, grey, the rest transparent.
    */
   private static Obj roadImage() {
      byte[] pixels = new byte[12 * 10];
      for (int y = 0; y < 10; y++) {
         for (int x = 0; x < 12; x++) {
            // the pixel centre relative to the cell's corner (-2, -5 from its middle), doubled
            int px = 2 * (x - 6 + 2) + 1, py = 2 * (y - 5 + 5) + 1;
            int a = 8 * px + 4 * py, b = 8 * py - 2 * px; // 144 times the cell coordinates
            pixels[y * 12 + x] = (byte) (a >= 0 && a < 144 && b >= 0 && b < 144 ? 0 : 1);
         }
      }
      return image(12, 10, new int[] {0x8C8C8C, 0}, pixels, 1);
   }

   /** A blank 8 x 8 image of one of the colours GREY..WHITE. */
   private static Obj image(int colour) {
      return blankImage(8, 8, new int[] {0x606060, 0x30A030, 0xC03030, 0x3050C0, 0xE0E0E0}[colour]);
   }

   /** A frame table of n frames of w x h from the image's corner, drawn at (dx, dy). */
   private static Obj frames(int n, int w, int h, int dx, int dy) {
      return frames(n, w, h, dx, dy, 0, 0);
   }

   /** The same for an AnimatedSprite2, which setFrame moves to the frame's (x, y). */
   private static Obj frames(int n, int w, int h, int dx, int dy, int x, int y) {
      int[] t = new int[n * 8];
      for (int i = 0; i < n; i++) {
         int[] f = {0, 0, w, h, dx, dy, x, y};
         System.arraycopy(f, 0, t, i * 8, 8);
      }
      return table(t);
   }
}
