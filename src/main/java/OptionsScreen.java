public final class OptionsScreen extends ItemUnit
{
    public PaletteWidget optionsPanel;

    public OptionsScreen()
    {
        this.enabled = false;
    }

    public final void exitChildren()
    {
        super.exitChildren();

        // Appends the text from reader slot 7 before sending -95 to the inventory and showing the
        // panel.
        TextBuffer text = TextBuffer.asBuffer(this.data.getValue(7));

        this.renderer.inventory.append(text);

        this.renderer.inventory.handleKey(-95);

        this.optionsPanel.setVisible(true);
    }

    public final boolean checkInput(int code)
    {
        boolean flag = false;
        switch (code)
        {
            // -83 and -84 go to the parent, then -106 follows. If -106 is not handled, the
            // original code reaches the parent a second time below.
            case -84:
            case -83:
                super.checkInput(code);
                flag = super.checkInput(-106);
        }

        if (!flag)
        {
            flag = super.checkInput(code);
        }

        if (!flag)
        {
            return false;
        }
        return true;
    }

    public final void enterChildren()
    {
        super.enterChildren();
        this.optionsPanel = PaletteWidget.cast6(this.data.getValue(21));
    }

    public final void release()
    {
        // The panel is loaded only in enterChildren, so release may run before it exists.
        if (this.optionsPanel != null)
        {
            this.optionsPanel.setVisible(false);
        }

        super.release();
    }
}
