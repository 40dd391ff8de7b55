/**
 * The vibration switch, stop and vibrate calls all act on the Vibrator.
 */
public final class SoundController
{
	public StreamPool sounds;
	public ListenerSlot channel;
	public boolean enabled;
	
	public SoundController()
	{
		this.enabled = true;
		this.sounds = new StreamPool();
		this.channel = Game.getInstance().getSlot(0);
		Vibrator.getInstance().setVibrationEnabled(true);
	}
	
	public final void vibrate(final int duration)
	{
		if (isVibrationEnabled())
		{
			Vibrator.getInstance().vibrate(duration);
		}
	}
	
	public final void stopPlaying()
	{
		this.channel.pause();
		// Stopping also removes the sound by setting it to null.
		this.setSound(null);
	}
	
	public final void playSound(final byte id)
	{
		// Sounds are ignored while disabled. Otherwise the channel is stopped and the new sound
		// set before start is called.
		if (this.enabled)
		{
			this.stopPlaying();
			final MediaTypeReader sound = this.sounds.getSound(id);
			this.startSound(sound);
		}
	}
	
	private void startSound(final MediaTypeReader sound)
	{
		this.setSound(sound);
		this.startChannel();
	}
	
	private void setSound(final MediaTypeReader sound)
	{
		this.channel.setSound(sound);
	}
	
	private void startChannel()
	{
		this.channel.start();
	}
	
	public final void vibrateLong()
	{
		if (isVibrationEnabled())
		{
			this.vibrate(1000);
		}
	}
	
	public static void stopVibration()
	{
		Vibrator.getInstance().stopVibration();
	}
	
	public static void setVibrationEnabled(final boolean enabled)
	{
		Vibrator.getInstance().setVibrationEnabled(enabled);
	}
	
	public static boolean isVibrationEnabled()
	{
		return Vibrator.getInstance().vibrationEnabled;
	}
}
