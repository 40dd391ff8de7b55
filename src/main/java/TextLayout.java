/**
 * Text widget. With laidOut set, the text is wrapped to the widget width into
 * lineStarts/lineWidths; otherwise it is drawn as one line whose width is lineWidths[0].
 */
public final class TextLayout extends Widget {

    public TextBuffer text;

    public boolean laidOut;

    public short lineCount;

    public byte alignment;

    public short[] lineStarts;

    public short[] lineWidths;

    public short currentLine;

    public short layoutWidth;

    public TreeDrawer font;

    public static TextLayout asText(Object obj) {
        return (TextLayout) obj;
    }

    public TextLayout(WidgetGroup group, TreeDrawer f, TextBuffer txt,
                      short x, short y, short width, short height, byte align) {
        // Set before the setters run so computeWidths allocates at least one width slot.
        lineCount = 1;
        setContainer(group);
        // Bounds must be set before the font and text, because computeLines does nothing while
        // width is 0.
        setBounds(x, y, width, height);
        setFont(f);
        setText(txt);
        setAlignment(align);
    }
    public final void setText(TextBuffer txt) {
        text = txt;
        computeLines();
        if (!laidOut) {
            layoutLines();
        }
        setCurrentLine(0);
    }
    public TextLayout() {
        alignment = 0;
        text = new TextBuffer();
        lineCount = 1;
    }
    private void setAlignment(byte align) {
        if (alignment != align) {
            alignment = align;
            markDirty();
        }
    }
    public final void onBoundsChanged() {
        // Rewraps only when the width differs from the one the current lines were built for.
        if (laidOut && layoutWidth != width) {
            computeLines();
        }
    }
    private void setFont(TreeDrawer f) {
        if (font != f) {
            font = f;
            computeLines();
            if (!laidOut) {
                layoutLines();
            }
            markDirty();
        }
    }
    public final void paint(Sprite sprite) {
        TextBuffer txt = text;
        TreeDrawer f = font;
        if (txt.isEmpty() || f == null) {
            return;
        }
        // The multi-line path needs lineStarts, which only computeLines fills. Otherwise the whole
        // buffer is drawn with lineWidths[0].
        if (laidOut && lineCount > 1) {
            sprite.drawLines(txt, lineStarts, lineCount, left, top, width, height,
                              currentLine, f, alignment, lineWidths);
        } else {
            sprite.drawText(txt, left, top, width, height,
                             f, alignment, 0, text.length(), lineWidths[0]);
        }
    }

    private void computeWidths(boolean relayout) {
        TreeDrawer f = font;
        TextBuffer txt = text;
        if (txt == null || f == null) {
            return;
        }
        // Only slot 0 is measured, over the whole text; any other slots stay 0.
        if (!laidOut || lineStarts != null) {
            short[] widths = new short[lineCount];
            widths[0] = (short) f.searchRange(txt, 0, txt.length(), relayout);
            lineWidths = widths;
        }
    }

    public final void onResize() {
        if (visible && laidOut) {
            markDirty();
        }
        super.onResize();
    }

    /**
     * Clamps to 0..lineCount-1. For example, line 5 with 3 lines gives 2. With lineCount 0, any
     * non-negative line is kept as is.
     */
    private void setCurrentLine(int line) {
        short w;
        if (line < 0) {
            w = 0;
        } else {
            if (line >= lineCount && lineCount > 0) {
                w = (short) (lineCount - 1);
            } else {
                w = (short) line;
            }
        }
        currentLine = w;
        markDirty();
    }

    public final void readState(ObjectReader reader) {
        super.readState(reader);
        // The read order must match the stream: text, font, alignment, one short that is
        // discarded, then the wrap flag.
        text = null;
        text = TextBuffer.asBuffer(reader.readObject((byte) 19, false, false));
        font = TreeDrawer.fromObject(reader.readObject((byte) 13, false, false));
        alignment = reader.readByteValue();
        reader.readShortValue();
        laidOut = reader.isFlagSet();
        computeLines();
        if (!laidOut) {
            layoutLines();
        }
    }

    private void computeLines() {
        short width = this.width;
        TreeDrawer f = font;
        // Until both width and font are known, lineCount and the arrays are left unchanged.
        if (width == 0 || f == null) {
            return;
        }
        if (!laidOut) {
            lineCount = 1;
            return;
        }
        TextBuffer txt = text;
        short i = 0;
        short lastWBreak = -1;
        int lineWidth = 0;
        int wwidth = 0;
        // Each line holds at least one byte, so length + 1 break slots are enough.
        int capacity = txt.length() + 1;
        short[] breaks = new short[capacity];
        short[] widths = new short[capacity];
        // fallback break at the last character 31 when no space or newline is available
        short soft = -1;
        int wWidth = 0;
        short j = 1;
        breaks[0] = 0;
        byte tilesIndex;
        // The text is zero-terminated, so scanning stops at the first 0 byte.
        while ((tilesIndex = txt.byteAt(i)) != 0) {
            // Bytes 13, 32 and 29 are preferred break points. Byte 13 also always forces a break,
            // through the test below.
            if (tilesIndex == 13 || tilesIndex == 32 || tilesIndex == 29) {
                lastWBreak = i;
                wwidth = lineWidth;
            } else if (tilesIndex == 31) {
                soft = i;
                wWidth = lineWidth;
            }
            // A byte fits if the measurement with the last argument true stays within width. The
            // advance actually added uses false.
            if (tilesIndex != 13 && lineWidth + f.search(tilesIndex, lineWidth == 0, true) <= width) {
                lineWidth += f.search(tilesIndex, lineWidth == 0, false);
            } else {
                int w = 0;
                byte l = 0;
                if (lastWBreak == -1 && soft != -1) {
                    lastWBreak = soft;
                    wwidth = wWidth;
                }
                // With no break point at all, the line breaks before the current byte, which then
                // starts the next line.
                if (lastWBreak == -1) {
                    lastWBreak = (short) (i - 1);
                    wwidth = lineWidth;
                    l = txt.byteAt(lastWBreak);
                } else if (lastWBreak > 0) {
                    l = txt.byteAt(lastWBreak - 1);
                }
                soft = -1;
                wWidth = 0;
                // The line width is adjusted by the difference between the two measurements of the
                // byte before the break.
                w = wwidth + (f.search(l, wwidth == 0, true) - f.search(l, wwidth == 0, false));
                widths[j - 1] = (short) w;
                breaks[j++] = (short) (lastWBreak + 1);
                // After i++ below, scanning resumes at lastWBreak + 1, which is the new line's
                // start.
                i = lastWBreak;
                lastWBreak = -1;
                lineWidth = 0;
            }
            i++;
        }
        short[] startsA = null;
        short[] startsB = null;
        int count = j;
        // One extra slot holds the end index, so line n spans startsA[n] up to startsA[n + 1].
        startsA = new short[count + 1];
        startsB = new short[count];
        for (int n = 0; n < j; n++) {
            startsA[n] = breaks[n];
            startsB[n] = widths[n];
        }
        if (i > 0) {
            // the last line ends with the trailing form of its last character
            byte last = txt.byteAt(i - 1);
            lineWidth = lineWidth + (f.search(last, lineWidth == 0, true) - f.search(last, lineWidth == 0, false));
        }
        startsA[j] = i;
        startsB[j - 1] = (short) lineWidth;
        lineStarts = startsA;
        lineWidths = startsB;
        lineCount = j;
        layoutWidth = width;
        // Height is (lines - 1) * (getCount() + flags) + getCount(). For example, 3 lines with
        // getCount 10 and flags 2 gives 2 * 12 + 10 = 34.
        setSize(width, (short) ((j - 1) * (f.getCount() + f.flags) + f.getCount()));
    }

    private void layoutLines() {
        computeWidths(true);
    }
}
