public final class SequenceAction extends Sequence
{
	/**
	 * Does nothing unless the world is running.
	 */
	public final void markFlag(int mode)
	{
		if(GameApp.instance2().world.isRunning())
		{
			GameApp.instance2().world.view.handleCommand(kind, mode);
		}
	}
	
	public final void clearFlag()
	{
	}

}
