/**
 * Each group of asset references is taken once. The flags stop a second call from counting them
 * twice.
 */
public final class MusicController
{
    public boolean soundsLoaded;
    public boolean musicLoaded;

    public final void stopMusic()
    {
        if (this.musicLoaded)
        {
            GameApp app = GameApp.getInstance();
            SkillTree loader = app.assetLoader;

            // stopMusic clears the sound slot and releases reference 2, then drops 32 and 21,
            // the same three references that loadMusic adds. (It runs from TaskQueue.advanceTask,
            // when the outgoing screen is already cleared, so there is no screen to exit here.)
            app.soundController.stopPlaying();

            loader.removeRef(2);

            loader.removeRef(32);
            loader.removeRef(21);

            this.musicLoaded = false;
        }
    }

    public final void loadSounds()
    {
        if (!this.soundsLoaded)
        {
            SkillTree loader = GameApp.getInstance().assetLoader;

            loader.addRef(31);
            loader.addRef(30);
            loader.addRef(26);
            loader.addRef(20);
            loader.addRef(6);
            loader.addRef(7);
            loader.addRef(5);

            this.soundsLoaded = true;
        }
    }

    public final void loadMusic()
    {
        if (!this.musicLoaded)
        {
            SkillTree loader = GameApp.getInstance().assetLoader;

            loader.addRef(2);

            loader.addRef(32);
            loader.addRef(21);

            this.musicLoaded = true;
        }
    }
}
