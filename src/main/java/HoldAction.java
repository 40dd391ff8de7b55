/**
 * A TimedAction whose view is a PlayerUnit with two buttons, the first chosen by variant and the
 * second always command 18. Codes 17 to 20 take the action out of its active phase by hiding the
 * view. Code 6, while active with a view, sends input 18 to the owning screen. isReadyFor returns
 * true in every case.
 */
public final class HoldAction extends TimedAction
{
    public byte variant;

    public final boolean isReadyFor(int code)
    {
        if ((isActive()) && (hasView()))
        {
            switch (code)
            {
                case 6:
                    this.owner.checkInput(18);
            }

            return true;
        }
        return true;
    }

    public final boolean onKeyCode(int code)
    {
        switch (code)
        {
            case 17:
            case 18:
            case 19:
            case 20:
                // enterActive(false) hides the view and restores focus.
                enterActive(false);
        }

        // Returns false even for handled codes, so a key is never reported as consumed here.
        return false;
    }

    public final void createView()
    {
        this.view = new PlayerUnit();
    }

    public final void start()
    {
        // The parent start attaches the model and sets phase 3 before the buttons are set.
        super.start();

        int textId = 0;
        int command = 0;
        // Variants outside 0 to 2 pass 0 for the text and the first command.
        switch (this.variant)
        {
            case 0:
                command = 17;
                textId = 45;
                break;
            case 1:
                command = 20;
                textId = 47;
                break;
            case 2:
                command = 19;
                textId = 46;
        }

        PlayerUnit unit = (PlayerUnit) this.view;
        // For example, variant 1 gives text 47 with command 20, and the second command is 18.
        unit.setButtons(textId, (byte) command, (byte) 18);
    }

    public HoldAction(GameScreen2 owner, byte variant)
    {
        super(owner);
        this.variant = variant;
    }
}
