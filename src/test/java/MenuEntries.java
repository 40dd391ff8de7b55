/**
 * Archive entries for the menu screens (slots 10 to 18, 20, 21, 23, 29 to 32); ArchiveWriter.game()
 * adds them. Screens are 176 x 204 (GameApp.getBoundsArray); the soft-key bar (slot 20) takes the bottom 18 pixels. Each
 * slot's value numbers are those its screen reads (jobs.md 3.6); the widget shapes are those the
 * layouts expect: ListLayout and RowLayout want a list whose child 0 holds the items and child 1 two
 * arrow actors, RowLayouter/ScrollLayout a text view with a content group, a group of two arrow
 * actors and one wrapping TextLayout item.
 */
final class MenuEntries {
   static final int W = 176;
   static final int H = 186;

   static void add(ArchiveWriter w) {
      softKeys(w.slot(20));
      highlight(w.slot(21));
      splash(w.slot(23));
      logo(w.slot(11));
      mainMenu(w.slot(12));
      help(w.slot(13));
      about(w.slot(14));
      options(w.slot(15));
      pause(w.slot(16));
      moreGames(w.slot(17));
      dialogs(w.slot(18));
      languages(w.slot(29));
      for (ArchiveWriter.Entry e : w.languageEntries(32)) {
         e.set(54, ArchiveWriter.text("Find more games on the web."));
         e.set(55, ArchiveWriter.text("More games"));
      }
   }

   // slot 20: value 0 the bar (child 1 left and child 2 right key, each holding a label), then texts
   static void softKeys(ArchiveWriter.Entry e) {
      e.add(ArchiveWriter.group(0, 0, W, 18, box(0, 0, W, 18, 0x2945),
            ArchiveWriter.actor(0, 0, 80, 18, ArchiveWriter.NULL, 0, label(e, 3, 2, 77, 14, "", 0)),
            ArchiveWriter.actor(96, 0, 80, 18, ArchiveWriter.NULL, 0, label(e, 0, 2, 77, 14, "", 2))));
      e.set(1, ArchiveWriter.text("Back"));
      e.set(2, ArchiveWriter.text(""));
      e.set(3, ArchiveWriter.text("Exit"));
      e.set(8, ArchiveWriter.text("Pause")); // the city screen's right key (GameScreen2's bar)
      e.set(9, ArchiveWriter.text("Select"));
   }

   // slot 21: the highlight behind the selected menu item: left cap, middle, right cap (36 + 36)
   static void highlight(ArchiveWriter.Entry e) {
      e.add(ArchiveWriter.group(0, 0, W, 17, box(0, 0, 36, 17, 0xFD20), box(36, 0, 100, 17, 0xFD20),
            box(136, 0, 36, 17, 0xFD20)));
   }

   // slot 23: the first 3-second splash
   static void splash(ArchiveWriter.Entry e) {
      e.add(screen(box(0, 0, W, 204, 0x0000), label(e, 0, 100, W, 14, "Presented by the publisher", 1)));
   }

   // slot 11: the title splash; value 1 the logo sprite, 2 and 3 its frames (3 while the language is fr)
   static void logo(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj sprite = ArchiveWriter.animatedSprite(56, 80, 64, 32, ArchiveWriter.NULL, 0);
      e.add(screen(box(0, 0, W, 204, 0x0000), sprite, label(e, 0, 130, W, 14, "City builder", 1)));
      e.add(ArchiveWriter.ref(sprite));
      for (int i = 0; i < 2; i++) {
         e.add(ArchiveWriter.frameSet(ArchiveWriter.table(0, 0, 64, 32, 0, 0, 0, 0),
               ArchiveWriter.blankImage(64, 32, 0x3060C0)));
      }
   }

   // slot 12: 1 the menu list, 2 the panel view, 3 the pickup; item 0 gets -100 or -98 from the code
   static void mainMenu(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj list = verticalList(0, 0, W, H, item(e, -98, "Play"), item(e, -12, "Options"),
            item(e, -13, "Help"), item(e, -4, "Language"), item(e, -14, "About"), item(e, -20, "Delete saved city"),
            item(e, -18, "More games"));
      ArchiveWriter.Obj pickup = pickup(150, 176);
      e.add(screen(view, list, pickup));
      e.add(ArchiveWriter.ref(list));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.ref(pickup));
   }

   // slot 13: 1 the topic list (its items are made from the titles), 2 the page text, 3 the panel
   // view, 4 the title prefix, 5..16 title and text of the six topics, 17 the pickup
   static void help(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj topics = rowList(14, 4, 148, 14);
      ArchiveWriter.Obj page = textView(e, 8, 0, 160, H);
      ArchiveWriter.Obj pickup = pickup(150, 176);
      e.add(screen(view, page, topics, pickup));
      e.add(ArchiveWriter.ref(topics));
      e.add(ArchiveWriter.ref(page));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.text("Help"));
      String[] pages = {
         "Controls", "The joystick moves the cursor. Select or the left soft key opens the city menu, the right soft key pauses. 1, 2 and 3 show the city's figures.",
         "Building", "Choose a building from the catalog and place it on free ground next to a road.",
         "Money", "Buildings cost money. Each day brings income from the citizens at work.",
         "Citizens", "Citizens need homes, work and places to go. Their mood shapes the city.",
         "Values", "Each building raises or lowers the five values of the society.",
         "Disasters", "Disasters strike now and then. Rebuild what they destroy."};
      for (String s : pages) {
         e.add(ArchiveWriter.text(s));
      }
      e.add(ArchiveWriter.ref(pickup));
   }

   // slot 14 (-14): 1 the text view, 2 the panel view, 3 the title, 4..7 the text around the version
   static void about(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj page = textView(e, 8, 26, 160, 168);
      e.add(screen(view, page));
      e.add(ArchiveWriter.ref(page));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.text("About"));
      e.add(ArchiveWriter.text("City builder"));
      e.add(ArchiveWriter.text(" version"));
      e.add(ArchiveWriter.text("Build a city and shape its society."));
      e.add(ArchiveWriter.text(""));
   }

   // slot 15 (-12/-21): 1 the rows, 2 the sound page, 3 the vibration page, 4 the panel view, 5 the
   // title, 6 the left key text, 7 the row the in-game variant switches off, 8 the pickup
   static void options(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj sound = rowList(0, 14, 150, 16, choice(e, -84, "Off"), choice(e, -83, "On"));
      ArchiveWriter.Obj vibration = rowList(0, 14, 150, 16, choice(e, -94, "Off"), choice(e, -93, "On"));
      ArchiveWriter.Obj language = item(e, -4, "Language");
      ArchiveWriter.Obj list = verticalList(0, 0, W, H, pageRow(e, "Sound", sound), pageRow(e, "Vibration", vibration),
            language);
      ArchiveWriter.Obj pickup = pickup(150, 176);
      e.add(screen(view, list, pickup));
      e.add(ArchiveWriter.ref(list));
      e.add(ArchiveWriter.ref(sound));
      e.add(ArchiveWriter.ref(vibration));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.text("Options"));
      e.add(ArchiveWriter.text("Select"));
      e.add(ArchiveWriter.ref(language));
      e.add(ArchiveWriter.ref(pickup));
   }

   // slot 16 (-11): 1 the list, 2 the panel view, 3 the title
   static void pause(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj list = verticalList(0, 0, W, H, item(e, -96, "Resume"), item(e, -21, "Options"),
            item(e, -13, "Help"), item(e, -16, "Main menu"));
      e.add(screen(view, list));
      e.add(ArchiveWriter.ref(list));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.text("Paused"));
   }

   // slot 17 (-18/13): 1 the text view, 2 the panel view; the texts are slot 32 values 54 and 55
   static void moreGames(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj page = textView(e, 8, 26, 160, 168);
      e.add(screen(view, page));
      e.add(ArchiveWriter.ref(page));
      e.add(ArchiveWriter.ref(view));
   }

   // slot 18: 1 the yes/no row, 3/4 its actors, 5 the panel view, 6 the text view, 7..20 texts
   // (titles and questions), 21 the backdrop of "enable sound?"
   static void dialogs(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj yes = choice(e, 0, "Yes");
      ArchiveWriter.Obj no = choice(e, 0, "No");
      ArchiveWriter.Obj row = rowList(30, 160, 116, 16, yes, no);
      ArchiveWriter.Obj page = textView(e, 8, 0, 160, 160);
      ArchiveWriter.Obj backdrop = hiddenBox(0, 0, W, 204, 0x0000);
      e.add(screen(backdrop, view, page, row));
      e.add(ArchiveWriter.ref(row));
      e.add(ArchiveWriter.NULL);
      e.add(ArchiveWriter.ref(yes));
      e.add(ArchiveWriter.ref(no));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.ref(page));
      String[] texts = {"Exit", "Play", "Confirm", "Start a new city? The saved city will be lost.", "New city",
         "Exit the game?", "Save the city and go back to the main menu?",
         "Continue the saved city? No starts a new one.", "Delete the saved city?", "Enable sound?", "Sound", "",
         "More games", "Open the more games page in the browser?"};
      for (String s : texts) {
         e.add(ArchiveWriter.text(s));
      }
      e.add(ArchiveWriter.ref(backdrop));
   }

   // slot 29 (-3/-4): 1 the list (codes -115..-119), 2 the panel view, 3 the overlay, 4+2i/5+2i the
   // soft-key texts of item i, 14 the pickup
   static void languages(ArchiveWriter.Entry e) {
      ArchiveWriter.Obj view = ArchiveWriter.group(0, 0, W, H);
      ArchiveWriter.Obj list = verticalList(0, 0, W, H, item(e, -115, "Deutsch"), item(e, -117, "English"),
            item(e, -116, "Espanol"), item(e, -118, "Francais"), item(e, -119, "Italiano"));
      ArchiveWriter.Obj overlay = box(0, 0, W, 12, 0x2945);
      ArchiveWriter.Obj pickup = pickup(150, 176);
      e.add(screen(view, list, overlay, pickup));
      e.add(ArchiveWriter.ref(list));
      e.add(ArchiveWriter.ref(view));
      e.add(ArchiveWriter.ref(overlay));
      String[][] keys = {{"Wahlen", "Zuruck"}, {"Select", "Back"}, {"Elegir", "Atras"}, {"Choisir", "Retour"},
         {"Scegli", "Indietro"}};
      for (String[] k : keys) {
         e.add(ArchiveWriter.text(k[0]));
         e.add(ArchiveWriter.text(k[1]));
      }
      e.add(ArchiveWriter.ref(pickup));
   }

   // ------------------------------------------------------------------------------------------

   static ArchiveWriter.Obj screen(ArchiveWriter.Value... children) {
      return ArchiveWriter.group(0, 0, W, 204, children);
   }

   /** A filled box (PaletteWidget; ArchiveWriter.paletteWidget draws an outline). */
   static ArchiveWriter.Obj box(int x, int y, int w, int h, int rgb565) {
      return box(x, y, w, h, rgb565, true);
   }

   static ArchiveWriter.Obj hiddenBox(int x, int y, int w, int h, int rgb565) {
      return box(x, y, w, h, rgb565, false);
   }

   static ArchiveWriter.Obj box(int x, int y, int w, int h, int rgb565, boolean visible) {
      return ArchiveWriter.obj(11, o -> {
         ArchiveWriter.base(o, x, y, w, h, visible);
         o.bool(true); // filled
         o.varshort((short) rgb565);
      });
   }

   /** One line of text in the font of slot 30 (value 9); align 0 left, 1 centre, 2 right. */
   static ArchiveWriter.Obj label(ArchiveWriter.Entry e, int x, int y, int w, int h, String s, int align) {
      return ArchiveWriter.textLayout(x, y, w, h, ArchiveWriter.text(s), e.parent(30, 9), align);
   }

   /** A menu item: an actor sending command, holding its centred label. */
   static ArchiveWriter.Obj item(ArchiveWriter.Entry e, int command, String s) {
      return ArchiveWriter.actor(0, 0, 140, 15, ArchiveWriter.NULL, command, label(e, 0, 1, 140, 13, s, 1));
   }

   /** A choice on a row page (priority -2: neither a page row nor a plain row to GameScreen). */
   static ArchiveWriter.Obj choice(ArchiveWriter.Entry e, int command, String s) {
      return actor(0, 0, 100, 16, ArchiveWriter.NULL, command, -2, label(e, 0, 1, 100, 13, s, 1));
   }

   /** An options row (priority -1): child 0 its title, child 1 its page, which takes the focus. */
   static ArchiveWriter.Obj pageRow(ArchiveWriter.Entry e, String title, ArchiveWriter.Obj page) {
      return actor(0, 0, 150, 30, ArchiveWriter.ref(page), 0, -1, label(e, 0, 0, 150, 13, title, 1), page);
   }

   static ArchiveWriter.Obj arrow(int x, int y) {
      return ArchiveWriter.actor(x, y, 8, 8, ArchiveWriter.NULL, 0, box(0, 0, 8, 8, 0xFFFF));
   }

   /** A group whose child 1 is the sprite Pickup gives the frames of slot 9. */
   static ArchiveWriter.Obj pickup(int x, int y) {
      return ArchiveWriter.group(x, y, 16, 16, ArchiveWriter.group(0, 0, 0, 0),
            ArchiveWriter.animatedSprite(0, 0, 16, 16, ArchiveWriter.NULL, 0));
   }

   /** A vertical MenuList for ListLayout: child 0 holds the items, child 1 the up and down arrows. */
   static ArchiveWriter.Obj verticalList(int x, int y, int w, int h, ArchiveWriter.Obj... items) {
      ArchiveWriter.Obj holder = ArchiveWriter.group(0, 0, w, h);
      ArchiveWriter.Obj up = arrow(w / 2 - 12, 4);
      ArchiveWriter.Obj down = arrow(w / 2 + 4, 4);
      ArchiveWriter.Obj arrows = ArchiveWriter.group(0, h - 16, w, 16, up, down);
      return list(14, x, y, w, h, new ArchiveWriter.Value[] {holder, arrows}, down, up, holder, true, items);
   }

   /** A one-row MenuList for RowLayout: child 0 holds the items, child 1 the left and right arrows. */
   static ArchiveWriter.Obj rowList(int x, int y, int w, int h, ArchiveWriter.Obj... items) {
      ArchiveWriter.Obj holder = ArchiveWriter.group(9, 0, w - 18, h);
      ArchiveWriter.Obj left = arrow(0, (h - 8) / 2);
      ArchiveWriter.Obj right = arrow(w - 8, (h - 8) / 2);
      ArchiveWriter.Obj arrows = ArchiveWriter.group(0, 0, w, h, left, right);
      return list(14, x, y, w, h, new ArchiveWriter.Value[] {holder, arrows}, right, left, holder, false, items);
   }

   /** A scrolling text (ItemListView) for RowLayouter and ScrollLayout: one wrapping TextLayout. */
   static ArchiveWriter.Obj textView(ArchiveWriter.Entry e, int x, int y, int w, int h) {
      ArchiveWriter.Obj content = ArchiveWriter.group(0, 0, w, h);
      ArchiveWriter.Obj up = arrow(w / 2 - 12, 1);
      ArchiveWriter.Obj down = arrow(w / 2 + 4, 1);
      ArchiveWriter.Obj nav = ArchiveWriter.group(0, h - 10, w, 10, up, down);
      ArchiveWriter.Obj text = ArchiveWriter.obj(10, o -> {
         ArchiveWriter.base(o, 0, 0, w, h, true);
         o.untyped(ArchiveWriter.text(""));
         o.untyped(e.parent(30, 9));
         o.int8(0);
         o.varshort(0);
         o.bool(true); // wrap: wrapped to the width
      });
      return list(8, x, y, w, h, new ArchiveWriter.Value[] {content, nav}, down, up, content, true, text);
   }

   /** Actor (9) with a priority (ArchiveWriter.actor writes 0). */
   static ArchiveWriter.Obj actor(int x, int y, int w, int h, ArchiveWriter.Value target, int command, int priority,
         ArchiveWriter.Value... children) {
      return ArchiveWriter.obj(9, o -> {
         ArchiveWriter.groupPart(o, x, y, w, h, children);
         o.typed(target);
         o.bool(true);
         o.bool(true);
         o.bool(false);
         o.int8(priority);
         o.int8(command);
      });
   }

   /** ItemListView (8) or MenuList (14) with children; arrows and scroll target refer to them. */
   static ArchiveWriter.Obj list(int tag, int x, int y, int w, int h, ArchiveWriter.Value[] children,
         ArchiveWriter.Obj forward, ArchiveWriter.Obj back, ArchiveWriter.Obj scroll, boolean vertical,
         ArchiveWriter.Obj... items) {
      return ArchiveWriter.obj(tag, o -> {
         ArchiveWriter.groupPart(o, x, y, w, h, children);
         o.typed(ArchiveWriter.ref(forward));
         o.typed(ArchiveWriter.ref(back));
         o.typed(ArchiveWriter.ref(scroll));
         o.bool(vertical); // ItemListView.vertical: true scrolls up and down
         o.bool(false);
         o.int32(items.length);
         o.int32(Math.max(items.length, 8));
         for (ArchiveWriter.Value v : items) {
            o.typed(v);
         }
         if (tag == 14) {
            o.int32(-1); // nothing selected until the screen selects
            o.bool(true);
            o.bool(false);
         }
      });
   }
}
