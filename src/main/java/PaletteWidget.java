/**
 * Draws its bounds as a rectangle, filled or outlined, in one stored colour. readState reads the
 * base widget fields, then the fill flag, then an RGB565 short that is copied into palette.
 * Property 8 either adopts the object's colour, copying it and marking dirty only when it differs,
 * or writes palette out to the object. Every other command goes to Widget.
 */
public final class PaletteWidget extends Widget
{
    public boolean filled;
    public short[] palette = ColorUtil.createColor();
	
    private void applyPalette(short[] colors)
    {
		if (!ColorUtil.colorsEqual(colors, palette))
		{
			ColorUtil.copyColor(colors, palette);
			markDirty();
		}
    }
    
    public final static PaletteWidget cast(Object o)
    {
    	return (PaletteWidget) o;
    }

    private void paintRect(Sprite sprite, short left, short top, short width, short height)
    {
    	sprite.drawRect(left, top, width, height, filled, 
    		ColorUtil.getRed(palette), 
    		ColorUtil.getGreen(palette), 
    		ColorUtil.getBlue(palette));
    }

    public final void paint(Sprite sprite)
    {
        paintRect(sprite, left, top, width, height);
    }

    public final void readState(ObjectReader data)
    {
        super.readState(data);
        filled = data.readBooleanValue();
    	
        short rgb565 = data.readShortValue();
        
        short[] color = ColorUtil.fromRgb565(rgb565);
        ColorUtil.copyColor(color, palette);
    }

    public final void handleProperty(int command, boolean read, SpatialObject object)
    {
        if (command == 8)
            if (read)
            	applyPalette(object.getColor());
        	else
            	object.setColor(palette);
        else
        	super.handleProperty(command, read, object);
    }

}
