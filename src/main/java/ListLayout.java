/**
 * Positions a MenuList's items inside its header group (child 0) and wires the two arrows from
 * child 1 into the list. Each row takes the first item's height plus padding, and overflow is set
 * when the space from startY down to the arrow group fits fewer rows than ListUtil.countChecked
 * returns. On overflow the height is cut to whole rows, so 100 pixels of 24-pixel rows gives 96,
 * and the arrow group moves to the bottom. The header is then shortened by padding, centered,
 * filled top-down and scrolled into view.
 */
public final class ListLayout
{
	public boolean overflow;
	public final void layout(MenuList list, int padding, int startY)
	{
		WidgetGroup header = (WidgetGroup) list.getChildAt(0);
		WidgetGroup content = (WidgetGroup) list.getChildAt(1);
		Actor before = (Actor) content.getChildAt(0);
		Actor after = (Actor) content.getChildAt(1);
		int totalWidth = list.width;
		int totalHeight = list.height;
		int afterHeight = after.height;
		int contentHeight = content.height;
		Widget item = list.getActor(0);
		int itemWidth = item.width;
		int availableHeight = totalHeight - startY - contentHeight;
		list.backArrow = before;
		list.forwardArrow = after;
		list.scrollTarget = header;
		int checkedCount = ListUtil.countChecked(list);
		int itemHeight = list.getActor(0).height + padding;
		int visibleRows = availableHeight / itemHeight;
		this.overflow = visibleRows < checkedCount;
		int arrowMargin = 16 - afterHeight;
		arrowMargin /= 2;
		
		if(this.overflow)
		{
			visibleRows = availableHeight / itemHeight;
			availableHeight = itemHeight * visibleRows;
			int contentY = totalHeight - contentHeight - arrowMargin;
			content.setPosition(content.left, (short) contentY);
		}
		
		availableHeight -= padding;
		
		header.setSize((short) itemWidth, (short) availableHeight);
		int centeredX = (totalWidth - itemWidth) / 2;
		header.setPosition((short) centeredX, (short) startY);
		int currentY = 0;
		int size = list.getItemCount();
		for(int i = 0; i < size; i++)
		{
			Widget entry = list.getActor(i);
			entry.setPosition((short) 0, (short) currentY);
			entry.setContainer(header);
			currentY += itemHeight;
		}
		
		list.scrollIntoView();
	}

}
