/**
 * Drives a view through phases from update. Phase 0 creates the view and starts its slot loading.
 * Phase 1 waits for the view, then updates, starts, shows and activates it in one update and ends
 * at phase 3. Phase 4 holds a choice of 0 or 1 until the next update hides the view and moves to
 * 5. Phase 1 before readiness, phase 3, phase 5 and any other phase call onNotify. The loading
 * indicator covers the wait between phase 0 and readiness.
 */
public abstract class TimedAction extends EventListener
{
    public boolean visible;
    public GameScreen2 owner;
    public int phase;
    public int pendingChoice;
    public ComponentHolder view;
    public boolean hasPendingExit;

    public boolean isReadyFor(int code)
    {
        return (isActive()) && (hasView());
    }

    public boolean isReady()
    {
        return (isActive()) && (hasView());
    }

    public final boolean update(int time, int elapsed)
    {
        PanelToggle indicator = GameApp.getInstance().loadingIndicator;

        Widget widget = this.view;

        // The loading indicator shows while the view is still loading and goes once the view is
        // shown.
        if (this.phase == 0)
        {
            begin();
            // If the view became ready during begin, the indicator is never turned on.
            if (!(hasView()))
            {
                indicator.setActive(true);
            }
        }
        else if ((1 == this.phase) && (hasView()))
        {
            if (1 == this.phase)
            {
                activate();
                // start sets phase 3 in the base class, but it is set to 2 below, so the next step
                // still runs in this update.
                start();
                widget.setVisible(true);
                indicator.setActive(false);

                this.owner.updateHud();

                this.phase = 2;
            }

            if (2 == this.phase)
            {
                // Runs in the same update right after phase 2 is set, so the view is shown,
                // focused and at phase 3 without waiting a tick.
                enterActive(true);

                this.phase = 3;
            }
        }
        else if (4 == this.phase)
        {
            int choice = this.pendingChoice;
            // Only choices 0 and 1 are acted on; afterwards the choice returns to 3, the value for
            // no pending choice.
            if ((choice == 0) || (choice == 1))
            {
                enterActive(false);
                this.phase = 5;
                this.pendingChoice = 3;
            }
        }
        else
        {
            // Phase 1 before the view is ready, phase 3, phase 5 and any other phase land here.
            onNotify(time, elapsed);
        }

        return true;
    }

    public final boolean consumeExit()
    {
        boolean flag = this.hasPendingExit;
        this.hasPendingExit = false;
        // Returns true once for a stored exit, clearing it, and otherwise while the phase is 2 or
        // 4.
        return (flag) || (isWaiting());
    }

    public TimedAction(GameScreen2 owner)
    {
        this.owner = owner;
        this.phase = 0;
        // 3 stands for no pending choice.
        this.pendingChoice = 3;
    }

    /**
     * The visible field holds the visibility last set by enterPhase.
     */
    public final boolean isActive()
    {
        return (this.visible) && (3 == this.phase);
    }

    public final boolean isWaiting()
    {
        return (this.phase == 2) || (this.phase == 4);
    }

    public final void enterPhase(boolean visible, int choice)
    {
        // Choices 0 and 1 only record a pending hide for update; other choices change visibility
        // and focus at once.
        switch (choice)
        {
            case 0:
            case 1:
                this.phase = 4;
                this.pendingChoice = choice;
                return;
        }

        this.visible = visible;
        this.view.setVisible(visible);

        if (visible)
        {
            this.view.registerFocus();
            return;
        }

        this.view.restoreFocus();
    }

    public abstract void createView();

    public void start()
    {
        // Needs begin to have created the view; phase 3 is set straight away.
        this.view.attachModel(this.owner.createModel().getRoot());
        this.phase = 3;
    }

    public final void enterActive(boolean visible)
    {
        enterPhase(visible, 3);
    }

    public void reset()
    {
        if (this.view != null)
        {
            this.view.dispose();
            this.view = null;
        }
        // Back at phase 0, the next update builds a new view.
        this.phase = 0;
    }

    public final void begin()
    {
        createView();
        // The view gets its delegate before its slot starts loading.
        this.view.delegate = this;
        this.view.loadSlot();
        this.phase = 1;
    }

    public final boolean hasView()
    {
        if ((this.view != null) && (this.view.isReady()))
        {
            return true;
        }

        return false;
    }

    public final void activate()
    {
        // update calls this before start, so the children are filled before the model is attached.
        this.view.updateChildren();
    }
}
