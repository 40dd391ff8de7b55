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

        // A release (state 1) of code -128 on an Actor picks the language mapped from its command
        // value, then calls both hooks in order.
        if ((!flag) && ((widget instanceof Actor)) && (code == -128) && (state == 1))
        {
            Actor actor = (Actor) widget;
            int language = codeToLanguage(actor.command);
            onSelect(language);
            onDeselect(language);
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
            // codeToLanguage returns at most 8, so the byte cast keeps the value. A result of 1
            // means the code is not a language key.
            byte language = (byte) codeToLanguage(code);
            byte current = Settings.getLanguage();
            if (language != 1)
            {
                // The view is saved and the language switches only on a real change. The language
                // counts as chosen either way.
                if (language != current)
                {
                    app.world.saveStats();
                    settings.setLanguage(language);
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
     * Returns the first of ValueSet.count() resources whose command maps to the given language, or
     * 0 when none does.
     */
    public final int findIndexForCode(int code)
    {
        int count = ValueSet.count();

        for (int j = 0; j < count; j++)
        {
            if (code == codeToLanguage(this.list.getActor(j).command))
            {
                return j;
            }
        }

        return 0;
    }

    public void onSelect(int language)
    {
    }

    public void onDeselect(int language)
    {
    }

    /**
     * Unlisted codes map to 1.
     */
    public static int codeToLanguage(int code)
    {
        int language = 1;

        switch (code)
        {
            case -119:
                language = 8;
                break;
            case -118:
                language = 5;
                break;
            case -117:
                language = 3;
                break;
            case -116:
                language = 4;
                break;
            case -115:
                language = 7;
        }

        return language;
    }

    public void exitChildren()
    {
        this.menuItems.layout(this.list, 7, 14);
        super.exitChildren();

        // The current language is passed here, so the menu opens with that language's entry
        // selected.
        int i = Settings.getLanguage();
        int j = findIndexForCode(i);
        setSelectedIndex(j);
    }
}
