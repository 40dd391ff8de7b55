/*
 * Abstract drawable with short width and height; subclasses supply getImage.
 */
import javax.microedition.lcdui.Image;

public abstract class Asset
{
	public short width;
	public short height;
	
	public static Asset cast(Object obj)
	{
		return (Asset) obj;
	}
	
	public abstract Image getImage();
}
