public final class SequenceAction extends Sequence
{
	/**
	 * Does nothing unless the world is running.
	 */
	public final void apply(int mode)
	{
		if(GameApp.instance2().world.isRunning())
		{
			GameApp.instance2().world.view.apply(kind, mode);
		}
	}
	
	public final void reset()
	{
	}

}
