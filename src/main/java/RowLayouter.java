public class RowLayouter {
    public RowLayouter() {}

    public boolean needsScroll;

    /**
     * Sizes the list to whole text rows. When the rows do not fit, it keeps room for the
     * navigation and moves it to the bottom.
     */
    public void arrangeCells(ItemListView child, WidgetGroup parent, WidgetGroup navA, TextLayout drawingRect, boolean useGetBoundsMode) {
        short maxY = child.width;
        short top = child.height;
        short navHeight = navA.height;

        // In bounds mode the navigation height is reserved up front; otherwise only once scrolling
        // is needed.
        int availableHeight = top - (useGetBoundsMode ? navHeight : 0);
        int cellMeasuredHeight = drawingRect.font.getLineHeight();
        // Height 100, nav 20, line 12 and 10 rows give 8 rows, so it scrolls. Then (100-20)/12 = 6
        // rows, 72 high, nav at 80. A line height of 0 throws ArithmeticException.
        int localNumRows = availableHeight/cellMeasuredHeight;
        short rowCount = drawingRect.lineCount;
        int drawingRectHeight = rowCount*cellMeasuredHeight;

        drawingRect.setSize(maxY, (short) drawingRectHeight);

        needsScroll = (rowCount > localNumRows);
        if (needsScroll) {
            if (!useGetBoundsMode)
                localNumRows = (availableHeight-navHeight)/cellMeasuredHeight;

            // Rounds the visible height down to whole rows.
            availableHeight = localNumRows*cellMeasuredHeight;
            navA.setPosition(navA.left, (short) (top-navHeight));
        }

        parent.setSize(maxY, (short) availableHeight);
        child.scrollIntoView();
    }

    public final void bind(ItemListView child, TextBuffer text, boolean useGetBoundsMode) {
        // Child 0 must be a WidgetGroup, and child 1 a WidgetGroup holding two Actors.
        WidgetGroup parent = (WidgetGroup) child.getChildAt(0);
        WidgetGroup navWrapper = (WidgetGroup) child.getChildAt(1);
        Actor navA = (Actor)navWrapper.getChildAt(0);
        Actor navB = (Actor)navWrapper.getChildAt(1);

        child.backArrow = navA;
        child.forwardArrow = navB;
        child.scrollTarget = parent;

        prepareLayout(child, text, useGetBoundsMode);
    }

    public final void prepareLayout(ItemListView cs, TextBuffer text, boolean useGetBoundsMode) {
        WidgetGroup parent = (WidgetGroup) cs.getChildAt(0);
        WidgetGroup navWrapper = (WidgetGroup) cs.getChildAt(1);
        TextLayout item = (TextLayout) cs.getItem(0);

        item.setContainer(parent);
        item.setText(text);

        short maxY = cs.width;
        short maxX = cs.height;

        item.setSize(maxY, maxX);

        arrangeCells(cs, parent, navWrapper, item, useGetBoundsMode);
    }
}
