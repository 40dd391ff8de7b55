/**
 * Drives one command bar panel. attachPanel takes an Actor whose first child is the title
 * TextLayout, and each title change calls bar.onActivate. setCommand with 0 blanks the title and
 * deactivates the panel, while setPressed locks only an attached, active panel.
 */
public final class PanelController {
    public CommandBar bar;
    public Actor panel;
    public TextLayout title;

    public PanelController(CommandBar bar) {
        this.bar = bar;
    }

    public final void attachPanel(Actor panel) {
        this.panel = panel;
        // The methods that use the title need attachPanel first; clear leaves title null.
        title = (TextLayout) panel.getChildAt(0);
    }

    public final void clear() {
        panel = null;
        title = null;
    }

    public final void resetTitle() {
        TextBuffer text = ByteUtil.stringToBytes("");
        title.setText(text);
        bar.onActivate();
    }

    public final void setCommand(int command) {
        boolean enabled = command != 0;
        if (!enabled) {
            this.setTitle(new TextBuffer(ByteUtil.stringToBytes("")));
        }

        panel.setActive(enabled);
        // Stored as a byte, so commands outside -128 to 127 wrap.
        panel.command = (byte) command;
    }

    public final void setTitle(TextBuffer text) {
        // Unchanged text is skipped, which avoids a bar refresh.
        if (!text.equalsContent(title.text)) {
            title.setText(new TextBuffer(text));
            bar.onActivate();
        }
    }

    public final void setPressed(boolean pressed) {
        if (panel != null && panel.active) {
            panel.setLocked(pressed);
        }

    }
}
