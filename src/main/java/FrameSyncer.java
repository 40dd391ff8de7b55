public final class FrameSyncer extends EventListener
{
	public SavedGame widget;
	public int lastAvailable;
	public int lastIndex;
	public int lastTickCount;
	
	/**
	 * Updates the widget only when the available money, dial or tick count differs from the last
	 * value. The -1 starting values force the first update.
	 */
	public final void onNotify(final int time, final int elapsed)
	{
		if (!this.widget.hasResources())
		{
			return;
		}
		this.syncAvailable();
		// The dial face index cycles from 0 to 11.
		final int index = GameApp.getInstance().world.stats.cycles % 12;
		final int tickCount = GameApp.getInstance().world.stats.tickCount;
		if (index != this.lastIndex)
		{
			this.widget.showDial(index);
			this.lastIndex = index;
			this.widget.blink();
		}
		if (tickCount != this.lastTickCount)
		{
			this.widget.updateMeter(tickCount);
			this.lastTickCount = tickCount;
			this.widget.blink();
		}
	}
	
	public FrameSyncer(final SavedGame widget)
	{
		this.lastAvailable = -1;
		this.lastIndex = -1;
		this.lastTickCount = -1;
		(this.widget = widget).delegate = this;
	}
	
	private void syncAvailable()
	{
		final int available = GameApp.getInstance().world.stats.getAvailable();
		if (available != this.lastAvailable)
		{
			this.widget.setMoney(available);
			this.lastAvailable = available;
			this.widget.blink();
		}
	}
	
	public final void redraw()
	{
		this.widget.blink();
	}
}
