/**
 * A three-way toggle screen built from asset 19; parseResources needs isLoaded to be true.
 */
public final class BattleScreen extends ToggleGroup
{
	public Slot pendingLoad;
    public boolean enabled;
    public WidgetGroup panel;
    public ImageActor indicator;
    public TextLayout[] slots = null;
    public AnimatedSprite2[] sprites = null;
    public int stateIndex;
    public int spriteCount;
    public int defaultLevel;
    public ItemList[] buttons = null;
    public ItemList extraButton;
    public BlinkTimer animator;
    
    public BattleScreen()
    {
		super(3);
		
		// defaultLevel is the sprite index that updateGauge drives, the last of the six.
		defaultLevel = 5;
		spriteCount = 6;
		stateIndex = 4;
		sprites = new AnimatedSprite2[spriteCount];
		slots = new TextLayout[stateIndex];
		buttons = new ItemList[3];
    }

    public final void setVisible(boolean visible)
    {
		panel.setVisible(visible);
    }

    /**
     * The animator is finished before it is dropped. The pending load is released even while it is
     * still loading.
     */
    public final void release()
    {
    	items = null;
    	
        for (int index = 0; index < sprites.length; index++)
            sprites[index] = null;
        
        for (int index = 0; index < slots.length; index++)
            slots[index] = null;
        
        for (int index = 0; index < buttons.length; index++)
            buttons[index] = null;
        
        extraButton = null;
        indicator = null;
        
		GameApp.getInstance().assetLoader.release(pendingLoad);
        pendingLoad = null;
        
        if (animator != null) 
        {
        	animator.finish();
        	animator = null;
        }
        
        panel = null;
    }

    public final boolean isLoaded()
    {
        return (pendingLoad != null && pendingLoad.isReady());
    }

    /**
     * select collapses via setMirrored(false), so setMirrored(true) must come after it.
     */
    public final void onUpdate()
    {
		select(GameApp.getInstance().gameScene.hudTab);

        setMirrored(true);

        for (int index = 0; index < spriteCount; index++)
            setSpriteState(index, 0);
        
        updateIndicator(0);
        setFirstSlot(0);

        super.onUpdate();
    }

    /**
     * Data indexes: 12 onward items, 20-25 sprites, 26-29 slots, 30-32 buttons, 33 panel, 34
     * indicator, 35 extra.
     */
    public final void parseResources()
    {
        items = new WidgetGroup[count];
        
        ObjectReader data = pendingLoad.data;
        
        for (int i = 0; i < count; i++)
            items[i] = WidgetGroup.asGroup(data.getValue(12 + i));

        for (int i = 0; i < spriteCount; i++)
            sprites[i] = AnimatedSprite2.cast(data.getValue(20 + i));
        
        for (int i = 0; i < stateIndex; i++)
            slots[i] = TextLayout.asText(data.getValue(26 + i));
        
        indicator = ImageActor.of(data.getValue(34));
        
        for (int i = 0; i < 3; i++)
        	buttons[i] = ItemList.fromObject(data.getValue(30 + i));
        
        extraButton = ItemList.fromObject(data.getValue(35));
        
        panel = WidgetGroup.asGroup(pendingLoad.data.getValue(33));
    
    	// An earlier animator is finished so that only one runs at a time.
    	if (animator != null) 
        {
    		animator.finish();
    		animator = null;
        }

    	animator = new BlinkTimer(panel);
    }

    public final void select(int index)
    {
        super.select(index);
        setMirrored(false);
    }

    public final void setSlotValue(byte index, int value)
    {
        setSpriteState(index, GameUtil.countBelow(buttons[0], value));
    }

    public final void setSlotLevel(byte index, int amount)
    {
        if (amount == -1)
        	setSlotEntry(index, new TextBuffer());
        else
        	setSlotEntry(index, GameUtil.percentText(amount, 100));
    }

    public final void setFirstSlot(int amount)
    {
        setSlotEntry((byte) 0, new TextBuffer(amount));
    }

    /**
     * Integer division gives 0 until value reaches maximum: 30/100 is 0 and 100/100 is 1. A
     * maximum of zero gives 0.
     */
    public final void updateGauge(int value, int maximum)
    {
        int ratio;
        
        if (maximum == 0)
            ratio = 0;
        else
            ratio = value / maximum;
        		
        setSpriteState(defaultLevel, GameUtil.countBelow(buttons[1], ratio));
    }

    public final void updateIndicator(int index)
    {
        short x = (short) extraButton.get(GameUtil.countBelow(buttons[2], index));
        indicator.setPosition(x, indicator.top);
    }

    private void setSpriteState(int index, int state)
    {
        sprites[index].setFrame(state);
    }

    /**
     * Indexes above 1 shift down one, so 1 and 2 both write slots[1] and 4 writes slots[3].
     */
    private void setSlotEntry(byte index, TextBuffer entry)
    {
        TextLayout slot;
        
        if (1 < index)
            slot = slots[index - 1];
        else
            slot = slots[index];
        slot.setText(entry);
    }

    public final void loadEffect()
    {
        pendingLoad = GameApp.getInstance().assetLoader.acquire(19);
    }

    /**
     * Acts only on a change. The bottom edge stays fixed: top 100, height 53 collapsing to 17
     * gives top 136. items[0] must already have a container.
     */
    public final void setMirrored(boolean state)
    {
        if (state != this.enabled)
        {
            WidgetGroup panel = items[0].container;
            
            this.enabled = state;
            short left = panel.left;
            short top = panel.top;
            short width = panel.width;
            short height = panel.height;
            short newHeight = (state) ? (short) 17 : (short) 53;
            
            panel.setSize(width, newHeight);
            panel.setPosition(left, (short) (top + height - newHeight));
            panel.clipping = state;
        }
    }
    
    public final void refreshAnimator()
    {
    	if (animator != null)
    		animator.triggerToggle(true);
    }
    
}
