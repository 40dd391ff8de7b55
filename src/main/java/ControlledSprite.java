public class ControlledSprite extends GameplayScreen
{
	public boolean usesGameScene = true;

	public final void onUpdate()
	{
		// Runs even without the game scene, before the base update.
		GameApp.getInstance().gameScene.refreshPanels();
		super.onUpdate();
	}

	public void release()
	{
		if (this.usesGameScene)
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
		// With the game scene the screen is ready only once the shared scene is too.
		if (this.usesGameScene)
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
		if (this.usesGameScene)
		{
			GameScene scene = GameApp.getInstance().gameScene;
			scene.attach(this.content);
		}
	}

	public final void activate()
	{
		super.activate();
		GameScene scene = GameApp.getInstance().gameScene;
		// Starts the game scene only when it is not yet ready, so repeated activation does not
		// restart it.
		if (this.usesGameScene && !scene.isReady())
		{
			scene.start();
		}
	}
}
