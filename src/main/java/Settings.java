public final class Settings
{
	public boolean flagged;
	public boolean dirty = true;
	public final void setMode (byte mode)
	{
		GameApp.getInstance().config.setCurrent(mode);
		this.dirty = true;
	}
	
	public static byte getMode()
	{
		return GameApp.getInstance().config.current;
	}
	
	/**
	 * Reads only a stream marked as flagged. Field order must match write: music, sound, mode as
	 * int, flagged.
	 */
	public final void read(ByteStream in)
	{
		if (in.flagged)
		{
			boolean musicPref = in.readBoolean();
			boolean soundPref = in.readBoolean();
			byte mode = (byte) in.readInt();
			boolean flagged = in.readBoolean();
			GameApp.getInstance().soundController.enabled = musicPref;
			SoundController.setSoundEnabled(soundPref);
			// setMode marks the settings dirty, so dirty is cleared after it; freshly read values
			// are not rewritten.
			setMode(mode);
			this.flagged = flagged;
			this.dirty = false;
		}
	}
	/**
	 * Writes only after a change and marks the stream flagged so a later read accepts it.
	 */
	public final void write (ByteStream out)
	{
		if (this.dirty)
		{
			boolean musicOn = GameApp.getInstance().soundController.enabled;
			boolean flagged = this.flagged;
			out.writeBoolean(musicOn);
			out.writeBoolean(SoundController.isSoundEnabled());
			out.writeInt(getMode());
			out.writeBoolean(flagged);
			this.dirty = false;
			out.setFlagged(true);
		}
	}
	
	public final void setMusicOn(boolean enabled)
	{
		GameApp.getInstance().soundController.enabled = enabled;
		this.dirty = true;
	}
	
	public static boolean isMusicOn()
	{
		return GameApp.getInstance().soundController.enabled;
	}
	
	public final void setSoundOn (boolean enabled)
	{
		SoundController.setSoundEnabled(enabled);
		this.dirty = true;
	}
	
	public static boolean isSoundOn()
	{
		return SoundController.isSoundEnabled();
	}

	/**
	 * True once the sound bank holding sounds 2 to 6 is loaded, so one of them may be requested.
	 */
	public static boolean isDue()
	{
		return GameApp.getInstance().soundController.menu.isPrimaryReady();
	}
}
