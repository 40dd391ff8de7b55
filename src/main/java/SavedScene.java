/**
 * Scene node that owns a SavedGame and forwards ticks, clearing, refresh, loading and restore to
 * it. attach puts itself and the saved game in the same parent. The constructor also builds a
 * FrameSyncer around the saved game.
 */
public abstract class SavedScene extends BaseNode
{
	public SavedGame saved;
	
	public abstract WidgetGroup getRoot();
	public SavedScene()
	{
		super();
		this.saved = new SavedGame();
		// The syncer is the saved game's delegate, so onTick reaches it every frame.
		new FrameSyncer(this.saved);
	}
	
	public void onTick(int time, int delta)
	{
		super.onTick(time, delta);
		this.saved.onTick(time, delta);
	}

	public void reset()
	{
		this.saved.clear();
	}
	
	public boolean hasSaved()
	{
		return this.saved != null && this.saved.hasResources();
	}
	
	public void refresh()
	{	
		this.saved.refresh();
	}

	public final void attach(WidgetGroup parent)
	{	
		super.setContainer(parent);
		this.saved.setContainer(parent);
	}

	public void load()
	{
		this.saved.acquireAssets();
	}

	public void restore()
	{	
		this.saved.restore();
	}
}
