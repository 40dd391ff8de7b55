public final class Settings
{
	public boolean languageChosen;
	public boolean dirty = true;
	public final void setLanguage (byte language)
	{
		GameApp.getInstance().config.setLanguage(language);
		this.dirty = true;
	}
	
	public static byte getLanguage()
	{
		return GameApp.getInstance().config.language;
	}
	
	/**
	 * Reads only a stream that holds data. Field order must match write: sound, vibration,
	 * language as int, language chosen.
	 */
	public final void read(ByteStream in)
	{
		if (in.hasData)
		{
			boolean soundPref = in.readBoolean();
			boolean vibrationPref = in.readBoolean();
			byte language = (byte) in.readInt();
			boolean languageChosen = in.readBoolean();
			GameApp.getInstance().soundController.enabled = soundPref;
			SoundController.setVibrationEnabled(vibrationPref);
			// setLanguage marks the settings dirty, so dirty is cleared after it; freshly read values
			// are not rewritten.
			setLanguage(language);
			this.languageChosen = languageChosen;
			this.dirty = false;
		}
	}
	/**
	 * Writes only after a change and marks the stream as holding data so a later read
	 * accepts it.
	 */
	public final void write (ByteStream out)
	{
		if (this.dirty)
		{
			out.writeBoolean(GameApp.getInstance().soundController.enabled);
			out.writeBoolean(SoundController.isVibrationEnabled());
			out.writeInt(getLanguage());
			out.writeBoolean(this.languageChosen);
			this.dirty = false;
			out.setHasData(true);
		}
	}
	
	public final void setSoundOn(boolean enabled)
	{
		GameApp.getInstance().soundController.enabled = enabled;
		this.dirty = true;
	}
	
	public static boolean isSoundOn()
	{
		return GameApp.getInstance().soundController.enabled;
	}
	
	public final void setVibrationOn (boolean enabled)
	{
		SoundController.setVibrationEnabled(enabled);
		this.dirty = true;
	}
	
	public static boolean isVibrationOn()
	{
		return SoundController.isVibrationEnabled();
	}

	/**
	 * True once the sound bank holding sounds 2 to 6 is loaded, so one of them may be requested.
	 */
	public static boolean isSoundBankReady()
	{
		return GameApp.getInstance().soundController.sounds.isPrimaryReady();
	}
}
