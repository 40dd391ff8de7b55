/**
 * Base node of a widget tree, linked upward through container, with position and size held as
 * shorts. setBounds, setPosition, setBottomRight and setSize call markDirty before and after the
 * change, with onBoundsChanged in between. setContainer detaches a widget from its old parent and
 * attaches it to the new one, and reports visibility through updateAttachment only when the chain
 * reaches the Game2 root. dispatchEvent walks from a widget up the container chain, offering each
 * level handleEvent and then handleKey until one returns true.
 */
public abstract class Widget extends Subscriber
{
	public Widget nextSibling;
	public WidgetGroup container;
    /** default: true */
    public boolean visible = true; 
    public short width;
    public short height;
    public short left;
    public short top;
    
    public Widget()
    {
    	super();
    }

	public abstract void paint(Sprite sprite);
	
    public static Widget cast(Object o)
    { 
    	return (Widget) o; 
    }

    public void setContainer(WidgetGroup newParent)
    {
        WidgetGroup previous = this.container;
        
        if (previous != null) 
        {
        	// Called before removeChild so isAttachedToRoot still sees the old chain; the attach
        	// call comes after appendChild for the same reason.
        	updateAttachment(false);
        	previous.removeChild(this);
        }

        this.container = newParent;
        
        if (newParent != null) 
        {
    		newParent.appendChild(this);
        	updateAttachment(true);
        }
    }

	public void registerFocus()
	{
		Game2.instance().switchScene(this);
	}
	
    public final void notifyVisibility(boolean isVisible)
    {
    	dispatchEvent(this, -128, isVisible ? 1 : 0); // visibilityChanged
    }

    public Widget getSelf()
	{
		return this;
	}
	
	public final boolean hasFocus()
	{
		// True when the current scene is this widget or lies inside it, following the
		// isDescendantOf walk below.
		return isDescendantOf(Game2.instance().currentScene);
	}
	
	/**
	 * Walks from ancestor upward, so the result is true when this widget is ancestor itself or one
	 * of its containers. For child C in group G, G.isDescendantOf(C) is true and
	 * C.isDescendantOf(G) is false. A null ancestor gives false.
	 */
	public final boolean isDescendantOf(Widget ancestor)
	{
        Widget current = ancestor;
        
        while (current != null) 
        {
            if (current == this)
                return true;

            current = current.container;
        }
        
        return false;
	}

	/**
	 * Counts this widget and each container above it, so a widget with no container gives 1.
	 */
	public final int getDepth()
	{
		int depth = 0;
		Widget current = this;
		
		do
		{
			depth++;
			current = current.container;
		} while (current != null);
		
		return depth;
	}

	public final void dispatchEvent(Widget widget, int keyCode, int action)
	{
        Widget current = this;

        while (true)
        {
        	boolean consumed = current.handleEvent(widget, keyCode, action);
        	if (consumed)
        		break;
        	else
        	{
	        	// handleKey is tried only when handleEvent at the same level declines.
	        	boolean keyHandled = current.handleKey(widget, keyCode, action);
	        	if (keyHandled)
	        		break;
        	}

        	// Stops after the topmost widget, even if nothing consumed the event.
        	current = current.container;
        	if (current == null)
        		break;
        }
	}
	
	public boolean handleEvent(Widget widget, int keyCode, int action)
	{
        return false;
	}

    public boolean handleKey(Widget widget, int keyCode, int action)
	{
        return false;
	}

	public final void setBounds(short left, short top, short width, short height)
	{
        markDirty();
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        onBoundsChanged();
        markDirty();
	}

	public final void setPosition(short x, short y)
    {
        markDirty();
        left = x;
        top = y;
        onBoundsChanged();
        markDirty();
    }
	
	public final void setBottomRight(short x, short y)
    {
        markDirty();
        // Coordinates are inclusive: left 10 and x 19 give width 10, matching getRight.
        width = (short) (x + 1 - left);
        height = (short) (y + 1 - top);
        onBoundsChanged();
        markDirty();
    }

    public final short getBottom()
    {
        // Last row inside the widget: top 0 with height 60 gives 59.
        return (short) (top + height - 1);
    }
    
    public final short getRight()
    {
        return (short) (left + width - 1);
    }
    
    public final void centerIn(short baseX, short baseY, short baseWidth, short baseHeight)
    {
        // Halves the spare space with a shift: base 0, baseWidth 100 and width 41 give left 29.
        // This sets the fields directly, without markDirty or onBoundsChanged.
        left = (short) (baseX + ((baseWidth - width) >> 1));
        top = (short) (baseY + ((baseHeight - height) >> 1));
    }

    public final void setSize(short width, short height)
    {
    	markDirty();
        this.width = width;
        this.height = height;
        onBoundsChanged();
        markDirty();
    }

	public void setVisible(boolean isVisible)
    {
        // Acts only on a real change, then calls the onResize hook.
        if (visible != isVisible)
        {
        	visible = isVisible;
            onResize();
            markDirty();
        }
    }
	
    public final void moveToFront()
	{
		// Needs a non-null container.
		container.moveLast(this);
		markDirty();
	}
	
	public final void moveToBack()
	{
		container.moveFirst(this);
		markDirty();
	}

	public final void moveBehind(Widget widget)
    {
    	container.insertBefore(this, widget);
		markDirty();
    }

    public final boolean isAttachedToRoot()
    {
    	Widget current = this;
        Widget topmost;

        do 
        {
        	topmost = current;
            current = current.container;
    	}
        while (current != null);
        
        // True only when the topmost container is the Game2 instance itself.
        return (topmost == Game2.instance());
    }

    public void onVisibilityChanged(boolean isVisible)
    {
        if (!isVisible)
        {
			Game2 instance = Game2.instance();
			// A hidden widget that is the current scene hands focus back through
			// Game2.registerFocus.
			if (instance.currentScene == this)
            	instance.registerFocus();
		}
    }

	/**
	 * Static: it sets the shared active flag on the Game2 instance, whichever widget calls it.
	 */
	public static void markDirty()
	{
		Game2.instance().active = true;
	}
	
    public void readState(ObjectReader data)
    {
        left 	 = data.readShortValue();
        top 	 = data.readShortValue();
        width 	 = data.readShortValue();
        height 	 = data.readShortValue();
        // Only the lowest bit of the byte carries visibility; subclasses such as PaletteWidget
        // call this first and read their own fields after it.
        visible  = (data.readByteValue() & 1) != 0;
    }

    public void handleProperty(int command, boolean read, SpatialObject object) 
    {
        // When read is true the widget takes values from object; when false it writes its own
        // values to object.
        if (read)
        {
            short first = 0;
            short second = 0;
            
            if (command == 1 || command == 2 || command == 3)
            {
                first = object.getX();
                second = object.getY();
            }
            
            switch (command)
	        {
				case 1:
					setPosition(first, second);
					return;
				case 2:
					setSize(first, second);
					return;
				// Example: left 10, width 40, new width 20 give left 10 + 20 - 10 = 20, so the
				// centre stays at 30.
				case 3:
					// resize around the current centre
	                setBounds((short) (left + (width >> 1) - (first >> 1)), (short) (top + (height >> 1) - (second >> 1)), first, second);
	                return;
				case 4:
				{
					short[] rect = object.getBoundsArray();
	                setBounds(RectUtil.getX(rect), RectUtil.getY(rect), RectUtil.getWidth(rect), RectUtil.getHeight(rect));
	                return;
				}
	            case 5:
	                // Visibility comes from the object's hasOddX.
	                setVisible(object.hasOddX());
	                return;
	            default: break;
	        }
        }
        else
            switch (command)
            {
	        	case 1:
	                object.setOffset(left, top);
	                return;
	            case 2:
	            // Commands 2 and 3 both write out the size.
	            case 3:
	                object.setOffset(width, height);
	                return;
	            case 4:
	                object.setBounds(left, top, width, height);
	                return;
	            case 5:
	                object.setFlag(visible);
	                return;
	            default: break;
	        }

        // Commands not matched above, in either direction, reach Subscriber.
        super.handleProperty(command, read, object);
    }

    public void onResize()
    {
    }

	public void onBoundsChanged()
	{
	}
    
    /** on{Show,Hide} -> onVisibilityChanged(){true,false} */
	public final void updateAttachment(boolean isAttached)
    {
        // Nothing is reported for widgets outside the root tree.
        if (isAttachedToRoot())
        {
        	markDirty();
            onVisibilityChanged(isAttached);
        }
    }
    
    public final void setSizeFromArray(short[] size)
    {
        setSize(ShortPairs.first(size), ShortPairs.second(size));
    }
    
    public final short[] getSizeArray()
    {
        return ShortPairs.pair(width, height);
    }
    
    public final void setBoundsFromArray(short[] rect)
    {
    	setBounds(RectUtil.getX(rect), RectUtil.getY(rect), RectUtil.getWidth(rect), RectUtil.getHeight(rect));
    }
    
    public final short[] getBoundsArray()
    {
        return RectUtil.makeRect(left, top, width, height);
    }

}
