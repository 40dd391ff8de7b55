/**
 * Text widget. With wrap set, the text is wrapped to the widget width into
 * lineStarts/lineWidths; otherwise it is drawn as one line whose width is lineWidths[0].
 */
public final class TextLayout extends Widget {

    public TextBuffer text;

    public boolean wrap;

    /**
     * Starts at 1. computeLines sets it to the wrapped line count, or to 1 without wrap.
     */
    public short lineCount;

    public byte alignment;

    /**
     * Start index of each wrapped line, plus one trailing end index.
     */
    public short[] lineStarts;

    /**
     * Width of each line. Without wrap, only index 0 is filled, with the width of the whole text.
     */
    public short[] lineWidths;

    /**
     * Line index passed to drawLines, kept within 0..lineCount-1 by setCurrentLine.
     */
    public short currentLine;

    /**
     * Width the last wrap used; onBoundsChanged rewraps only when the width differs.
     */
    public short layoutWidth;

    public TreeDrawer font;

    public static TextLayout asText(Object obj) {
        return (TextLayout) obj;
    }

    public TextLayout(WidgetGroup group, TreeDrawer f, TextBuffer txt,
                      short x, short y, short width, short height, byte align) {
        // Set before the setters because computeWidths sizes its array by lineCount, and
        // computeLines leaves it alone when the width is zero.
        lineCount = 1;
        setContainer(group);
        setBounds(x, y, width, height);
        setFont(f);
        setText(txt);
        setAlignment(align);
    }
    public final void setText(TextBuffer txt) {
        text = txt;
        computeLines();
        if (!wrap) {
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
        if (wrap && layoutWidth != width) {
            computeLines();
        }
    }
    private void setFont(TreeDrawer f) {
        if (font != f) {
            font = f;
            computeLines();
            if (!wrap) {
                layoutLines();
            }
            markDirty();
        }
    }
    public final void paint(Sprite sprite) {
        if (text.isEmpty() || font == null) {
            return;
        }
        // Wrapped text that fits on one line takes the single-line path with lineWidths[0].
        if (wrap && lineCount > 1) {
            sprite.drawLines(text, lineStarts, lineCount, left, top, width, height,
                              currentLine, font, alignment, lineWidths);
        } else {
            sprite.drawText(text, left, top, width, height,
                             font, alignment, 0, text.length(), lineWidths[0]);
        }
    }

    private void computeWidths(boolean trimLast) {
        if (text == null || font == null) {
            return;
        }
        // Measures the whole text as one line into a fresh array of lineCount entries. A wrapped
        // widget only gets this after a wrap has built lineStarts.
        if (!wrap || lineStarts != null) {
            short[] widths = new short[lineCount];
            widths[0] = (short) font.measureText(text, 0, text.length(), trimLast);
            lineWidths = widths;
        }
    }

    public final void onResize() {
        if (visible && wrap) {
            markDirty();
        }
        super.onResize();
    }

    private void setCurrentLine(int line) {
        short clamped;
        // With 3 lines, -2 becomes 0 and 5 becomes 2. When lineCount is 0, a non-negative value is
        // kept as given.
        if (line < 0) {
            clamped = 0;
        } else {
            if (line >= lineCount && lineCount > 0) {
                clamped = (short) (lineCount - 1);
            } else {
                clamped = (short) line;
            }
        }
        currentLine = clamped;
        markDirty();
    }

    public final void readState(ObjectReader reader) {
        super.readState(reader);
        text = null;
        text = TextBuffer.asBuffer(reader.readObject((byte) 19, false, false));
        font = TreeDrawer.fromObject(reader.readObject((byte) 13, false, false));
        alignment = reader.readByteValue();
        // This short is read and dropped so that the wrap flag after it is read from the right
        // place.
        reader.readShortValue();
        wrap = reader.readBooleanValue();
        computeLines();
        if (!wrap) {
            layoutLines();
        }
    }

    private void computeLines() {
        short width = this.width;
        // Zero width or no font leaves the previous layout as it was.
        if (width == 0 || font == null) {
            return;
        }
        if (!wrap) {
            lineCount = 1;
            return;
        }
        short i = 0;
        short lastBreak = -1;
        int lineWidth = 0;
        int breakWidth = 0;
        // Each line holds at least one byte, so length + 1 break slots are enough.
        int capacity = text.length() + 1;
        short[] breaks = new short[capacity];
        short[] widths = new short[capacity];
        // fallback break at the last character 31 when no space or newline is available
        short softBreak = -1;
        int softWidth = 0;
        short lines = 1;
        breaks[0] = 0;
        byte ch;
        while ((ch = text.byteAt(i)) != 0) {
            // A line may end after bytes 13, 32 or 29; the next line then starts right after such
            // a byte.
            if (ch == 13 || ch == 32 || ch == 29) {
                lastBreak = i;
                breakWidth = lineWidth;
            } else if (ch == 31) {
                softBreak = i;
                softWidth = lineWidth;
            }
            // Byte 13 always forces a break. Other bytes are kept while their trailing-form width
            // still fits, and their normal width is what accumulates.
            if (ch != 13 && lineWidth + font.measureChar(ch, lineWidth == 0, true) <= width) {
                lineWidth += font.measureChar(ch, lineWidth == 0, false);
            } else {
                int trimmedWidth = 0;
                byte breakByte = 0;
                if (lastBreak == -1 && softBreak != -1) {
                    lastBreak = softBreak;
                    breakWidth = softWidth;
                }
                // With no break point at all, the line ends before the byte that overflowed, and
                // that byte starts the next line.
                if (lastBreak == -1) {
                    lastBreak = (short) (i - 1);
                    breakWidth = lineWidth;
                    breakByte = text.byteAt(lastBreak);
                } else if (lastBreak > 0) {
                    breakByte = text.byteAt(lastBreak - 1);
                }
                softBreak = -1;
                softWidth = 0;
                // The finished line's width uses its last byte's trailing form instead of its
                // normal width. breakWidth 40 with a trailing width of 6 and a normal width of 5
                // gives 41.
                trimmedWidth = breakWidth + (font.measureChar(breakByte, breakWidth == 0, true) - font.measureChar(breakByte, breakWidth == 0, false));
                widths[lines - 1] = (short) trimmedWidth;
                breaks[lines++] = (short) (lastBreak + 1);
                // After i++ below, scanning resumes at lastBreak + 1, which is the new line's
                // start.
                i = lastBreak;
                lastBreak = -1;
                lineWidth = 0;
            }
            i++;
        }
        // One extra slot holds the end index, so line n spans newStarts[n] up to newStarts[n + 1].
        short[] newStarts = new short[lines + 1];
        short[] newWidths = new short[lines];
        for (int n = 0; n < lines; n++) {
            newStarts[n] = breaks[n];
            newWidths[n] = widths[n];
        }
        // Skipped for empty text.
        if (i > 0) {
            // the last line ends with the trailing form of its last character
            byte last = text.byteAt(i - 1);
            lineWidth = lineWidth + (font.measureChar(last, lineWidth == 0, true) - font.measureChar(last, lineWidth == 0, false));
        }
        newStarts[lines] = i;
        newWidths[lines - 1] = (short) lineWidth;
        lineStarts = newStarts;
        lineWidths = newWidths;
        lineCount = lines;
        layoutWidth = width;
        // Height is (lines - 1) * (line height + line spacing) + line height. For example, 3 lines
        // with line height 10 and spacing 2 gives 2 * 12 + 10 = 34.
        setSize(width, (short) ((lines - 1) * (font.getLineHeight() + font.lineSpacing) + font.getLineHeight()));
    }

    private void layoutLines() {
        // Called only when wrap is off. It replaces lineWidths with the single whole-text width,
        // measured with trimLast set.
        computeWidths(true);
    }
}
