/**
 * The vibration switch, stop and vibrate calls all act on the Vibrator.
 */
public final class SoundController
{
	public StreamPool menu;
	public ListenerSlot screen;
	public boolean enabled;
	
	private void onKey(final byte key)
	{
		this.handleKey(key);
	}
	
	public SoundController()
	{
		this.enabled = true;
		this.menu = new StreamPool();
		this.screen = Game.getInstance().getSlot(0);
		this.enabled = true;
		Vibrator.getInstance().setVibrationEnabled(true);
	}
	
	public final void refresh()
	{
		this.clearScreen();
	}
	
	public final void vibrate(final int duration)
	{
		if (isVibrationEnabled())
		{
			Vibrator.getInstance().vibrate(duration);
		}
	}
	
	public final void clearScreen()
	{
		this.screen.clear();
		// Clearing also removes the owner by setting it to null.
		this.drawCommand(null);
	}
	
	public final void onKeyPress(final byte key)
	{
		this.onKey(key);
	}
	
	private void handleKey(final byte key)
	{
		// Keys are ignored while disabled. Otherwise the screen is cleared and the new owner set
		// before start is called.
		if (this.enabled)
		{
			this.refresh();
			final MediaTypeReader command = this.menu.getItem(key);
			this.showCommand(command);
		}
	}
	
	private void showCommand(final MediaTypeReader command)
	{
		this.drawCommand(command);
		this.flushScreen();
	}
	
	private void drawCommand(final MediaTypeReader command)
	{
		this.screen.setOwner(command);
	}
	
	private void flushScreen()
	{
		this.screen.start();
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
