/**
 * Key handler that answers the session restart and reset codes itself and passes every other code
 * to KeyHandler. createAction maps menu keys to new screen controllers. Most are ItemUnit panels
 * set up with a fixed phase, slot, action and text entries. Four keys go to screenFactory, and the
 * inherited factory is used whenever no screen results.
 */
public final class MenuController extends KeyHandler {

    public ScreenFactory screenFactory;

    public MenuController() {
        screenFactory = new ScreenFactory();
    }

    public final boolean handleKey(int code) {
        boolean handled;
        GameApp game = GameApp.getInstance();
        GameSession session = game.world;

        switch (code) {
        // -100 and -98 both restart the session. -100 restarts paused and -98 unpaused, and the
        // game scene gets the same flag.
        case -100:
        case -98:
            boolean paused;
            if (-100 == code) {
                paused = true;
            } else {
                paused = false;
            }
            session.restart(paused);
            game.gameScene.restart(paused);

            // -104 is not handled in this switch, so this recursive call reaches super.handleKey.
            handleKey(-104);
            handled = true;
            break;
        case -114:
            // Static session state is reset before this session is disposed. Then -96 is sent
            // through the same dispatch.
            GameSession.reset();
            session.dispose();

            handleKey(-96);
            handled = true;
            break;
        default:
            handled = false;
        }

        // Codes handled above return true without consulting super.
        if (!handled && !super.handleKey(code)) {
            return false;
        }
        return true;
    }

    public final Controller createAction(int key) {
        Controller screen = null;
        switch (key) {
        case 9:
            // init takes phase, slot, action, backAction, textEntry and holderTextEntry in that
            // order. Here the action is -98, the unpaused restart code that handleKey answers.
            screen = new ItemUnit();
            ((ItemUnit) screen).init(
                (byte)20,
                18,
                -98,
                -96,
                10,
                11);
            break;
        case -5:
            screen = new OptionsScreen();
            ((OptionsScreen) screen).init(
                (byte)4,
                18,
                -83,
                -84,
                16,
                17);
            break;
        case -9:
            screen = new MainMenuScreen();
            screen.setPhase((byte)6, 12);
            break;
        case -15:
            screen = new ItemUnit();
            ((ItemUnit) screen).init(
                (byte)13,
                18,
                -95,
                -96,
                12,
                7);
            break;
        case -16:
            screen = new ItemUnit();
            ((ItemUnit) screen).init(
                (byte)14,
                18,
                -99,
                -96,
                13,
                9);
            break;
        case -17:
            // The action here is -100, the paused restart code.
            screen = new ItemUnit();
            ((ItemUnit) screen).init(
                (byte)15,
                18,
                -100,
                -98,
                14,
                8);
            break;
        case -20:
            // The action here is -114, the reset code handled in handleKey.
            screen = new ItemUnit();
            ((ItemUnit) screen).init(
                (byte)21,
                18,
                -114,
                -96,
                15,
                9);
            break;
        case -21:
            screen = new GameScreen(true);
            screen.setPhase((byte)9, 15);
            break;
        case -102:
        case -18:
        case 12:
        case 13:
            // If screenFactory returns null, the check below falls back to super.
            screen = screenFactory.createScreen(key);
            break;
        default:
            break;
        }

        if (screen == null) {
            return super.createAction(key);
        }
        return screen;
    }
}
