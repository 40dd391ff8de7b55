/*
 * ArchiveWriter writes the game archive: the chunk files gamelib.0, gamelib.1, ... that SkillTree
 * reads on the class path through ArrayLoader, ResourceStream and ObjectReader. It is the only
 * source of src/main/resources/gamelib.*; every entry holds the plainest objects its requesters
 * read (blank placeholder images, short plain labels, a plain font).
 *
 * Regenerate (from the project folder, no build needed): compile it with the *Entries.java files
 * beside it, which add the entries of each part of the game, and run it:
 *
 *     javac -d target/archive-writer src/test/java/ArchiveWriter.java src/test/java/*Entries.java
 *     java -cp target/archive-writer ArchiveWriter src/main/resources
 *
 * Format. The logical stream starts with two big-endian int32, the chunk size and the total length
 * (chunk 0 includes these 8 bytes); chunks 0..n-2 hold chunkSize bytes and the last the rest. Then
 * the directory: varshort count, count x int32 absolute entry offsets. Each entry: byte flag (0),
 * int32 skip count + that many varshorts, int32 value count, int32 object count, then the values.
 * A value is a varshort ref (0 new object, 1 null, >= 2 back reference: first the values of the
 * dependency entries in SkillTree.collectDeps order, then this entry's own objects in creation
 * order), and for a new object the type tag byte (only where the reader reads it, "typed") and
 * its payload. varshort: 1-3 bytes, 7 bits each, bit 0 of a byte = another byte follows.
 *
 * API, in short: entry(id) or slot(s) gives an Entry; Entry.add(value) appends a top-level value
 * and returns its index; Entry.set(i, value) replaces one; Entry.parent(depSlot, i) refers to
 * value i of a dependency; ref(obj) refers back to an object of the same entry written earlier.
 * Values come from the static factories below: integer/shortValue/byteValue/bool, text (19),
 * shorts (17), itemList (18), bytes (21), sound (20), table (5), block (3), image/blankImage (2),
 * imageActor (1), group (6), animatedSprite (7), itemListView (8), actor (9), textLayout (10),
 * paletteWidget (11), frameSet (12), font/metrics (13/4), menuList (14), obj(tag, payload) for
 * anything else. languageEntries(slot) gives the six entries of a language slot (30..33) for the
 * kinds 2 (undecided: entries 30..33) and de, en, es, fr, it (34+4L..37+4L); keep their value
 * counts equal, since shared entries refer into them by index. game() builds the shipped archive;
 * add the entries of a screen there.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ArchiveWriter {
   public static final int DEFAULT_CHUNK_SIZE = 64 * 1024;

   public static void main(String[] args) throws IOException {
      System.setProperty("java.awt.headless", "true");
      File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
      int files = game().write(dir);
      System.out.println("wrote " + files + " chunk file(s) to " + dir);
   }

   /** The archive the game ships with. */
   public static ArchiveWriter game() {
      ArchiveWriter w = new ArchiveWriter();
      for (int id = 0; id <= 53; id++) {
         w.entry(id); // every entry exists, empty but valid until a screen fills it
      }

      // slot 0, entry 0 value 0: the loading image (PanelToggle, LoadingState)
      w.entry(0).add(imageActor(56, 94, 64, 16, blankImage(64, 16, 0x000000), 0));

      // shared entries 5, 6, 4 (slots 26, 27, 28): screens add the graphics they share here

      // slot 30 value 9: the font (Layer.acquireSlot, TextLayout); values 0..8 are free
      for (Entry e : w.languageEntries(30)) {
         for (int i = 0; i < 9; i++) {
            e.add(NULL);
         }
         e.add(font());
      }
      SoundEntries.add(w);
      TableEntries.add(w);
      MenuEntries.add(w);
      CityEntries.add(w);
      return w;
   }

   // ------------------------------------------------------------------------------------------
   // archive, entries, slots

   public final int chunkSize;
   private final TreeMap<Integer, Entry> entries = new TreeMap<>();

   public ArchiveWriter() {
      this(DEFAULT_CHUNK_SIZE);
   }

   /** chunkSize 0 writes one chunk. */
   public ArchiveWriter(int chunkSize) {
      this.chunkSize = chunkSize;
   }

   public Entry entry(int id) {
      Entry e = entries.get(id);
      if (e == null) {
         e = new Entry(id);
         entries.put(id, e);
      }
      return e;
   }

   /** The entry of a slot (for 30..33 with language en). */
   public Entry slot(int slot) {
      return entry(resolveId(slot, 1));
   }

   /** Entries of a language slot 30..33 for kind 2 (L = -1) and L = 0..4 (de, en, es, fr, it). */
   public Entry[] languageEntries(int slot) {
      Entry[] list = new Entry[6];
      for (int l = -1; l < 5; l++) {
         list[l + 1] = entry(resolveId(slot, l));
      }
      return list;
   }

   /** SkillTree.resolveId; L = language index, -1 when the language is undecided (kind 2). */
   public static int resolveId(int slot, int language) {
      switch (slot) {
      case 1: return 23;
      case 2: return 22;
      case 3: return 24;
      case 4: return 29;
      case 5: return 28;
      case 6: return 25;
      case 7: return 26;
      case 8: return 27;
      case 9: return 15;
      case 10: return language < 0 ? 0 : 1;
      case 11: return 17;
      case 12: return 14;
      case 13: return 18;
      case 14: return 2;
      case 15: return 9;
      case 16: return 10;
      case 17: return 20;
      case 18: return 11;
      case 19: return 16;
      case 20: return 13;
      case 21: return 12;
      case 22: return 3;
      case 23: return 7;
      case 24: return 21;
      case 25: return 8;
      case 26: return 5;
      case 27: return 6;
      case 28: return 4;
      case 29: return 19;
      case 30: case 31: case 32: case 33: return 34 + language * 4 + (slot - 30);
      default: return 0;
      }
   }

   /** SkillTree.collectDeps: the dependency slots, in the order their values are numbered. */
   public static int[] deps(int slot) {
      switch (slot) {
      case 9: return new int[] {27};
      case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 21: case 23:
      case 29: return new int[] {30, 32, 27};
      case 19: return new int[] {30, 33, 28};
      case 20: return new int[] {30, 31};
      case 22: return new int[] {30, 28, 7, 30, 33, 28};
      case 24: case 25: return new int[] {30, 33};
      case 27: case 28: return new int[] {26};
      case 30: return new int[] {10};
      case 32: case 33: return new int[] {31};
      default: return new int[0];
      }
   }

   /** The slot and language an entry is loaded for (language only matters for 30..33 and 10). */
   private static int[] slotOf(int entryId) {
      if (entryId >= 30 && entryId <= 53) {
         return new int[] {30 + (entryId - 30) % 4, entryId < 34 ? -1 : (entryId - 34) / 4};
      }
      for (int s = 1; s < 30; s++) {
         if (resolveId(s, 1) == entryId) {
            return new int[] {s, 1};
         }
      }
      return new int[] {0, 1};
   }

   private int valueCount(int slot, int language) {
      Entry e = entries.get(resolveId(slot, language));
      return e == null ? 0 : e.values.size();
   }

   /** Writes gamelib.0.. into dir, removes stale higher chunks, returns the chunk count. */
   public int write(File dir) throws IOException {
      byte[] stream = build();
      int size = chunkSize <= 0 || chunkSize >= stream.length ? stream.length : chunkSize;
      dir.mkdirs();
      int n = 0;
      for (int pos = 0; pos < stream.length; pos += size, n++) {
         try (FileOutputStream out = new FileOutputStream(new File(dir, "gamelib." + n))) {
            out.write(stream, pos, Math.min(size, stream.length - pos));
         }
      }
      for (int k = n; new File(dir, "gamelib." + k).delete(); k++) {
         // stale chunk of a larger archive
      }
      return n;
   }

   /** The whole logical stream: header, directory, entries. */
   public byte[] build() {
      for (int slot = 30; slot <= 33; slot++) {
         for (int l = 0; l < 5; l++) {
            if (valueCount(slot, l) != valueCount(slot, -1)) {
               throw new IllegalStateException("language entries of slot " + slot + " differ in size");
            }
         }
      }
      int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
      Out dirOut = new Out();
      dirOut.varshort(count);
      int offset = 8 + dirOut.size() + 4 * count;
      int[] offsets = new int[count];
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (int id = 0; id < count; id++) {
         Entry e = entries.containsKey(id) ? entries.get(id) : new Entry(id);
         byte[] bytes = e.serialize();
         offsets[id] = offset + body.size();
         body.write(bytes, 0, bytes.length);
      }
      int total = offset + body.size();
      Out out = new Out();
      out.int32(chunkSize <= 0 || chunkSize >= total ? 0 : chunkSize);
      out.int32(total);
      out.varshort(count);
      for (int o : offsets) {
         out.int32(o);
      }
      byte[] b = body.toByteArray();
      out.raw(b, 0, b.length);
      return out.toByteArray();
   }

   public final class Entry {
      public final int id;
      /** Must be 0; any other value leaves the reader without values. */
      public byte flag;
      /** Read and discarded by the reader. */
      public short[] skip = new short[0];
      public final List<Value> values = new ArrayList<>();

      Entry(int id) {
         this.id = id;
      }

      public int add(Value v) {
         values.add(v);
         return values.size() - 1;
      }

      /** Sets value i, padding with nulls. */
      public Entry set(int i, Value v) {
         while (values.size() <= i) {
            values.add(NULL);
         }
         values.set(i, v);
         return this;
      }

      /** Value i of the first dependency loaded for slot depSlot (see deps). */
      public Value parent(int depSlot, int i) {
         return new Value() {
            void write(Out o, boolean typed) {
               int[] sl = slotOf(id);
               int base = 0;
               for (int d : deps(sl[0])) {
                  if (d == depSlot) {
                     if (i >= valueCount(d, sl[1])) {
                        throw new IllegalStateException("entry " + id + ": slot " + d + " has no value " + i);
                     }
                     o.varshort(2 + base + i);
                     return;
                  }
                  base += valueCount(d, sl[1]);
               }
               throw new IllegalStateException("entry " + id + " does not depend on slot " + depSlot);
            }
         };
      }

      byte[] serialize() {
         int[] sl = slotOf(id);
         int parents = 0;
         for (int d : deps(sl[0])) {
            parents += valueCount(d, sl[1]);
         }
         Out body = new Out();
         body.parentValues = parents;
         for (Value v : values) {
            body.value(v, true);
         }
         Out out = new Out();
         out.int8(flag);
         out.int32(skip.length);
         for (short s : skip) {
            out.varshort(s);
         }
         out.int32(values.size());
         out.int32(body.objects);
         byte[] b = body.toByteArray();
         out.raw(b, 0, b.length);
         return out.toByteArray();
      }
   }

   // ------------------------------------------------------------------------------------------
   // values

   public abstract static class Value {
      abstract void write(Out o, boolean typed);
   }

   /** Writes a payload; nested objects through Out.typed / Out.untyped. */
   public interface Payload {
      void write(Out o);
   }

   /** A new object: ref 0, the tag where the reader reads it, then the payload. */
   public static final class Obj extends Value {
      public final int tag;
      final Payload payload;

      Obj(int tag, Payload payload) {
         this.tag = tag;
         this.payload = payload;
      }

      void write(Out o, boolean typed) {
         o.varshort(0);
         o.numbers.putIfAbsent(this, o.parentValues + o.objects);
         o.objects++;
         if (typed) {
            o.int8(tag);
         }
         payload.write(o);
      }
   }

   public static final Value NULL = new Value() {
      void write(Out o, boolean typed) {
         o.varshort(1);
      }
   };

   /** Back reference to an object of the same entry written before this point. */
   public static Value ref(Obj target) {
      return new Value() {
         void write(Out o, boolean typed) {
            Integer n = o.numbers.get(target);
            if (n == null) {
               throw new IllegalStateException("back reference to an object not written yet");
            }
            o.varshort(2 + n);
         }
      };
   }

   public static Obj obj(int tag, Payload payload) {
      return new Obj(tag, payload);
   }

   public static Obj integer(int v) {
      return obj(-6, o -> o.int32(v));
   }

   public static Obj shortValue(int v) {
      return obj(-4, o -> o.varshort(v));
   }

   public static Obj byteValue(int v) {
      return obj(-3, o -> o.int8(v));
   }

   public static Obj bool(boolean v) {
      return obj(-2, o -> o.bool(v));
   }

   /** TextBuffer (19), Latin-1, stored with its terminating 0 (TextBuffer is zero-terminated). */
   public static Obj text(String s) {
      byte[] b = (s + "\0").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
      return obj(19, o -> {
         o.varshort(b.length);
         o.raw(b, 0, b.length);
      });
   }

   /** short[] (17, CurveCodec). */
   public static Obj shorts(int... v) {
      return obj(17, o -> {
         o.varshort(v.length);
         for (int x : v) {
            o.varshort(x);
         }
      });
   }

   /** ItemList (18). */
   public static Obj itemList(int... v) {
      return obj(18, o -> {
         o.int32(v.length);
         for (int x : v) {
            o.int32(x);
         }
      });
   }

   /** byte[] (21). */
   public static Obj bytes(byte[] b) {
      return obj(21, o -> {
         o.int32(b.length);
         o.raw(b, 0, b.length);
      });
   }

   /** Sound (20, MediaTypeReader): MIME tag 0 wav, 1 midi, 5 x-tone-seq, 8 mpeg, ... */
   public static Obj sound(int mimeTag, byte[] data) {
      return obj(20, o -> {
         o.int32(mimeTag);
         o.int32(data.length);
         o.raw(data, 0, data.length);
      });
   }

   /** Record table (5, ShortArrays): 8 shorts per record. */
   public static Obj table(int... v) {
      if (v.length % 8 != 0) {
         throw new IllegalArgumentException("a table holds 8 shorts per record");
      }
      return obj(5, o -> {
         o.varshort(v.length / 8);
         for (int x : v) {
            o.varshort(x);
         }
      });
   }

   /** Byte block (3, BlockIo): records x 3 bytes + 4. */
   public static Obj block(int records, byte[] data) {
      if (data.length != records * 3 + 4) {
         throw new IllegalArgumentException("a block holds records * 3 + 4 bytes");
      }
      return obj(3, o -> {
         o.varshort(records);
         o.raw(data, 0, data.length);
      });
   }

   // --- images (2, ImageAsset) -----------------------------------------------------------------

   /** A one-colour image. */
   public static Obj blankImage(int width, int height, int rgb) {
      return image(width, height, new int[] {rgb}, new byte[width * height], -1);
   }

   /**
    * An 8-bit indexed image: palette RGB values, one palette index per pixel (row-major), and the
    * palette index that is fully transparent (-1 for none). Written as the parts ImageAsset.readFrom
    * puts back together into a PNG.
    */
   public static Obj image(int width, int height, int[] palette, byte[] pixels, int transparent) {
      byte[] ihdr = new byte[13];
      put32(ihdr, 0, width);
      put32(ihdr, 4, height);
      ihdr[8] = 8; // bit depth
      ihdr[9] = 3; // indexed colour
      byte[] plte = new byte[palette.length * 3];
      for (int i = 0; i < palette.length; i++) {
         plte[i * 3] = (byte) (palette[i] >> 16);
         plte[i * 3 + 1] = (byte) (palette[i] >> 8);
         plte[i * 3 + 2] = (byte) palette[i];
      }
      byte[] trns = null;
      if (transparent >= 0) {
         trns = new byte[transparent + 1];
         java.util.Arrays.fill(trns, (byte) 255);
         trns[transparent] = 0;
      }
      byte[] raw = new byte[(width + 1) * height]; // filter byte 0 per row
      for (int y = 0; y < height; y++) {
         System.arraycopy(pixels, y * width, raw, y * (width + 1) + 1, width);
      }
      Deflater d = new Deflater(9);
      d.setInput(raw);
      d.finish();
      ByteArrayOutputStream z = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      while (!d.finished()) {
         z.write(buf, 0, d.deflate(buf));
      }
      d.end();
      byte[] idat = z.toByteArray();
      final byte[] extra = trns;
      return obj(2, o -> {
         int extraLength = extra == null ? 0 : extra.length;
         o.int32(17 + (extra == null ? 0 : extraLength + 4) + 4 + idat.length + 4);
         o.varshort(palette.length);
         o.varshort(extraLength);
         o.bool(false);
         o.raw(ihdr, 0, 13);
         o.raw(crc("IHDR", ihdr), 0, 4);
         if (extra != null) {
            o.raw(extra, 0, extra.length);
            o.raw(crc("tRNS", extra), 0, 4);
         }
         byte[] len = new byte[4];
         put32(len, 0, idat.length);
         o.raw(len, 0, 4);
         o.raw(idat, 0, idat.length);
         o.raw(crc("IDAT", idat), 0, 4);
         // the palette block (3), untyped: the PLTE data and its CRC
         byte[] block = new byte[plte.length + 4];
         System.arraycopy(plte, 0, block, 0, plte.length);
         System.arraycopy(crc("PLTE", plte), 0, block, plte.length, 4);
         o.untyped(block(palette.length, block));
      });
   }

   private static byte[] crc(String name, byte[] data) {
      CRC32 c = new CRC32();
      c.update(name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
      c.update(data);
      byte[] b = new byte[4];
      put32(b, 0, (int) c.getValue());
      return b;
   }

   private static void put32(byte[] b, int at, int v) {
      b[at] = (byte) (v >> 24);
      b[at + 1] = (byte) (v >> 16);
      b[at + 2] = (byte) (v >> 8);
      b[at + 3] = (byte) v;
   }

   // --- widgets --------------------------------------------------------------------------------

   /** Widget base: left, top, width, height, visible. */
   static void base(Out o, int x, int y, int w, int h, boolean visible) {
      o.varshort(x);
      o.varshort(y);
      o.varshort(w);
      o.varshort(h);
      o.int8(visible ? 1 : 0);
   }

   static void groupPart(Out o, int x, int y, int w, int h, Value[] children) {
      groupPart(o, x, y, w, h, false, children);
   }

   static void groupPart(Out o, int x, int y, int w, int h, boolean clipping, Value[] children) {
      base(o, x, y, w, h, true);
      o.varshort(0); // offsetX
      o.varshort(0); // offsetY
      o.bool(clipping);
      o.int8(0); // layer
      o.varshort(children.length);
      for (Value c : children) {
         o.typed(c);
      }
   }

   /** ImageActor (1): image is an image (2) or a reference to one; flip bit 0 H, bit 1 V. */
   public static Obj imageActor(int x, int y, int w, int h, Value image, int flip) {
      return obj(1, o -> {
         base(o, x, y, w, h, true);
         o.typed(image);
         o.int8(flip);
      });
   }

   /** WidgetGroup (6), visible, no offset, no clipping, layer 0. */
   public static Obj group(int x, int y, int w, int h, Value... children) {
      return obj(6, o -> groupPart(o, x, y, w, h, children));
   }

   /** AnimatedSprite2 (7): an ImageActor without image plus frames (a FrameSet) and a frame. */
   public static Obj animatedSprite(int x, int y, int w, int h, Value frames, int frame) {
      return obj(7, o -> {
         base(o, x, y, w, h, true);
         o.typed(NULL);
         o.int8(0);
         o.typed(frames);
         o.int32(frame);
      });
   }

   /** Actor (9): a group that sends command when chosen; target may be NULL. */
   public static Obj actor(int x, int y, int w, int h, Value target, int command, Value... children) {
      return obj(9, o -> {
         groupPart(o, x, y, w, h, children);
         o.typed(target);
         o.bool(true); // active
         o.bool(true); // enabled
         o.bool(false); // locked
         o.int8(0); // priority
         o.int8(command);
      });
   }

   private static void listPart(Out o, int x, int y, int w, int h, Value forward, Value back, Value scroll,
         boolean horizontal, Value[] items) {
      groupPart(o, x, y, w, h, new Value[0]);
      o.typed(forward);
      o.typed(back);
      o.typed(scroll);
      o.bool(horizontal);
      o.bool(false); // wrap
      o.int32(items.length);
      o.int32(items.length); // capacity
      for (Value v : items) {
         o.typed(v);
      }
   }

   /** ItemListView (8): arrows are Actors (9) or NULL, scroll a group (6) or NULL. */
   public static Obj itemListView(int x, int y, int w, int h, Value forward, Value back, Value scroll,
         boolean horizontal, Value... items) {
      return obj(8, o -> listPart(o, x, y, w, h, forward, back, scroll, horizontal, items));
   }

   /** MenuList (14): an ItemListView with a selected index. */
   public static Obj menuList(int x, int y, int w, int h, Value forward, Value back, Value scroll,
         boolean horizontal, int selected, Value... items) {
      return obj(14, o -> {
         listPart(o, x, y, w, h, forward, back, scroll, horizontal, items);
         o.int32(selected);
         o.bool(true); // skipDisabled
         o.bool(false); // wrap
      });
   }

   /** TextLayout (10): text (19) and font (13) are read untyped; align 0 left. */
   public static Obj textLayout(int x, int y, int w, int h, Value text, Value font, int align) {
      return obj(10, o -> {
         base(o, x, y, w, h, true);
         o.untyped(text);
         o.untyped(font);
         o.int8(align);
         o.varshort(0);
         o.bool(false); // wrap: off, one line measured on load
      });
   }

   /** PaletteWidget (11): a box in one RGB565 colour. */
   public static Obj paletteWidget(int x, int y, int w, int h, int rgb565) {
      return obj(11, o -> {
         base(o, x, y, w, h, true);
         o.bool(false);
         o.varshort((short) rgb565);
      });
   }

   /** FrameSet (12): table (5) of 8 shorts per frame (x, y, w, h, drawX, drawY, col, row), image. */
   public static Obj frameSet(Value table, Value image) {
      return obj(12, o -> {
         o.untyped(table);
         o.typed(image);
      });
   }

   /** TextLayoutHelper (4): glyph table (5), index length, line height. */
   public static Obj metrics(Value glyphs, int indexLength, int lineHeight) {
      return obj(4, o -> {
         o.untyped(glyphs);
         o.int32(indexLength);
         o.varshort(lineHeight);
      });
   }

   /** TreeDrawer (13): metrics (4, untyped), frames (12, typed), flags. */
   public static Obj fontOf(Value metrics, Value frames) {
      return obj(13, o -> {
         o.untyped(metrics);
         o.typed(frames);
         o.int8(0);
      });
   }

   /**
    * A plain font for printable Latin-1 (32..126, 160..255), white on transparent, drawn with
    * the JDK's sans-serif font (plain boxes where no font is available). Glyph records: source
    * x, y, width, height, spacing, y offset, advance, code; ordered by code.
    */
   public static Obj font() {
      List<Integer> codes = new ArrayList<>();
      for (int c = 32; c <= 255; c++) {
         if (c < 127 || c >= 160) {
            codes.add(c);
         }
      }
      int height = 12;
      int[] advance = new int[codes.size()];
      BufferedImage sheet = null;
      int cell = 10;
      int columns = 16;
      int rows = (codes.size() + columns - 1) / columns;
      try {
         BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
         Graphics2D pg = probe.createGraphics();
         Font f = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
         FontMetrics fm = pg.getFontMetrics(f);
         height = fm.getHeight();
         cell = 1;
         for (int i = 0; i < advance.length; i++) {
            advance[i] = Math.max(1, fm.charWidth((char) (int) codes.get(i)));
            cell = Math.max(cell, advance[i]);
         }
         pg.dispose();
         sheet = new BufferedImage(columns * cell, rows * height, BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = sheet.createGraphics();
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
         g.setFont(f);
         g.setColor(Color.WHITE);
         for (int i = 0; i < advance.length; i++) {
            g.drawString(String.valueOf((char) (int) codes.get(i)), (i % columns) * cell,
                  (i / columns) * height + fm.getAscent());
         }
         g.dispose();
      } catch (Throwable noFont) {
         sheet = null;
         height = 12;
         cell = 7;
         java.util.Arrays.fill(advance, 7);
      }
      int w = columns * cell;
      int h = rows * height;
      byte[] pixels = new byte[w * h];
      for (int i = 0; i < advance.length; i++) {
         int x0 = (i % columns) * cell;
         int y0 = (i / columns) * height;
         for (int y = 0; y < height; y++) {
            for (int x = 0; x < advance[i]; x++) {
               boolean on;
               if (sheet != null) {
                  on = (sheet.getRGB(x0 + x, y0 + y) >>> 24) >= 128;
               } else {
                  // a box 5 wide and 7 high for any printable code but the space
                  on = codes.get(i) != 32 && x < 5 && y >= 2 && y < 9 && (x == 0 || x == 4 || y == 2 || y == 8);
               }
               pixels[(y0 + y) * w + x0 + x] = (byte) (on ? 1 : 0);
            }
         }
      }
      int[] glyphs = new int[codes.size() * 8];
      for (int i = 0; i < advance.length; i++) {
         int[] r = {(i % columns) * cell, (i / columns) * height, advance[i], height, 0, 0, advance[i], codes.get(i)};
         System.arraycopy(r, 0, glyphs, i * 8, 8);
      }
      Obj table = table(glyphs);
      Obj image = image(w, h, new int[] {0x000000, 0xFFFFFF}, pixels, 0);
      int indexLength = 3 + (255 - 32 + 1);
      // the FrameSet's own frame table is the glyph table again (TreeDrawer replaces it anyway)
      return fontOf(metrics(table, indexLength, height), frameSet(ref(table), image));
   }

   // ------------------------------------------------------------------------------------------
   // byte output

   public static final class Out {
      private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final IdentityHashMap<Obj, Integer> numbers = new IdentityHashMap<>();
      int objects;
      int parentValues;

      /** A nested value whose type tag the reader reads from the stream. */
      public void typed(Value v) {
         value(v, true);
      }

      /** A nested value whose type the reader knows (no tag byte). */
      public void untyped(Value v) {
         value(v, false);
      }

      void value(Value v, boolean typed) {
         v.write(this, typed);
      }

      public void int8(int v) {
         bytes.write(v);
      }

      public void bool(boolean v) {
         bytes.write(v ? 1 : 0);
      }

      public void int32(int v) {
         bytes.write(v >>> 24);
         bytes.write(v >>> 16);
         bytes.write(v >>> 8);
         bytes.write(v);
      }

      /** ObjectReader.readShort: 7 bits a byte, low bit = more follows; -32768..32767. */
      public void varshort(int v) {
         if (v < -32768 || v > 65535) {
            throw new IllegalArgumentException("varshort out of range: " + v);
         }
         v = (short) v;
         if (v >= -64 && v <= 63) {
            bytes.write(v << 1);
         } else if (v >= -8192 && v <= 8191) {
            bytes.write((v << 1) | 1);
            bytes.write((v >> 7) << 1);
         } else {
            bytes.write((v << 1) | 1);
            bytes.write(((v >> 7) << 1) | 1);
            bytes.write((v >> 14) << 1);
         }
      }

      public void raw(byte[] b, int off, int len) {
         bytes.write(b, off, len);
      }

      int size() {
         return bytes.size();
      }

      byte[] toByteArray() {
         return bytes.toByteArray();
      }
   }
}
