/**
 * Passes handleEvent calls and ticks on to delegate, which must be non-null before either arrives.
 */
public class ForwardingWidget extends WidgetGroup {

	public EventListener delegate;
	
	public boolean handleEvent(Widget widget, int keyCode, int action)
	{
		return delegate.onEvent(widget, keyCode, action);
	}

	public void onTick(int time, int elapsed)
	{
		delegate.onNotify(time, elapsed);
	}

}
