public class ModeMenu extends MenuListScreen
{
    public ListLayout menuItems = new ListLayout();
    public boolean autoAdvance;

    public final void init(byte phase, int id, boolean autoAdvance)
    {
        super.setPhase(phase, id);
        this.autoAdvance = autoAdvance;
    }

    public final boolean onEvent(Widget widget, int code, int state)
    {
        boolean flag = super.onEvent(widget, code, state);

        // A release (state 1) of code -128 on an Actor picks the level mapped from its layer2
        // value, then calls both hooks in order.
        if ((!flag) && ((widget instanceof Actor)) && (code == -128) && (state == 1))
        {
            Actor actor = (Actor) widget;
            int level = codeToLevel(actor.layer2);
            onSelect(level);
            onDeselect(level);
            flag = true;
        }

        return flag;
    }

    public final boolean checkInput(int code)
    {
        boolean flag = super.checkInput(code);

        if (!flag)
        {
            GameApp app = GameApp.getInstance();
            Settings settings = app.settings;
            // codeToLevel returns at most 8, so the byte cast keeps the value. A result of 1 means
            // the code is not a level key.
            byte b = (byte) codeToLevel(code);
            byte current = Settings.getLanguage();
            if (b != 1)
            {
                // The world ticks and the clock switches only on a real change. The clock is set
                // running either way.
                if (b != current)
                {
                    app.world.saveView();
                    settings.setLanguage(b);
                }
                settings.languageChosen = true;
                // The follow-up code depends on autoAdvance, which is set by init.
                if (this.autoAdvance)
                {
                    flag = super.checkInput(-96);
                }
                else
                {
                    flag = super.checkInput(-106);
                }
            }
        }

        return flag;
    }

    /**
     * Returns the first of ValueSet.count() resources whose layer2 maps to the given level, or 0
     * when none does.
     */
    public final int findIndexForCode(int code)
    {
        int count = ValueSet.count();

        for (int j = 0; j < count; j++)
        {
            if (code == codeToLevel(this.list.getActor(j).layer2))
            {
                return j;
            }
        }

        return 0;
    }

    public void onSelect(int level)
    {
    }

    public void onDeselect(int level)
    {
    }

    /**
     * Unlisted codes map to 1.
     */
    public static int codeToLevel(int code)
    {
        int i = 1;

        switch (code)
        {
            case -119:
                i = 8;
                break;
            case -118:
                i = 5;
                break;
            case -117:
                i = 3;
                break;
            case -116:
                i = 4;
                break;
            case -115:
                i = 7;
        }

        return i;
    }

    public void exitChildren()
    {
        this.menuItems.layout(this.list, 7, 14);
        super.exitChildren();

        // The current clock phase is passed as a level here, so the menu opens with that level's
        // entry selected.
        int i = Settings.getLanguage();
        int j = findIndexForCode(i);
        setSelectedIndex(j);
    }
}
