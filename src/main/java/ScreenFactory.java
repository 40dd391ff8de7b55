/**
 * Maps a screen kind to a newly built Controller. Kind 13 builds a MapScreen and kind 12 builds an
 * ItemUnit. Kind -18 picks one of the two by the More games mode, and kind -102 only opens More
 * games. Each call builds a new instance; nothing is cached.
 */
public final class ScreenFactory
{

    public final Controller createScreen(int kind)
    {
        // Stays null for -102 and for any kind without a case, so callers must handle a null
        // screen.
        Controller scene = null;
        switch(kind)
        {
        // Opens the More games page and returns null.
        case -102: 
            Game2.openMoreGames(true);
            break;

        // Picks the screen from the More games mode; unknown kinds return null.
        case -18: 
            if(Game2.getMoreGamesMode() == 1)
                scene = createFirstScreen();
            else
                scene = createSecondScreen();
            break;

        case 12: 
            scene = createSecondScreen();
            break;

        case 13: 
            scene = createFirstScreen();
            break;
        }
        return scene;
    }

    private Controller createFirstScreen()
    {
        MapScreen screen = new MapScreen();
        // The screen is initialised before it is returned, so callers receive it ready to use.
        screen.init((byte) 11, 17, 55, 54, 0, 2, -96, 1);
        return screen;
    }

    private Controller createSecondScreen()
    {
        ItemUnit unit = new ItemUnit();
        unit.init((byte) 18, 18, -102, -96, 20, 19);
        return unit;
    }
}
