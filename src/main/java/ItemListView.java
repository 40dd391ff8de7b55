/**
 * A scrolling list of up to capacity widgets shown inside scrollTarget, with optional forward and
 * back arrows. When vertical is true, scrolling and fit checks use the vertical axis (top,
 * bottom, offsetY). Otherwise they use the horizontal axis.
 */
public class ItemListView extends WidgetGroup
{
    public boolean vertical = true;
    public Actor 	forwardArrow;
    public Actor 	backArrow;
    public WidgetGroup scrollTarget;
    public Widget[]	items = null;
    public int 		itemCount;
    public int 		capacity;
	public boolean centerWhenFits;

    public ItemListView()
    {
	}

    public static ItemListView asListView(Object o)
    {
    	return (ItemListView) o;
    }

    /**
     * Reallocates items and keeps the first min(capacity, itemCount) entries. For example,
     * capacity 4 with itemCount 6 keeps entries 0 to 3. itemCount itself is not changed here.
     */
    public final void setCapacity(int capacity)
    {
        this.capacity = capacity;

        Widget[] list = createItemArray();

        int limit;
        if (this.capacity < itemCount)
            limit = this.capacity;
        else
            limit = itemCount;
        
        for (int index = 0; index < limit; index++)
            list[index] = items[index];
        
        items = list;
    }

    public final void setItem(int index, Widget item)
    {
    	items[index] = item;
    }
    
    public final Widget getItem(int index)
    {
    	return items[index];
    }
    
    /**
     * Any nonzero flag enables both arrows. backArrow must be set whenever forwardArrow is.
     */
    public final void setArrowsEnabled(int flag)
    {
        if (forwardArrow != null)
        {
	    	boolean enabled = (flag != 0);
	    	forwardArrow.setEnabled(enabled);
	    	backArrow.setEnabled(enabled);
        }
    }

    /**
     * Code -128 carries 1 or 0 in action and returns false, so dispatchEvent keeps passing it up
     * the container chain. Codes -122 to -120 turn action into a direction: actions 1 and 2 when
     * vertical is true, actions 3 and 4 otherwise.
     */
    public final boolean handleKey(Widget widget, int keyCode, int action)
    {
        if (keyCode == -115)
        {
        	scrollIntoView();
        	return true;
        }

        if (keyCode == -128) // visibilityChanged
        {
        	setArrowsEnabled(action);
        	return false;
        }

        if (keyCode < -122 || keyCode > -120)
        	return super.handleKey(widget, keyCode, action);

        int direction = 0;

        if (vertical)
        {
		    if (action == 1)
		    	direction = -1;
		    else if (action == 2)
		    	direction = 1;
		}
        else if (action == 3)
        	direction = -1;
        else if (action == 4)
        	direction = 1;
        
        if (direction != 0)
        {
		    // An empty list still consumes the key, so it does not reach the containers.
		    if (itemCount <= 0)
		    	return true;
		    
		    // Locks the arrow facing the direction of travel for -121 and -120, and unlocks it for
		    // -122. Only -120 moves the focus.
		    if (forwardArrow != null)
		    {
		    	((direction == 1) ? forwardArrow : backArrow).setLocked(keyCode != -122);
		    }
		    
		    if (keyCode == -120)
		    	moveFocusFromKey(direction);
		    return true;
		}
        
        // Overridable hook for keys in the handled range whose action gives no direction. It
        // returns false by default.
        if (allowsKey(keyCode, action))
        	return true;

        return super.handleKey(widget, keyCode, action);
    }

    public boolean allowsKey(int keyCode, int action)
    {
    	return false;
    }
    
    /**
     * Needs at least one item, because the first and last items are read unguarded. If centerWhenFits
     * is set and the items fit, they are centred. For example, target height 100, first.top 0 and
     * last bottom 59 give offsetY -((100 + 0 - 59) / 2) = -20. Otherwise the first item is aligned
     * to the offset.
     */
    public final void scrollIntoView()
    {
        if (itemCount > 0)
        {
		    Widget first = findFirstFocusable();
		    Widget last = findLastFocusable();
		    
		    WidgetGroup target = scrollTarget;
		    boolean scrollable;
		    
		    if (vertical)
		    	scrollable = (last.getBottom() - first.top) > target.height;
		    else
		    	scrollable = (last.getRight() - first.left) > target.width;
		    
		    // update scroll offset
		    
		    short offsetX = target.offsetX;
		    short offsetY = target.offsetY;
	
	        if (centerWhenFits && !scrollable)
	        {
	    	    if (vertical)
	    	    	offsetY = (short) -((target.height + first.top - last.getBottom()) / 2);
	    	    else
	    	    	offsetX = (short) -((target.width + first.left - last.getRight()) / 2);
	    	}
	        else if (vertical)
	        	offsetY = first.top;
	        else
	        	offsetX = first.left;
	    
		    target.setOffset(offsetX, offsetY);
        }
            
    	// Runs even for an empty list, so the arrows are hidden.
    	refreshLayout();
    }

    public final void refreshLayout()
    {
		updateArrowsEnabled();
		updateArrowsFromItems();
    }

    public final Widget[] createItemArray()
    {
    	return new Widget[capacity];
    }
    
    /**
     * The pair is reused for both scrolls. The back arrow is active when the first item's second
     * value is negative, and the forward arrow when the last item's is positive.
     */
    public void updateArrowsFromItems()
    {
        if (forwardArrow != null)
	        if (itemCount > 0)
	        {
			    short[] pair = ShortPairs.newPair();

	            scrollTarget.computeScroll(pair, findFirstFocusable(), false);
	            
	    		backArrow.setActive(ShortPairs.second(pair) < 0);
	    		
			    scrollTarget.computeScroll(pair, findLastFocusable(), true);
			    
	    		forwardArrow.setActive(ShortPairs.second(pair) > 0);
	        }
    }
    
    /**
     * The arrows are hidden when the list is empty or when both scrolls are (0, 0) on both
     * axes.
     */
    public final void updateArrowsEnabled()
    {
    	if (forwardArrow != null)
    	{
	    	boolean visible = false;
	    	
	        if (itemCount > 0)
	        {
			    short[] pair = ShortPairs.newPair();
	
	            scrollTarget.computeScroll(pair, findFirstFocusable(), false);
	            
	            boolean atFirstX = (ShortPairs.first(pair) == 0);
	            boolean atFirstY = (ShortPairs.second(pair) == 0);
			    
	            scrollTarget.computeScroll(pair, findLastFocusable(), true);
	            
	            boolean atLastX = (ShortPairs.first(pair) == 0);
	            boolean atLastY = (ShortPairs.second(pair) == 0);
			    
			    visible = !(atFirstX && atFirstY && atLastX && atLastY);
	        }
	    	
	    	forwardArrow.setVisible(visible);
	    	backArrow.setVisible(visible);
    	}
    }
    
    /**
     * Forward looks for the first visible item whose scroll second value is positive; backward
     * searches from the end for a negative one. A TextLayout item scrolls by its font's count plus
     * flags instead of relaying out. Event -112 is sent only when an item was found.
     */
    public void moveFocus(int direction, boolean notify)
    {
	    int found = -1;
	    short[] pair = ShortPairs.newPair();
	    Widget[] list = items;
	    
	    if (direction == 1)
	    {
		    for (int index = 0; index < itemCount; index++)
		    {
	            scrollTarget.computeScroll(pair, list[index], true);
	            if (ShortPairs.second(pair) > 0)
	            	if (list[index].visible)
			    	{
			    		found = index;
			    		break;
			    	}
			}
		}
	    else
	    {
		    for (int index = itemCount - 1; index >= 0; index--)
		    {
	            scrollTarget.computeScroll(pair, list[index], false);
	            if (ShortPairs.second(pair) < 0)
	            	if (list[index].visible)
			    	{
			    		found = index;
			    		break;
			    	}
			}
		}

	    if (found >= 0)
	    {
		    if (list[found] instanceof TextLayout)
		    {
		    	TreeDrawer font = ((TextLayout) list[found]).font;
		        scrollTarget.moveBy((short) 0, (short) (direction * (font.getLineHeight() + font.lineSpacing)));
		    }
		    else
		    {
		        scrollTarget.scrollToShow(list[found], (direction == 1));
		    }
		    updateArrowsFromItems();
		    
		    dispatchEvent(this, -112, 0);
		}
    }
    
	public void moveFocusFromKey(int direction)
	{
		moveFocus(direction, true);
	}

    // first visible item placed inside the scroll target, else the first item
    public final Widget findFirstFocusable()
    {
        Widget[] list = items;

		for (int index = 0; index < itemCount; index++)
			if (list[index].visible)
				if (scrollTarget.isDescendantOf(list[index].container))
					return list[index];

		// Returns slot 0 even if it holds no item; callers check itemCount first.
		return list[0];
    }
    
    // last visible item placed inside the scroll target, else the last item
    public final Widget findLastFocusable()
    {
        Widget[] list = items;

		for (int index = itemCount - 1; index >= 0; index--)
			if (list[index].visible)
				if (scrollTarget.isDescendantOf(list[index].container))
					return list[index];

        // itemCount must be positive, or index -1 throws.
        return items[itemCount - 1];
    }
    
    /**
     * Fields are read in stream order: both arrows, the target, two flags, itemCount, capacity,
     * then itemCount items. itemCount must not exceed capacity, which sizes the array.
     */
    public void readState(ObjectReader data)
    {
        super.readState(data);
        
        forwardArrow 	= Actor.from(data.readObject((byte) 9, true, false));
        backArrow 		= Actor.from(data.readObject((byte) 9, true, false));
        scrollTarget 	= WidgetGroup.asGroup(data.readObject((byte) 6, true, false));
        vertical		= data.readBooleanValue();
        centerWhenFits	= data.readBooleanValue();
        
        itemCount 		= data.readIntValue();
        capacity 		= data.readIntValue();
        items 			= createItemArray();
        
        for (int index = 0; index < itemCount; index++)
        {
            items[index] = Widget.cast(data.readObject((byte) -60, true, false));
        }
        
        if (ObjectReader.isSupported())
        	scrollIntoView();
    }

}
