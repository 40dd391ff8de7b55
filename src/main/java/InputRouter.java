public final class InputRouter
{
    public static void route(Controller cfg)
    {
        MusicController music = GameApp.getInstance().musicController;

        // Mode 3 releases music resources and every other mode acquires them. Both calls do
        // nothing when already in that state.
        if ((cfg.mode != 3))
        {
            music.playMusic();
        }
        else
        {
            music.stopMusic();
        }
    }
}
