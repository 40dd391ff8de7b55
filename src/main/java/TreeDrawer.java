public final class TreeDrawer
{
   public FrameSet tree;
   public TextLayoutHelper decoder;
   public byte flags;
   /**
    * The read order must match the stream: a type-4 object with no type byte, an object whose type
    * byte is read from the stream, then a flag byte. The tree's frame data is then replaced by the
    * decoder's glyph data before the index is built.
    */
   public final void load(ObjectReader s) {
      this.decoder = TextLayoutHelper.cast(s.readObject((byte)4, false, false));
      this.tree = FrameSet.cast(s.readObject((byte)12, true, false));
      this.flags = s.readByteValue();
      this.tree.frameData = this.decoder.glyphData;
      short[] data = this.tree.frameData;
      int count = this.tree.getCount();
      this.decoder.buildIndex(data, count);
   }

   public static TreeDrawer fromObject(Object o) {
      return (TreeDrawer)o;
   }

   public final int getCount() {
      return this.decoder.getLineHeight();
   }

   public final int searchRange(TextBuffer b, int start, int end, boolean caseSensitive) {
      return this.decoder.measureText(this.tree, b, start, end, caseSensitive);
   }

   /**
    * Always case-sensitive, over the whole buffer.
    */
   public final int searchAll(TextBuffer b) {
      return this.findIndex(b, 0, b.length());
   }

   private int searchInner(byte c, boolean m, boolean s, boolean a) {
      return this.decoder.measureChar(this.tree, c, m, s, a);
   }

   private int findIndex(TextBuffer b, int start, int end) {
      return this.searchRange(b, start, end, true);
   }

   public final void draw(Sprite g, TextBuffer b, short x, short y, int start, int end) {
      this.decoder.drawText(this.tree, g, b, x, y, start, end);
   }

   public final int search(byte c, boolean m, boolean s) {
      return this.searchInner(c, m, s, true);
   }
}
