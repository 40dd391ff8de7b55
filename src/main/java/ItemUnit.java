/**
 * Item panel. holderTextEntry selects holder's text entry, and textEntry selects the fallback text
 * for the scroll layout.
 */
public class ItemUnit extends ScreenPanel {

    public ScrollLayout layout;

    /**
     * Assigned from context entry 6 in enterChildren. While it is null, onEvent passes events
     * straight to super.
     */
    public ItemListView source;

    public CommandBar commandBar;

    public int textEntry;

    /**
     * Set on the first checkInput that matches firstValue, so only that first match starts
     * beginCommand; later matches go to super.
     */
    public boolean flagged;

    public Layer holder;

    public int holderTextEntry;

    public ItemUnit() {
        layout = new ScrollLayout();
    }

    /**
     * holder and commandBar are created here, so init must run before enterChildren, which writes
     * holder.root.
     */
    public final void init
    (byte phase, int slot, int action, int backAction, int textEntry, int holderTextEntry) {
        super.configure(phase, slot, action, backAction, textEntry);
        this.holderTextEntry = holderTextEntry;
        this.textEntry = textEntry;
        holder = new Layer(true, true);
        addChild(holder);
        commandBar = new CommandBar(this, 0, -96, 9, 1);
        addChild(commandBar);
    }

    public final boolean onEvent(Widget sender, int eventKind, int value) {
        // The list view gets each event first. super sees it only when there is no view or the
        // view declines it.
        if ((null == source
            || !source.handleKey(sender, eventKind, value))
            && !super.onEvent(sender, eventKind, value)) {
            return false;
        }
        return true;
    }

    public boolean checkInput(int type) {
        if (!flagged
            && type == firstValue) {
            flagged = true;
            beginCommand(type);
            return true;
        }
        return super.checkInput(type);
    }

    public final void refreshHolderText() {
        ObjectReader reader = this.context;
        TextBuffer text = TextBuffer.asBuffer(reader.getValue(holderTextEntry));
        holder.setText(text);
    }

    public final void refreshLayout() {
        ObjectReader reader = this.context;
        reader.getValue(2);
        TextBuffer text = ScreenPanel.currentText();
        // The current shared text wins, and textEntry is used only when there is none.
        if (null == text) {
            text = TextBuffer.asBuffer(reader.getValue(textEntry));
        }
        layout.bind(source, text, true);
    }

    public void exitChildren() {
        refreshHolderText();
        super.exitChildren();
        // This runs after super.exitChildren, so the holder's secondary part shows only if the
        // layout needs scrolling at that point.
        holder.setSecondaryVisible(layout.needsScroll);
    }

    public void enterChildren() {
        super.enterChildren();
        ObjectReader reader = this.context;
        source = ItemListView.asListView(reader.getValue(6));
        // Entry 5 of the context becomes the holder's root widget.
        WidgetGroup container = WidgetGroup.asGroup(reader.getValue(5));
        holder.root = container;
    }
}
