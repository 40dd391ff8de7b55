/**
 * markFlag forwards kind and mode to world stats only while running; clearFlag is empty.
 */
public final class SequenceAction extends Sequence
{
	public final void markFlag(int mode)
	{
		if(GameApp.getInstance().world.isRunning())
		{
			GameApp.getInstance().world.stats.handleCommand(kind, mode);
		}
	}
	
	public final void clearFlag()
	{
	}

}
