/**
 * Command bar that owns a BlinkTimer over its bar. onLoad finishes any old timer and makes a new
 * one, onRelease finishes and drops it before the parent release, and trigger forwards to the
 * timer only while one exists.
 */
public final class BlinkingBar extends CommandBar
{
	public BlinkTimer timer;
	public BlinkingBar(Controller controller, int leftCommand, int rightCommand, int leftTextIndex,
			int rightTextIndex)
	{
		super(controller, leftCommand, rightCommand, leftTextIndex, rightTextIndex);
	}
	
	/**
	 * No-op until onLoad has created a timer.
	 */
	public final void trigger()
	{
		if (this.timer != null)
		{
			this.timer.trigger();
		}
	}
	
	public final void onLoad ()
	{
		super.onLoad();
		if (this.timer != null)
		{
			this.timer.finish();
			this.timer = null;
		}
		this.timer = new BlinkTimer(this.bar);
	}
	
	public final void onRelease ()
	{
		if (this.timer != null)
		{
			this.timer.finish();
			this.timer = null;
		}
		
		super.onRelease();
	}
}
