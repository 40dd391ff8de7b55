/**
 * Turns integer commands into controllers and queues them. handleCommand tries the special,
 * navigation and system handlers in that order and stops at the first that reports the command
 * handled. Controllers from createAction are appended to a list cursor over the input queue and
 * also passed to the effect queue, and the cursor's current controller is what advancing,
 * processing and transitions act on. A command that none of the handlers knows returns false.
 */
public class KeyHandler
{
    public ListCursor cursor;
    public LinkedQueue input;
    public TaskQueue effectQueue;

    public KeyHandler()
    {
        input = new LinkedQueue();
        // The cursor is built over the input queue, so the queue must exist first.
        cursor = new ListCursor(input);
        effectQueue = new TaskQueue();
    }

    public boolean handleKey(int command)
    {
        return handleCommand(command);
    }

    /**
     * Builds a controller for a command and sets its phase byte and id; for example, -11 gives a
     * ScoreScreen with phase 10 and id 16. Commands without a case return null.
     */
    public Controller createAction(int command)
    {
        Controller action = null;
        ScreenPanel panel = null;

        switch (command)
        {
            case -14:
                action = new MainScene();
                action.setPhase((byte) 7, 14);
                break;
            case -8:
                action = new TimedScene();
                action.setPhase((byte) 3, 11);
                break;
            case -3:
            {
                // Once the language is settled, -3 yields null, so handleNavCommand and then
                // handleCommand report it as not handled.
                if (settleLanguage())
                {
                    return null;
                }
                // While the language is undetermined (2), the language menu is opened instead
            }
            // -3 falls through to here while the language is undetermined and sets flag false, so
            // the language menu opens with autoAdvance off; -4 opens it with autoAdvance on.
            case -4:
            {
                boolean flag = command == -4;
                ModeMenu menu = new MainScreen(flag);
                menu.init((byte) 5, 29, flag);
                action = menu;
                break;
            }
            case -16:
                panel = new ScreenPanel();
                panel.configure((byte) 14, 18, -99, -96, 49);
                break;
            case -17:
                panel = new ScreenPanel();
                panel.configure((byte) 15, 18, -100, -98, 50);
                break;
            case -11:
                action = new ScoreScreen();
                action.setPhase((byte) 10, 16);
                break;
            case -9:
                action = new Hud();
                action.setPhase((byte) 6, 12);
                break;
            case -13:
                action = new MenuScreen();
                action.setPhase((byte) 8, 13);
                break;
            case -12:
                action = new GameScreen(false);
                action.setPhase((byte) 9, 15);
                break;
            case -10:
                action = new GameScreen2();
                action.setPhase((byte) 22, 19);
                break;
            case 2:
                action = new HitPoints(3000);
                action.setPhase((byte) 2, 23);
        }

        // Commands -16 and -17 leave action null, so the configured panel is returned in its
        // place.
        if (panel != null)
        {
            action = panel;
        }
        return action;
    }

    // Settles the language; returns false when none is chosen yet and the configured one is 2
    // (the language menu).
    private boolean settleLanguage()
    {
        GameApp app = GameApp.getInstance();
        Settings settings = app.settings;
        if (!settings.languageChosen)
        {
            byte b = app.config.pickLanguage();
            if (b == 2)
            {
                return false;
            }
            settings.setLanguage(b);
        }
        // Also reached when the language was already chosen, so every call after the first choice
        // returns true.
        settings.languageChosen = true;
        return true;
    }

    public final boolean handleCommand(int command)
    {
        // The special handler goes first, since -97 is handled only there.
        boolean flag = handleSpecialCommand(command);
        if (!flag)
        {
            flag = handleNavCommand(command);
        }
        if (!flag)
        {
            flag = handleSystemCommand(command);
        }
        return flag;
    }

    public final boolean handleSystemCommand(int command)
    {
        boolean flag = true;
        GameApp app = GameApp.getInstance();
        GameSession session = app.world;
        Settings settings = app.settings;

        switch (command)
        {
            case -83:
                settings.setSoundOn(true);
                break;
            case -84:
                settings.setSoundOn(false);
                break;
            case -93:
                settings.setVibrationOn(true);
                break;
            case -94:
                settings.setVibrationOn(false);
                break;
            case -99:
                app.saveGame();
                // After saving, -103 goes back through handleKey, which skips the cursor's entries
                // and queues the Hud controller (-9).
                handleKey(-103);
                break;
            case -95:
                // The session saves its view once before exiting, and only when saving works and a
                // session is live.
                if ((app.canSave()) && (session != null))
                {
                    session.saveStats();
                }
                // The app exits whether or not stats were saved.
                GameApp.exitApp();
                break;
            default:
                // Only the system handler's false reaches handleCommand as the final answer.
                flag = false;
        }

        return flag;
    }

    public final boolean handleNavCommand(int command)
    {
        boolean flag = true;

        switch (command)
        {
            case -96:
            case -106:
                advanceState();
                break;
            case -101:
                processNext();
                break;
            case -103:
                // -103 and -104 call skipAll on the cursor first, then append and dispatch the Hud
                // (-9) or GameScreen2 (-10) controller.
                cursor.skipAll();
                enqueueAction(createAction(-9));
                break;
            case -104:
                cursor.skipAll();
                enqueueAction(createAction(-10));
                break;
            case -105:
                loadDefaultSequence();
                break;
            default:
                // Other commands are built through createAction; a null result makes this handler
                // report false.
                Controller action = createAction(command);
                if (action != null)
                {
                    enqueueAction(action);
                }
                else
                {
                    flag = false;
                }
        }

        return flag;
    }

    public final boolean handleSpecialCommand(int command)
    {
        boolean flag = false;

        if (command == -97)
        {
            flag = true;
            // -97 updates the current controller, and when tryTransition appends a score screen it
            // dispatches the cursor's current controller again.
            runAction(cursor.current());
            if (tryTransition())
            {
                dispatchAction(cursor.current());
            }
        }

        return flag;
    }

    public final void enqueueAction(Controller action)
    {
        // The controller is both appended to the cursor and passed to the effect queue.
        this.cursor.append(action);
        dispatchAction(action);
    }

    public final void advanceState()
    {
        GameApp app = GameApp.getInstance();
        cursor.advance();
        Controller action = cursor.current();

        if (action != null)
        {
            // A phase-5 controller is skipped by advancing again while the configured language is
            // not 2; the recursion ends at a null or non-skipped controller.
            if ((action.phase == 5) && (app.config.pickLanguage() != 2))
            {
                advanceState();
                return;
            }
            dispatchAction(action);
        }
    }

    public final void dispatchAction(Controller action)
    {
        this.effectQueue.enqueue(action);
    }

    public final void processNext()
    {
        Controller action = this.cursor.current();

        // Unlike dispatchAction, a null current controller is not enqueued.
        if (action != null)
        {
            this.effectQueue.enqueue(action);
        }
    }

    public static void runAction(Controller action)
    {
        if (action != null)
        {
            action.onUpdate();
        }
    }

    public final boolean tryTransition()
    {
        boolean flag = false;
        Controller action = cursor.current();

        // Only a phase-22 controller, such as the GameScreen2 from -10, appends a score screen
        // (-11); dispatching is left to the caller.
        if ((action != null) && (action.phase == 22))
        {
            flag = true;
            cursor.append(createAction(-11));
        }

        return flag;
    }

    public final boolean loadDefaultSequence()
    {
        // Zero ends the list and must stay last, or the loop runs past the array. Null results are
        // skipped: -5 has no case in createAction, and -3 gives null once the language is settled.
        int[] commands = {-9, -8, 2, -5, -3, 0};

        // Traced: -9 gives a Hud, -8 a TimedScene, 2 a HitPoints, -5 null, and -3 either the menu
        // or null; the zero stops the loop.
        int i = 0;
        while (commands[i] != 0)
        {
            Controller action = createAction(commands[i]);
            if (action != null)
            {
                this.cursor.append(action);
            }
            i++;
        }

        // Only the cursor's current controller is dispatched, not each appended one.
        dispatchAction(this.cursor.current());
        return true;
    }
}
