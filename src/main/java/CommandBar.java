/**
 * The bar drives two panel holders from asset 20. onAcquire loads it, onLoad reads it, onShow
 * attaches the label to the root, and onRelease releases it all.
 */
public class CommandBar extends Handler
{
	public int leftTextIndex;
	public int rightTextIndex;
    public int leftCommand;
    public int rightCommand;
    public Slot assets;
    public WidgetGroup bar; 

    public TextBuffer leftText;
    public TextBuffer rightText;
    public PanelController leftKey;
    public PanelController rightKey;
    
    public CommandBar(Controller controller, int leftCommand, int rightCommand, int leftTextIndex,
            int rightTextIndex)
    {
        super(controller);

    	this.leftCommand = leftCommand;
    	this.rightCommand = rightCommand;
    	this.leftTextIndex = leftTextIndex;
    	this.rightTextIndex = rightTextIndex;
    	
		leftKey = new PanelController(this);
		rightKey = new PanelController(this);
    }

    /**
     * A press of key 6 shows the right panel pressed and key 5 the left one. It always returns
     * false so the key keeps travelling.
     */
    public final boolean acceptsKey(int keyCode)
    {
        if (keyCode == 6)
			rightKey.setPressed(true);
        else if (keyCode == 5)
			leftKey.setPressed(true);
        return false;
    }

    /**
     * The matching release shows the panel unpressed and reports the key as handled.
     */
    public final boolean acceptsKeyRelease(int keyCode)
    {
		boolean result = false;
        
        if (keyCode == 6)
        {
			rightKey.setPressed(false);
			result = true;
        }
        else if (keyCode == 5)
        {
			leftKey.setPressed(false);
            result = true;
        }
        return result;
    }
    
    public final void clearLabel()
    {
        if (bar != null)
        	bar.setContainer(null);
    }
    
    /**
     * Nulling assets makes isInteractive false until the next load.
     */
    public void onRelease()
    {
		leftKey.clear();
		rightKey.clear();
		
		clearLabel();
		
		GameApp.getInstance().assetLoader.release(assets);
		
		assets = null;
		bar = null;
    }


    public final boolean isInteractive()
    {
        return (assets != null && assets.isReady());
    }

    /**
     * Needs onLoad to have run first. The label is pinned to the bottom of the root, for example
     * y = 320 - 40 = 280. Its children 1 and 2 become the left and right key panels.
     */
    public final void onShow()
    {
		bar.setPosition((short) 0, (short) (owner.content.height - bar.height));
		leftKey.attachPanel((Actor) bar.getChildAt(1));
		rightKey.attachPanel((Actor) bar.getChildAt(2));
		
		leftKey.setCommand(leftCommand);
		rightKey.setCommand(rightCommand);
		leftKey.setTitle(leftText);
		rightKey.setTitle(rightText);
		
		leftText = null;
		rightText = null;
        bar.setContainer(owner.content);
        bar.moveToFront();
        bar.setVisible(true);
    }

    public void onActivate()
    {
    }

    /**
     * Needs loaded assets. Value 0 is the label; leftTextIndex and rightTextIndex pick the two
     * titles.
     */
    public void onLoad()
    {
        ObjectReader data = assets.data;
        bar = WidgetGroup.asGroup(data.getValue(0));
        leftText = TextBuffer.asBuffer(data.getValue(leftTextIndex));
        rightText = TextBuffer.asBuffer(data.getValue(rightTextIndex));
    }

    public final void onAcquire()
    {
    	assets = GameApp.getInstance().assetLoader.acquire(20);
    }
    
}
