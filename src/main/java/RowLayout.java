/**
 * Lays out a menu's items side by side in one row between a left and a right arrow. The content
 * group starts one pixel right of the left arrow. Each item gets the full content width, so one
 * item fills the view and the items follow each other at multiples of that width. The layout then
 * scrolls the view into place and selects the first item.
 */
public final class RowLayout
{
	public final void layoutButtons(final MenuList menu)
	{
		final WidgetGroup content = (WidgetGroup)menu.getChildAt(0);
		final WidgetGroup arrows = (WidgetGroup)menu.getChildAt(1);
		final Actor leftArrow = (Actor)arrows.getChildAt(0);
		final Actor rightArrow = (Actor)arrows.getChildAt(1);
		final short width = menu.width;
		final short height = menu.height;
		final short arrowWidth = leftArrow.width;
		final short arrowTop = leftArrow.top;
		// For example, a menu 100 wide with arrows 10 wide gives items 78 wide, content at x 11
		// and the right arrow at x 90.
		final int itemWidth = width - 2 * arrowWidth - 2;
		content.setPosition((short)(arrowWidth + 1), (short)0);
		content.setSize((short)itemWidth, height);
		menu.forwardArrow = rightArrow;
		menu.backArrow = leftArrow;
		menu.scrollTarget = content;
		arrows.setSize(width, height);
		arrows.setPosition((short)0, (short)0);
		leftArrow.setPosition((short)0, arrowTop);
		rightArrow.setPosition((short)(width - arrowWidth), arrowTop);
		final int count = menu.getItemCount();
		int itemX = 0;
		for (int i = 0; i < count; ++i)
		{
			final Actor item = menu.getActor(i);
			item.setSize((short)itemWidth, item.height);
			// Centres each item vertically within the content height.
			item.setPosition((short)itemX, (short)((content.height - item.height) / 2));
			item.setContainer(content);
			item.getChildAt(0).setSize((short)itemWidth, item.height);
			itemX += itemWidth;
		}
		menu.scrollIntoView();
		menu.selectItem(0);
	}
}
