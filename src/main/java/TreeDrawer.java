public final class TreeDrawer
{
   public FrameSet glyphs;
   public TextLayoutHelper metrics;
   public byte lineSpacing;
   /**
    * The read order must match the stream: a type-4 object with no type byte, an object whose type
    * byte is read from the stream, then the line spacing byte. The glyphs' frame data is then replaced
    * by the metrics' glyph data before the index is built.
    */
   public final void load(ObjectReader reader) {
      this.metrics = TextLayoutHelper.cast(reader.readObject((byte)4, false, false));
      this.glyphs = FrameSet.cast(reader.readObject((byte)12, true, false));
      this.lineSpacing = reader.readByteValue();
      this.glyphs.frameData = this.metrics.glyphData;
      short[] data = this.glyphs.frameData;
      int count = this.glyphs.getCount();
      this.metrics.buildIndex(data, count);
   }

   public static TreeDrawer fromObject(Object o) {
      return (TreeDrawer)o;
   }

   public final int getLineHeight() {
      return this.metrics.getLineHeight();
   }

   public final int measureText(TextBuffer text, int start, int length, boolean trimLast) {
      return this.metrics.measureText(this.glyphs, text, start, length, trimLast);
   }

   /**
    * Always trims the last character, over the whole buffer.
    */
   public final int measureAll(TextBuffer text) {
      return this.measureRange(text, 0, text.length());
   }

   private int measureGlyph(byte ch, boolean first, boolean last, boolean trimLast) {
      return this.metrics.measureChar(this.glyphs, ch, first, last, trimLast);
   }

   private int measureRange(TextBuffer text, int start, int length) {
      return this.measureText(text, start, length, true);
   }

   public final void draw(Sprite sprite, TextBuffer text, short x, short y, int start, int length) {
      this.metrics.drawText(this.glyphs, sprite, text, x, y, start, length);
   }

   public final int measureChar(byte ch, boolean first, boolean last) {
      return this.measureGlyph(ch, first, last, true);
   }
}
