public final class PanelController {
    public CommandBar display;
    public Actor panel;
    public TextLayout title;

    public PanelController(CommandBar display) {
        this.display = display;
    }

    public final void attachPanel(Actor panel) {
        this.panel = panel;
        title = (TextLayout) panel.getChildAt(0);
    }

    public final void clear() {
        panel = null;
        title = null;
    }

    public final void resetTitle() {
        TextBuffer text = ByteUtil.textToBytes("");
        title.setText(text);
        display.onActivate();
    }

    public final void setMode(int mode) {
        boolean enabled = mode != 0;
        if (!enabled) {
            this.setTitle(new TextBuffer(ByteUtil.stringToBytes("")));
        }

        panel.setActive(enabled);
        panel.layer2 = (byte) mode;
    }

    public final void setTitle(TextBuffer text) {
        if (!text.equalsContent(title.text)) {
            title.setText(new TextBuffer(text));
            display.onActivate();
        }
    }

    public final void setPanelEnabled(boolean locked) {
        if (panel != null && panel.active) {
            panel.setLocked(locked);
        }

    }
}
