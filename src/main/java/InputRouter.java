/**
 * Loads music for every controller mode but 3, which stops it; each call does nothing when music
 * is already in that state.
 */
public final class InputRouter
{
    public static void route(Controller controller)
    {
        MusicController music = GameApp.getInstance().musicController;

        if ((controller.mode != 3))
        {
            music.loadMusic();
        }
        else
        {
            music.stopMusic();
        }
    }
}
