/**
 * While active, a trigger registers the timer. The next tick shows the target, and the one after
 * hides it and unregisters. activate clears active and deactivate sets it, so activate stops
 * blinking with the target shown.
 */
public final class BlinkTimer extends Subscriber
{
    public Widget target;
    public boolean active;
    public boolean toggled;

    public final void triggerToggle(boolean show)
    {
        if (this.active)
        {
            if (show)
            {
                this.target.setVisible(true);
            }

            register();
            this.toggled = true;
        }
    }

    public final void trigger()
    {
        triggerToggle(false);
    }

    public final void onTick(int time, int elapsed)
    {
        if (this.active)
        {
            if (this.toggled)
            {
                this.target.setVisible(true);

                // toggled is true here, so this sets it false.
                this.toggled = (!this.toggled);
            }
            else
            {
                this.target.setVisible(false);
                unregister();
            }
        }
    }

    public final void activate()
    {
        this.active = false;

        this.target.setVisible(true);
        unregister();
    }

    public BlinkTimer(Widget target)
    {
        this.target = target;
        this.active = true;
    }

    public final void deactivate()
    {
        this.active = true;
        this.target.setVisible(false);
    }

    public final void finish()
    {
        unregister();
    }
}
