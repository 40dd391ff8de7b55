/**
 * Drives a battle HUD panel from a loaded asset. loadEffect acquires asset 19, and once isLoaded
 * reports it ready, parseResources pulls item groups, sprites, text slots, three ItemList tables,
 * the indicator and the panel out of its data by fixed index. The setters then turn game values
 * into sprite frames, slot texts and an indicator position, looking values up with
 * GameUtil.countBelow in those tables. setCollapsed shrinks or grows the first item's holder while
 * keeping its bottom edge fixed. release drops every reference, returns the asset and finishes the
 * blink animator.
 */
public final class BattleScreen extends ToggleGroup
{
	/**
	 * Asset handle set by loadEffect; isLoaded checks it and release hands it back to the asset
	 * loader.
	 */
	public Slot pendingLoad;
    /**
     * Last state applied by setCollapsed, which does nothing when asked for the state it already
     * has.
     */
    public boolean collapsed;
    public WidgetGroup panel;
    public ImageActor indicator;
    public TextLayout[] slots = null;
    public AnimatedSprite2[] sprites = null;
    public int slotCount;
    public int spriteCount;
    public int gaugeSprite;
    public ItemList[] buttons = null;
    public ItemList extraButton;
    public BlinkTimer animator;
    
    public BattleScreen()
    {
		super(3);
		
		// gaugeSprite is the sprite index that updateGauge drives, the last of the six.
		gaugeSprite = 5;
		spriteCount = 6;
		slotCount = 4;
		// Array sizes match the ranges parseResources reads: six sprites from values 20 to 25,
		// four slots from 26 to 29 and three tables from 30 to 32.
		sprites = new AnimatedSprite2[spriteCount];
		slots = new TextLayout[slotCount];
		buttons = new ItemList[3];
    }

    public final void setVisible(boolean visible)
    {
		panel.setVisible(visible);
    }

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
        
		// The handle is released before the field is cleared so that the loader still receives it.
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
     * select expands via setCollapsed(false), so setCollapsed(true) must come after it.
     */
    public final void onUpdate()
    {
		select(GameApp.getInstance().gameScene.hudTab);

        setCollapsed(true);

        for (int index = 0; index < spriteCount; index++)
            setSpriteState(index, 0);
        
        updateIndicator(0);
        setFirstSlot(0);

        super.onUpdate();
    }

    public final void parseResources()
    {
        // Needs pendingLoad to be ready, as isLoaded reports. Item groups come from values 12
        // onward, one for each of count.
        items = new WidgetGroup[count];
        
        ObjectReader data = pendingLoad.data;
        
        for (int i = 0; i < count; i++)
            items[i] = WidgetGroup.asGroup(data.getValue(12 + i));

        for (int i = 0; i < spriteCount; i++)
            sprites[i] = AnimatedSprite2.cast(data.getValue(20 + i));
        
        for (int i = 0; i < slotCount; i++)
            slots[i] = TextLayout.asText(data.getValue(26 + i));
        
        indicator = ImageActor.of(data.getValue(34));
        
        for (int i = 0; i < 3; i++)
        	buttons[i] = ItemList.fromObject(data.getValue(30 + i));
        
        extraButton = ItemList.fromObject(data.getValue(35));
        
        panel = WidgetGroup.asGroup(pendingLoad.data.getValue(33));
    
    	// Any older animator is finished before a new BlinkTimer is built on the panel just read,
    	// so repeated parses keep only one.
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
        setCollapsed(false);
    }

    public final void setSlotValue(byte index, int value)
    {
        // Sets a sprite frame: index picks sprite 0 to 5, and the frame is GameUtil.countBelow of
        // value in the first ItemList table.
        setSpriteState(index, GameUtil.countBelow(buttons[0], value));
    }

    public final void setSlotLevel(byte index, int amount)
    {
        // -1 clears the slot with an empty TextBuffer; any other amount is formatted by
        // GameUtil.percentText with 100.
        if (amount == -1)
        	setSlotEntry(index, new TextBuffer());
        else
        	setSlotEntry(index, GameUtil.percentText(amount, 100));
    }

    public final void setFirstSlot(int amount)
    {
        setSlotEntry((byte) 0, new TextBuffer(amount));
    }

    public final void updateGauge(int value, int maximum)
    {
        int ratio;
        
        // Uses integer division, so value 250 and maximum 100 give 2. Maximum 0 is handled here so
        // that it gives 0 instead of an ArithmeticException.
        if (maximum == 0)
            ratio = 0;
        else
            ratio = value / maximum;
        		
        setSpriteState(gaugeSprite, GameUtil.countBelow(buttons[1], ratio));
    }

    public final void updateIndicator(int index)
    {
        // The count in the third table picks an entry of extraButton, which becomes the new left;
        // top is kept.
        short x = (short) extraButton.get(GameUtil.countBelow(buttons[2], index));
        indicator.setPosition(x, indicator.top);
    }

    private void setSpriteState(int index, int state)
    {
        sprites[index].setFrame(state);
    }

    private void setSlotEntry(byte index, TextBuffer entry)
    {
        TextLayout slot;
        
        // Indices 0 and 1 map to the same slot numbers, and higher ones shift down by one: index 2
        // uses slot 1 and index 4 uses slot 3.
        if (1 < index)
            slot = slots[index - 1];
        else
            slot = slots[index];
        slot.setText(entry);
    }

    public final void loadEffect()
    {
        // The handle may not be ready at once, and parseResources reads its data, so
        // parseResources has to wait until isLoaded is true.
        pendingLoad = GameApp.getInstance().assetLoader.acquire(19);
    }

    public final void setCollapsed(boolean collapsed)
    {
        if (collapsed != this.collapsed)
        {
            // Reads items[0], so parseResources must have run first.
            WidgetGroup holder = items[0].container;
            
            this.collapsed = collapsed;
            short left = holder.left;
            short top = holder.top;
            short width = holder.width;
            short height = holder.height;
            short newHeight = (collapsed) ? (short) 17 : (short) 53;
            
            holder.setSize(width, newHeight);
            // Keeps the bottom edge fixed: top 100 with height 53 collapses to top 100 + 53 - 17 =
            // 136.
            holder.setPosition(left, (short) (top + height - newHeight));
            // Clipping is on only while collapsed, which cuts off content beyond the shorter
            // height.
            holder.clipping = collapsed;
        }
    }
    
    public final void refreshAnimator()
    {
    	// Does nothing before parseResources has built the animator or after release.
    	if (animator != null)
    		animator.triggerToggle(true);
    }
    
}
