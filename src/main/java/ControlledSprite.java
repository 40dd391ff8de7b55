public class ControlledSprite extends GameplayScreen
{
	public boolean autoMode = true;

	public final void onUpdate()
	{
		// Runs even with autoMode off, before the base update.
		GameApp.getInstance().gameScene.refreshPanels();
		super.onUpdate();
	}

	public void release()
	{
		if (this.autoMode)
		{
			GameScene scene = GameApp.getInstance().gameScene;
			scene.detach();
		}
		super.release();
	}

	public final boolean isReady()
	{
		if (!super.isReady())
		{
			return false;
		}
		// In autoMode the screen is ready only once the shared score scene is too.
		if (this.autoMode)
		{
			GameScene scene = GameApp.getInstance().gameScene;
			if (!scene.isReady())
			{
				return false;
			}
		}
		return true;
	}

	public void exitChildren()
	{
		super.exitChildren();
		if (this.autoMode)
		{
			GameScene scene = GameApp.getInstance().gameScene;
			scene.attach(this.content);
		}
	}

	public final void activate()
	{
		super.activate();
		GameScene scene = GameApp.getInstance().gameScene;
		// Starts the score scene only when it is not yet ready, so repeated activation does not
		// restart it.
		if (this.autoMode && !scene.isReady())
		{
			scene.start();
		}
	}
}
