public final class Game
{
	public ListenerSlot[] slots;
	public boolean running;
	public SoundManager soundManager;
	public final ListenerSlot getSlot(int index)
	{
		return this.slots[index];
	}

	public Game()
	{
		super();
		this.slots = null;
		this.soundManager = new SoundManager();
		// Registers itself before the slots exist, so getInstance returns this object from here
		// on.
		GameHolder.getInstance().game = this;
		this.slots = ListenerSlot.createArray(1);
		return;
	}
	
	public final void setSoundEnabled(boolean enable)
	{
		SoundManager.setEnabled(enable);
	}
	
	public final boolean isSoundEnabled()
	{
		return SoundManager.isEnabled();
	}
	
	/**
	 * Bound 1 matches the single slot from createArray(1). Runs under the thread lock.
	 */
	public final void clearSlots()
	{
		ThreadLock.lock();

		for (int i = 0; i < 1; ++i)
		{
			this.slots[i].clear();
		}

		ThreadLock.unlock();
		return;
	}
	
	public final void shutdownSound()
	{
		this.soundManager.shutdown();
	}
	
	/**
	 * Creates the shared instance on first use.
	 */
	public static Game getInstance()
	{
		if(GameHolder.getInstance().game == null)
		{
			GameHolder.getInstance().game = new Game();
		}
		
		return GameHolder.getInstance().game;
	}
}
