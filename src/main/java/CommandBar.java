/**
 * The bar drives two panel holders from asset 20. onAcquire loads it, onLoad reads it, onShow
 * attaches the label to the root, and onRelease releases it all.
 */
public class CommandBar extends Handler
{
	public int itemIndex;
	public int lowerIndex;
    public int slot;
    public int menuId;
    public Slot track;
    public WidgetGroup cursorText; 

    public TextBuffer lowerSprite;
    public TextBuffer upperSprite;
    public PanelController lowerHolder;
    public PanelController upperHolder;
    
    public CommandBar(Controller controller, int slot, int menuId, int itemIndex, int lowerIndex)
    {
        super(controller);

    	this.slot = slot;
    	this.menuId = menuId;
    	this.itemIndex = itemIndex;
    	this.lowerIndex = lowerIndex;
    	
		lowerHolder = new PanelController(this);
		upperHolder = new PanelController(this);
    }

    /**
     * A press of key 6 enables the upper panel and key 5 the lower one. It always returns false so
     * the key keeps travelling.
     */
    public final boolean acceptsKey(int keyCode)
    {
        if (keyCode == 6)
			upperHolder.setPanelEnabled(true);
        else if (keyCode == 5)
			lowerHolder.setPanelEnabled(true);
        return false;
    }

    /**
     * The matching release disables the panel and reports the key as handled.
     */
    public final boolean acceptsKeyRelease(int keyCode)
    {
		boolean result = false;
        
        if (keyCode == 6)
        {
			upperHolder.setPanelEnabled(false);
			result = true;
        }
        else if (keyCode == 5)
        {
			lowerHolder.setPanelEnabled(false);
            result = true;
        }
        return result;
    }
    
    public final void clearLabel()
    {
        if (cursorText != null)
        	cursorText.setContainer(null);
    }
    
    /**
     * Nulling track makes isInteractive false until the next load.
     */
    public void onRelease()
    {
		lowerHolder.clear();
		upperHolder.clear();
		
		clearLabel();
		
		GameApp.getInstance().assetLoader.release(track);
		
		track = null;
		cursorText = null;
    }


    public final boolean isInteractive()
    {
        return (track != null && track.isReady());
    }

    /**
     * Needs onLoad to have run first. The label is pinned to the bottom of the root, for example
     * y = 320 - 40 = 280. Its children 1 and 2 become the lower and upper panels.
     */
    public final void onShow()
    {
		cursorText.setPosition((short) 0, (short) (owner.content.height - cursorText.height));
		lowerHolder.attachPanel((Actor) cursorText.getChildAt(1));
		upperHolder.attachPanel((Actor) cursorText.getChildAt(2));
		
		lowerHolder.setMode(slot);
		upperHolder.setMode(menuId);
		lowerHolder.setTitle(lowerSprite);
		upperHolder.setTitle(upperSprite);
		
		lowerSprite = null;
		upperSprite = null;
        cursorText.setContainer(owner.content);
        cursorText.moveToFront();
        cursorText.setVisible(true);
    }

    public void onActivate()
    {
    }

    /**
     * Needs a loaded track. Value 0 is the label; itemIndex and lowerIndex pick the two titles.
     */
    public void onLoad()
    {
        ObjectReader data = track.data;
        cursorText = WidgetGroup.asGroup(data.getValue(0));
        lowerSprite = TextBuffer.asBuffer(data.getValue(itemIndex));
        upperSprite = TextBuffer.asBuffer(data.getValue(lowerIndex));
    }

    public final void onAcquire()
    {
    	track = GameApp.getInstance().assetLoader.acquire(20);
    }
    
}
