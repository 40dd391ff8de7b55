/*
 * Wraps encoded audio bytes and their MIME type in a media Player, doing each Player operation
 * under ThreadLock. createPlayer builds a player from the bytes, registers the game's sound
 * manager as its listener and realizes it. prefetchLoop asks the sound manager for a channel,
 * prefetches the player and registers the clip on that channel. deallocate and close remove the
 * clip from the sound manager. close also drops the player, so a later prefetchLoop or recreate
 * builds a new one.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioClip
{
	/**
	 * Null until createPlayer first succeeds, and again after close.
	 */
	public Player player;
	public String mimeType;
	public byte[] audioData;
	
	public AudioClip()
	{
		this.mimeType = new String();
		this.audioData = ByteArrays.emptyBytes();
	}
	
	public final void setSource(final ObjectReader objectReader)
	{
		this.audioData = ByteArrays.readBytes(objectReader);
	}
	
	public final void prefetchLoop()
	{
		if (this.player == null)
		{
			this.createPlayer();
		}
		final Game game = Game.getInstance();
		boolean firstTry = true;
		boolean done = false;
		while (!done)
		{
			ThreadLock.lock();
			try
			{
				int channel;
				// The loop retries after any exception until the player is prefetched or findPlayer
				// returns -1; a player that could not be created ends it.
				if (this.player != null && this.player.getState() != Player.PREFETCHED && (channel = game.soundManager.findPlayer(firstTry, this.mimeType)) != -1)
				{
					this.player.prefetch();
					game.soundManager.addPlayer(this, channel);
				}
				else
				{
					done = true;
				}
			}
			catch (Throwable t)
			{
				// After a failed attempt, later findPlayer calls get false as their first
				// argument.
				firstTry = false;
			}
			ThreadLock.unlock();
		}
	}
	
	public final void deallocate()
	{
		ThreadLock.lock();
		try
		{
			Game.getInstance().soundManager.removePlayer(this);
			// A null player throws here, and the exception is caught below; the clip has already
			// been removed from the sound manager by then.
			this.player.deallocate();
		}
		catch (Throwable t)
		{
		}
		ThreadLock.unlock();
	}
	
	public final void close()
	{
		ThreadLock.lock();
		Game.getInstance().soundManager.removePlayer(this);
		try
		{
			this.player.close();
		}
		catch (Exception ex)
		{
		}
		// A null player makes getState report CLOSED and prefetchLoop create a new one.
		this.player = null;
		ThreadLock.unlock();
		Runtime.getRuntime().gc();
	}
	
	public final int getState()
	{
		ThreadLock.lock();
		int state = Player.CLOSED;
		if (this.player != null)
		{
			state = this.player.getState();
		}
		ThreadLock.unlock();
		return state;
	}
	
	public final void recreate()
	{
		ThreadLock.lock();
		this.close();
		this.createPlayer();
		ThreadLock.unlock();
	}
	
	public final void createPlayer()
	{
		ThreadLock.lock();
		try
		{
			// Failures in creating, registering or realizing the player are swallowed, so callers
			// see the result only through the player field and its state.
			this.player = Manager.createPlayer(new ByteArrayInputStream(ByteArrays.identity(this.audioData)), this.mimeType);
			this.player.addPlayerListener(Game.getInstance().soundManager);
			this.player.realize();
		}
		catch (Throwable t)
		{
		}
		ThreadLock.unlock();
	}
}
