import javax.microedition.media.Player;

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
		GameHolder.getInstance().audio = this;
		this.slots = ListenerSlot.createArray(1);
		// Sound is not suspended until the MIDlet pauses (setSoundEnabled(false)).
		this.running = true;
	}
	
	/**
	 * True while the MIDlet is paused; MusicPlayer.play starts nothing then.
	 */
	public final boolean isPaused()
	{
		return !this.running;
	}
	
	/**
	 * On resume: each listener slot takes a pooled player again for its track (prefetched, not
	 * restarted), after shutdownSound released them on pause.
	 */
	public final void startSound()
	{
		ThreadLock.lock();
		for (int i = 0; i < 1; ++i)
		{
			AudioClip clip = this.slots[i].player.current;
			// Realized is the state shutdownSound leaves the track in.
			if (clip != null && clip.getState() == Player.REALIZED)
			{
				clip.prefetchLoop();
			}
		}
		ThreadLock.unlock();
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
			this.slots[i].pause();
		}

		ThreadLock.unlock();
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
		if(GameHolder.getInstance().audio == null)
		{
			GameHolder.getInstance().audio = new Game();
		}
		
		return GameHolder.getInstance().audio;
	}
}
