/**
 * An item screen built around an options panel taken from context slot 21 on entry. On exit the
 * panel is shown after the right soft key is set up. Sound on and off codes get a follow-up -106,
 * and release hides the panel.
 */
public final class OptionsScreen extends ItemUnit
{
    public PaletteWidget optionsPanel;

    public OptionsScreen()
    {
        this.usesGameScene = false;
    }

    public final void exitChildren()
    {
        super.exitChildren();

        // The right soft key takes the text from reader slot 7 and the command -95 before the
        // panel is shown.
        TextBuffer text = TextBuffer.asBuffer(this.context.getValue(7));

        this.commandBar.rightKey.setTitle(text);

        this.commandBar.rightKey.setCommand(-95);

        this.optionsPanel.setVisible(true);
    }

    public final boolean checkInput(int code)
    {
        boolean flag = false;
        switch (code)
        {
            case -84:
            case -83:
                // Sound on or off is applied first, then -106 is sent; if that second call reports
                // handled, the code is not passed on again.
                super.checkInput(code);
                flag = super.checkInput(-106);
        }

        if (!flag)
        {
            flag = super.checkInput(code);
        }

        return flag;
    }

    public final void enterChildren()
    {
        super.enterChildren();
        // The panel is fetched here, so exitChildren, which shows it, relies on this having run.
        this.optionsPanel = PaletteWidget.cast(this.context.getValue(21));
    }

    public final void release()
    {
        // When the panel was never fetched, release skips hiding it.
        if (this.optionsPanel != null)
        {
            this.optionsPanel.setVisible(false);
        }

        super.release();
    }
}
