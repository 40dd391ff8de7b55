/**
 * Sizes an ItemListView's text area. bind wires the view's footer arrows and content group into
 * the view and then calls prepareLayout. prepareLayout gives the text to the view's TextLayout.
 * arrangeCells then decides from the line count whether scrolling is needed; if so, it trims the
 * content to whole lines and moves the footer to the bottom. needsScroll keeps the latest
 * decision.
 */
public class RowLayouter {
    public RowLayouter() {}

    public boolean needsScroll;

    public void arrangeCells(ItemListView view, WidgetGroup content, WidgetGroup footer, TextLayout layout, boolean footerShown) {
        short width = view.width;
        short height = view.height;
        short footerHeight = footer.height;

        // With footerShown the footer height is reserved up front; otherwise only once scrolling
        // is needed.
        int availableHeight = height - (footerShown ? footerHeight : 0);
        int lineHeight = layout.font.getLineHeight();
        // Example: height 100, footer 20, line height 12, footer not shown. availableHeight is 100
        // and 8 rows fit. With 10 lines, scrolling is needed, so the rows become 80/12 = 6. The
        // content height becomes 72 and the footer moves to y 80.
        int visibleRows = availableHeight/lineHeight;
        short lineCount = layout.lineCount;
        int layoutHeight = lineCount*lineHeight;

        layout.setSize(width, (short) layoutHeight);

        needsScroll = (lineCount > visibleRows);
        if (needsScroll) {
            if (!footerShown)
                visibleRows = (availableHeight-footerHeight)/lineHeight;

            availableHeight = visibleRows*lineHeight;
            footer.setPosition(footer.left, (short) (height-footerHeight));
        }

        content.setSize(width, (short) availableHeight);
        view.scrollIntoView();
    }

    public final void bind(ItemListView view, TextBuffer text, boolean footerShown) {
        WidgetGroup content = (WidgetGroup) view.getChildAt(0);
        WidgetGroup footer = (WidgetGroup) view.getChildAt(1);
        Actor backArrow = (Actor)footer.getChildAt(0);
        Actor forwardArrow = (Actor)footer.getChildAt(1);

        view.backArrow = backArrow;
        view.forwardArrow = forwardArrow;
        view.scrollTarget = content;

        prepareLayout(view, text, footerShown);
    }

    public final void prepareLayout(ItemListView view, TextBuffer text, boolean footerShown) {
        WidgetGroup content = (WidgetGroup) view.getChildAt(0);
        WidgetGroup footer = (WidgetGroup) view.getChildAt(1);
        TextLayout layout = (TextLayout) view.getItem(0);

        layout.setContainer(content);
        layout.setText(text);

        short width = view.width;
        short height = view.height;

        // The layout is first sized to the whole view so it can lay out the text. arrangeCells
        // then resets its height to the line count times the line height.
        layout.setSize(width, height);

        arrangeCells(view, content, footer, layout, footerShown);
    }
}
