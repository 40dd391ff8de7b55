/**
 * An abstract drawing surface with a clip rectangle (posX, posY, width, height) and a translation
 * (offsetX, offsetY). Text, sprite and tiled drawing are clipped and translated before subclasses
 * draw through drawSprite. insideClip is shared state: drawLines and paintTiled set it for pieces
 * that lie wholly inside the clip, so paintClipped skips its own clipping. drawText, drawLines and
 * paintTiled reset it to false when they end. offset moves all later drawing, and create returns a
 * ClipPainter.
 */
public abstract class Sprite
{
	/**
	 * Starts at the origin and takes its size from the first two entries of the constructor array.
	 */
	public short[] surfaceRect;
	/**
	 * When true, paintClipped draws with the bounds it is given and does no clipping.
	 */
	public boolean insideClip;
	/**
	 * posX, posY, width and height form the clip rectangle in translated coordinates, so the
	 * offset is already included.
	 */
	public short posX;
	public short posY;
	public short width;
	public short height;
	/**
	 * Added to every position passed to the drawing methods.
	 */
	public short offsetX;
	public short offsetY;

	public abstract void drawRect(final short posX, final short posY, final short width, final short height, final boolean fill, final int red, final int green, final int blue);

	public abstract void drawSprite(final Asset asset, final int drawX, final int drawY, final int cropX, final int cropY, final int width, final int height, final byte transform);

	public void applyClip()
	{	
	}

	/**
	 * drawX and drawY are untranslated; text is drawn from index start for length bytes, and
	 * alignment places the given line width within textWidth.
	 */
	public final void drawText(final TextBuffer text, final short drawX, final short drawY, final short textWidth, final short textHeight, final TreeDrawer font, final byte alignment, final int start, int length, final short lineWidth)
	{
		// A zero byte at start means the text is empty, so nothing is drawn.
		if (text.byteAt(start) == 0)
		{
			return;
		}
		final short left = (short)(drawX + this.offsetX);
		final short top = (short)(drawY + this.offsetY);
		final short clipX = this.posX;
		final short clipY = this.posY;
		final short width = this.width;
		final short height = this.height;
		// A box that lies wholly inside the clip is marked inside; one that only partly overlaps
		// is drawn with clipping; one that does not overlap at all is skipped.
		if (RectUtil.isInside(clipX, clipY, width, height, left, top, textWidth, textHeight))
		{
			this.insideClip = true;
		}
		else
		{
			if (!RectUtil.intersects(clipX, clipY, width, height, left, top, textWidth, textHeight))
			{
				return;
			}
		}
		// Only the horizontal position gets the alignment shift; drawY passes through
		// unchanged.
		final int shift = Offsets.compute(alignment, textWidth, lineWidth);
		final short shiftedX = (short)(drawX + shift);
		font.draw(this, text, shiftedX, drawY, start, length);
		this.insideClip = false;
	}

	/**
	 * Draws text lines from firstLine onward. Line i covers lineStarts[i] up to lineStarts[i+1],
	 * so lineStarts needs lineCount + 1 entries and lineWidths needs lineCount.
	 */
	public final void drawLines(final TextBuffer text, final short[] lineStarts, final int lineCount, final short posX, final short posY, final short width, final short height, final int firstLine, final TreeDrawer font, final byte alignment, final short[] lineWidths)
	{
		if (font == null)
		{
			return;
		}
		// Replaced by pitch once whole lines are skipped, so that the first line visited takes up
		// a full pitch.
		int lineHeight = font.getLineHeight();
		final int pitch = lineHeight + font.lineSpacing;
		final short left = (short)(posX + this.offsetX);
		final short offsetY = this.offsetY;
		final short top = (short)(posY + offsetY);
		boolean insideX;
		// True when the whole text box lies within the clip horizontally; the comparisons use
		// short arithmetic.
		if (left >= this.posX && (short)(left + width - 1) <= (short)(this.posX + this.width - 1))
		{
			insideX = true;
		}
		else
		{
			insideX = false;
		}
		final short clipTop = this.posY;
		final short clipBottom = (short)(this.posY + this.height - 1);
		final short bottom = (short)(top + height - 1);
		// The number of pixels of the box that lie above the clip top; zero or less means none are
		// hidden.
		final int hidden = clipTop - top;
		int line = firstLine;
		int visibleTop = top;
		if (hidden > 0)
		{
			visibleTop = top + hidden;
			// skip the lines that lie fully above the clip area
			if (hidden > lineHeight)
			{
				// Example: lineHeight 10 and lineSpacing 2 give pitch 12; with hidden 30, line =
				// firstLine + 1 + 20 / 12 = firstLine + 2, which skips the two lines that end
				// above the clip.
				line = firstLine + 1 + (hidden - lineHeight) / pitch;
				lineHeight = pitch;
			}
		}
		// Every line was skipped, so nothing is visible.
		if (line > lineCount - 1)
		{
			return;
		}
		short visibleBottom = bottom;
		if (bottom > clipBottom)
		{
			visibleBottom = clipBottom;
		}
		final int skipped = (line - firstLine) * pitch;
		// Lines are positioned in untranslated coordinates, so the offset is removed again here.
		short lineY = (short)(top - this.offsetY + skipped);
		// The visible bounds are also untranslated, so that they compare directly with lineTop and
		// lineBottom.
		final int rectTop = visibleTop - offsetY;
		final int rectBottom = visibleBottom - offsetY;
		int lineTop = posY + skipped;
		int lineBottom = lineTop + lineHeight;
		do
		{
			boolean inside;
			if (insideX && lineTop >= rectTop && lineBottom - 1 <= rectBottom)
			{
				inside = true;
			}
			else
			{
				inside = false;
			}
			this.insideClip = inside;
			// Reads lineStarts[line + 1], so lineStarts needs one more entry than there are lines.
			final int length = lineStarts[line + 1] - lineStarts[line];
			font.draw(this, text, (short)(posX + Offsets.compute(alignment, width, lineWidths[line])), lineY, lineStarts[line], length);
			lineY += pitch;
			++line;
			lineTop = lineBottom;
			lineBottom += pitch;
		}
		while (line < lineCount && lineTop <= rectBottom);
		this.insideClip = false;
	}

	public final void paintClipped(final Asset asset, final short x, final short y, final short cropX, final short cropY, final short width, final short height)
	{
		// Trims the translated rectangle to the clip and moves the crop origin by the amount cut
		// from the left and top. For example, clip x 10 and left 4 give clipLeft 10 and cropX + 6.
		final short left = (short)(x + this.offsetX);
		final short top = (short)(y + this.offsetY);
		short clipLeft = left;
		short clipTop = top;
		short clipWidth = width;
		short clipHeight = height;
		if (!this.insideClip)
		{
			final short areaX = this.posX;
			final short areaY = this.posY;
			final int areaRight = areaX + this.width;
			int clipRight = left + width;
			final int areaBottom = areaY + this.height;
			int clipBottom = top + height;
			if (areaX > left)
			{
				clipLeft = areaX;
			}
			if (areaY > top)
			{
				clipTop = areaY;
			}
			if (areaRight < clipRight)
			{
				clipRight = areaRight;
			}
			if (areaBottom < clipBottom)
			{
				clipBottom = areaBottom;
			}
			clipWidth = (short)(clipRight - clipLeft);
			clipHeight = (short)(clipBottom - clipTop);
		}
		// A rectangle that is clipped away entirely, or has zero size, draws nothing.
		if (clipWidth > 0 && clipHeight > 0)
		{
			this.drawSprite(asset, clipLeft, clipTop, cropX + (clipLeft - left), cropY + (clipTop - top), clipWidth, clipHeight, (byte)0);
		}
	}

	/**
	 * Fills the rectangle at x, y with a repeating tile of tileWidth by tileHeight. Each tile
	 * draws only its inner part, which lies at innerX, innerY, measures innerWidth by innerHeight
	 * and is taken from sourceX, sourceY in the asset. The rectangle is first cut to the clip,
	 * then walked one tile-aligned slice at a time.
	 */
	public final void paintTiled(final Asset asset, final short tileWidth, final short tileHeight, final short innerX, final short innerY, final short sourceX, final short sourceY, final short innerWidth, final short innerHeight, final short x, final short y, final short width, final short height)
	{
		final short offsetX = this.offsetX;
		final short offsetY = this.offsetY;
		short left = (short)(x + offsetX);
		short top = (short)(y + offsetY);
		final int clipRight = this.posX + this.width;
		int right = left + width;
		final int clipBottom = this.posY + this.height;
		int bottom = top + height;
		if (this.posX > left)
		{
			left = this.posX;
		}
		if (this.posY > top)
		{
			top = this.posY;
		}
		if (clipRight < right)
		{
			right = clipRight;
		}
		if (clipBottom < bottom)
		{
			bottom = clipBottom;
		}
		final short visibleWidth = (short)(right - left);
		final short visibleHeight = (short)(bottom - top);
		if (visibleWidth <= 0 || visibleHeight <= 0)
		{
			return;
		}
		final int startX = left - offsetX;
		final int endX = startX + visibleWidth;
		final int startY = top - offsetY;
		final int endY = startY + visibleHeight;
		int rowStep;
		for (int rowY = startY; rowY < endY; rowY += rowStep)
		{
			// The phase is measured from y, so the tiles stay anchored to the rectangle's origin
			// even when its top is clipped.
			final int phaseY = (rowY - y) % tileHeight;
			final int rowEnd = MathUtil.min(tileHeight, endY - rowY + phaseY);
			// Example: tileHeight 16, y 0, startY 5, endY 40 give phaseY 5, rowEnd 16 and a step
			// of 11, so the next row starts at 16 on a tile boundary.
			rowStep = rowEnd - phaseY;
			final int skipY = MathUtil.max(0, innerY - phaseY);
			final int cropOffsetY = MathUtil.max(0, phaseY - innerY);
			// The height of the inner part that falls in this slice; it is zero when the slice
			// misses the inner part, and skipY moves drawing down to where the inner part begins.
			final int drawHeight = MathUtil.max(0, MathUtil.min(innerHeight, rowEnd - innerY) - cropOffsetY);
			int columnStep;
			for (int columnX = startX; columnX < endX; columnX += columnStep)
			{
				final int phaseX = (columnX - x) % tileWidth;
				final int columnEnd = MathUtil.min(tileWidth, endX - columnX + phaseX);
				columnStep = columnEnd - phaseX;
				final int skipX = MathUtil.max(0, innerX - phaseX);
				final int cropOffsetX = MathUtil.max(0, phaseX - innerX);
				final int drawWidth = MathUtil.max(0, MathUtil.min(innerWidth, columnEnd - innerX) - cropOffsetX);
				// Every piece already lies within the cut rectangle, so paintClipped skips its own
				// clipping.
				this.insideClip = true;
				this.paintClipped(asset, (short)(columnX + skipX), (short)(rowY + skipY), (short)(sourceX + cropOffsetX), (short)(sourceY + cropOffsetY), (short)drawWidth, (short)drawHeight);
			}
		}
		this.insideClip = false;
	}

	public final short getLeft()
	{
		// The clip's left edge in untranslated coordinates, undoing the offset that setPosition
		// adds.
		return (short)(this.posX - this.offsetX);
	}

	public final short getTop()
	{
		return (short)(this.posY - this.offsetY);
	}

	public final void setPosition(final short x, final short y, final short width, final short height)
	{
		// Takes untranslated coordinates and stores them translated.
		this.setBounds((short)(x + this.offsetX), (short)(y + this.offsetY), width, height);
	}

	public final void setBounds(final short x, final short y, final short width, final short height)
	{
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
	}

	public static Sprite create(final int[] array)
	{
		return new ClipPainter(array);
	}

	public Sprite(final int[] array)
	{
		IntTriple.copyTriple(array);
		this.surfaceRect = RectUtil.makeRect((short)0, (short)0, (short)IntTriple.first(array), (short)IntTriple.second(array));
	}

	public final void repaint()
	{
		// Paints the whole game through this surface, then clears the game's active flag.
		Game2.instance().paintAll(this);
		Game2.instance().active = false;
	}

	public final void offset(final short dx, final short dy)
	{
		// Every call also increments TickCounter.
		TickCounter.increment();
		this.offsetX += dx;
		this.offsetY += dy;
	}
}
