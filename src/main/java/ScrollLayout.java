/**
 * Sizes a text view so that a whole number of lines fits, and moves a footer to the bottom when
 * the text needs scrolling. The text layout gets the full height of all its lines, and needsScroll
 * records whether there are more lines than fit. The content area is then placed and sized to
 * match.
 */
public final class ScrollLayout extends RowLayouter
{
	public final void arrangeCells(final ItemListView view, final WidgetGroup content, final WidgetGroup footer, final TextLayout layout, final boolean footerShown)
	{
		final short width = view.width;
		final short height = view.height;
		final short footerHeight = footer.height;
		final short reserved = footerShown ? footerHeight : 0;
		final int lineHeight = layout.font.getLineHeight();
		// Example: height 200, no footer shown, footerHeight 20 and lineHeight 10 give available =
		// 200 - 0 - (46 - 10) = 164 and visibleLines = 16 - 1 = 15.
		int available = height - reserved - (46 + (lineHeight - footerHeight));
		final int visibleLines = available / lineHeight - 1;
		final short lineCount = layout.lineCount;
		layout.setSize(width, (short)(lineCount * lineHeight));
		this.needsScroll = (lineCount > visibleLines);
		int topMargin = 22;
		if (this.needsScroll)
		{
			if (!footerShown)
			{
				available -= footerHeight;
			}
			final int space = available;
			available = visibleLines * lineHeight;
			// Splits the space that whole lines leave over, placing half of it above the 22-pixel
			// margin.
			topMargin = 22 + (space - available) / 2;
			footer.setPosition(footer.left, (short)(height - footerHeight - 2));
		}
		content.setPosition(content.left, (short)(content.top + topMargin));
		content.setSize(width, (short)available);
		view.scrollIntoView();
	}
}
