/**
 * Shows either one text or a list of items in a MenuPanel, using the TreeDrawer taken from value 9
 * of asset slot 30. acquireSlot gets the slot, loadTree reads the drawer from it, and ensurePanel
 * builds the panel from root once. setText and setItems store content and call refresh, which
 * draws nothing until the panel exists, so content set earlier appears when ensurePanel builds it.
 * onRelease clears the panel and returns the slot to the loader.
 */
public final class Layer extends BaseScreen2
{
	public Slot slot;
	public WidgetGroup root;
	public MenuPanel panel;
	public MenuList list;
	public TextBuffer text;
	public TextBuffer[] items;
	public TreeDrawer tree;
	public int visibleCount;
	public boolean hasHeader;
	public boolean hasFooter;
	public int cursorIndex;
	public Layer(boolean hasHeader, boolean hasFooter)
	{
		super();
		this.items = null;
		this.hasHeader = hasHeader;
		this.hasFooter = hasFooter;
		this.cursorIndex = 0;
	}

	public final void onRelease()
	{
		// The panel exists only after ensurePanel has run, so it may still be null here.
		if (this.panel != null)
		{
			this.panel.clear();
			this.panel = null;
		}
		
		this.tree = null;
		this.root = null;
		this.list = null;
		this.text = null;
		this.items = null;
		SkillTree loader = GameApp.getInstance().assetLoader;
		// Gives back the slot taken in acquireSlot; nulling it makes isInteractive report false
		// afterwards.
		loader.release(this.slot);
		this.slot = null;
	}

	public final boolean isInteractive()
	{
		if (this.slot != null && this.slot.isReady())
		{
			return true;
		}
		
		return false;
	}

	public final void setText(TextBuffer text)
	{
		// A count of 1 lets refresh pass its count check; once text is set, it wins over any
		// items.
		this.visibleCount = 1;
		this.text = text;
		this.refresh();
	}

	public final void ensurePanel()
	{
		if (this.panel == null)
		{
			// root must be set before this runs, since the panel is built from it and is never
			// rebuilt.
			this.panel = new MenuPanel(this.root, this.hasHeader, this.hasFooter);
			this.refresh();
		}
	}

	public final void setItems(TextBuffer[] items, int visibleCount, MenuList list, int cursorIndex)
	{
		this.visibleCount = visibleCount;
		this.items = items;
		this.list = list;
		this.cursorIndex = cursorIndex;
		this.refresh();
	}

	public final void activate()
	{	
		this.panel.showSelected();
	}

	public final void setSecondaryVisible(boolean visible)
	{	
		this.panel.setFooterVisible(visible);
	}

	public final void loadTree()
	{
		// Needs an acquired slot whose data has loaded; value 9 is read without a check.
		Object obj = this.slot.data.getValue(9);
		this.tree = TreeDrawer.fromObject(obj);
	}

	public final void bindListener(Widget widget)
	{	
		this.panel.moveBehind(widget);
	}

	public final void updateHeader()
	{
		this.panel.moveHeaderToFront();
	}

	public final void refresh()
	{
		// With visibleCount 0, for example an empty item list, nothing is shown.
		if (this.panel != null && 0 < this.visibleCount)
		{
			if (this.text != null)
			{
				this.panel.showText(this.text, this.tree);
			}
			else
			{
				this.panel.showItems(this.items, this.visibleCount, this.tree, this.list, this.cursorIndex);
			}
		}
	}
	
	public final void setItems(TextBuffer[] items, int visibleCount, MenuList list)
	{
		// The cursor starts on the first item.
		this.setItems(items, visibleCount, list, 0);
	}

	/**
	 * The owner's activate, enterChildren and exitChildren reach acquireSlot, loadTree and
	 * ensurePanel through these hooks, as its release reaches onRelease.
	 */
	public final void onAcquire()
	{
		this.acquireSlot();
	}

	public final void onLoad()
	{
		this.loadTree();
	}

	public final void onShow()
	{
		this.ensurePanel();
	}

	/**
	 * onRelease releases this slot.
	 */
	public final void acquireSlot()
	{
		SkillTree loader = GameApp.getInstance().assetLoader;
		this.slot = loader.acquire(30);
	}
}
