public final class TextLayoutHelper {
    /**
     * [0] value read with the table, [1] first character code, [2] number of codes,
     * then one glyph index per code (-1 where there is no glyph).
     */
    public short[] codeTable = null;

    public short[] glyphData;

    private int getGlyphIndex(byte ch) {
        // With a first code of 32, byte 65 gives 33, read from codeTable[36]. Out-of-range codes
        // and stored -1 both give 0xFF, so 255 never names a real glyph.
        short primaryValue = (short)((ch & 0xFF) - (codeTable[1] & 0xFF));
        boolean outOfRange = (primaryValue < 0) || (primaryValue >= (codeTable[2] & 0xFF));
        return outOfRange ? 0xFF : (codeTable[3+primaryValue] & 0xFF);
    }

    public final int measureText(FrameSet frameSet, TextBuffer text, int offset, int length, boolean trimLast) {
        int totalWidth = 0;
        int currentOffset = offset;

        // A negative length measures to the end of the text.
        if (length < 0)
            length = text.length() - offset;

        if (length > 0) {
            boolean isFirstCharacter = true;

            // Trim trailing characters that have no glyph
            byte currentByte = text.byteAt((offset+length) - 1);
            while (currentByte == -1 || currentByte == '\n' || (getGlyphIndex(currentByte) == 0xFF)) {
                if (--length <= 0)
                    break;
                currentByte = text.byteAt((offset+length) - 1);
            }

            while (length-- > 0) {
                byte ch = text.byteAt(currentOffset++);
                // The last measured character uses metric 2 when trimLast is set, instead of metric 6.
                boolean isTrailingChar = (length <= 0);

                totalWidth += measureChar(frameSet, ch, isFirstCharacter, isTrailingChar, trimLast);
                isFirstCharacter = false;
            }
        }
        return totalWidth;
    }

    public final int measureChar(FrameSet frameSet, byte ch, boolean isFirstCharacter, boolean isTrailingChar, boolean trimLast) {
        int xAdvance = 0;
        short[] fontMetadata = frameSet.frameData;
        int glyphIndex = getGlyphIndex(ch);
        if (ch != -1 && ch != '\n' && (glyphIndex != 0xFF)) {
            // Glyph 3 reads metrics 24–31. Metric 2 is the trimmed trailing width, 4 the
            // spacing, 6 the width and 7 the code.
            int base = (glyphIndex << 3); // 8 values per glyph

            if (isTrailingChar && trimLast)
                xAdvance = fontMetadata[base+2];
            else
                xAdvance = fontMetadata[base+6];

            // Spacing is added before every character but the first, matching drawGlyph.
            if (!isFirstCharacter)
                xAdvance += fontMetadata[base+4];
        }
        return xAdvance;
    }

    public static TextLayoutHelper cast(Object value) {
        return (TextLayoutHelper) value;
    }

    public final TextLayoutHelper readFrom(ObjectReader reader) {
        this.glyphData = ShortArrays.cast(reader.readObject((byte)5, false, false));

        // Read glyph index
        this.codeTable = new short[reader.readIntValue()];
        this.codeTable[0] = reader.readShortValue();
        return this;
    }

    public final void buildIndex(short[] glyphData, int glyphCount) {
        // Runs once: a non-zero code count means the index is already built.
        if (this.codeTable[2] == 0) {
            // The first and last glyphs are taken as the lowest and highest codes, so glyphs must
            // be ordered by code. Codes 32..126 need 95 entries after the first 3.
            int firstCodepoint = glyphData[7] & 0xFF;
            int lastGlyph = (glyphCount - 1) << 3;
            int lastCodepoint = glyphData[lastGlyph+7] & 0xFF;
            short[] glyphIndex = this.codeTable;
            for (int i = firstCodepoint; i <= lastCodepoint; i++)
                glyphIndex[3+i-firstCodepoint] = (short) 0xFFFFFFFF;

            for (int i = 0; i < glyphCount; i++) {
                int codepoint = glyphData[(i << 3)+7] & 0xFF;
                glyphIndex[3+codepoint-firstCodepoint] = (short) i;
            }

            glyphIndex[1] = (short) firstCodepoint;
            glyphIndex[2] = (short) ((lastCodepoint-firstCodepoint)+1);
        }
    }

    public final short getLineHeight() {
        return codeTable[0];
    }

    public final void drawText(FrameSet frameSet, Sprite context, TextBuffer text, short x, short y, int offset, int length) {
        // Zero draws nothing; negative draws to the end, and nothing when offset is already there.
        if (length == 0)
            return;

        if (length < 0)
            length = text.length() - offset;

        boolean isFirstGlyph = true;
        do {
            byte ch = text.byteAt(offset++);

            // Control bytes are skipped but still count against length.
            if (ch == '\n' || ch == '\r' || ch == 0x1f || ch == 0x1d)
                continue;

            int glyphIndex = getGlyphIndex(ch);
            if (glyphIndex != 0xFF) {
                x = drawGlyph(frameSet, context, glyphIndex, x, y, isFirstGlyph);
                isFirstGlyph = false;
            }
        } while (--length > 0);
    }

    private short drawGlyph(FrameSet frameSet, Sprite context, int glyphIndex, short x, short y, boolean isFirstGlyph) {
        short[] frameData = frameSet.frameData;
        int base = (glyphIndex << 3); // 8 values per glyph

        // The first glyph is shifted left by its spacing, since the returned x adds spacing after
        // each glyph.
        if (isFirstGlyph)
            x -= frameData[base+4];

        frameSet.drawRegion(glyphIndex, context, x, y, frameData[base+6], frameData[base+7], false, false);
        return (short)(x+frameData[base+6]+frameData[base+4]);
    }
}
