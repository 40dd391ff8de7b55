/**
 * Default screen: hooks do nothing, the screen is interactive, key presses and releases are
 * rejected, and it is not modal.
 */
public class BaseScreen2
{
	public void onLoad()
	{
	}
	
	public void onAcquire()
	{
	}
	
	public boolean isInteractive()
	{
		return true;
	}
	
	public boolean acceptsKey(final int key)
	{
		return false;
	}
	
	public boolean acceptsKeyRelease(final int key)
	{
		return false;
	}
	
	public void onRelease()
	{
	}
	
	public void onShow()
	{
	}
	
	public void onToggle(final Widget widget)
	{
	}
	
	public static boolean isModal()
	{
		return false;
	}
}
