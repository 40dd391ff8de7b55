/**
 * Small static helpers for colours held as three-element short arrays in red, green, blue order.
 * The helpers create, read, write, compare and copy these arrays, and one of them unpacks 16-bit
 * RGB565 values. Callers own the arrays. The setters and copyColor change them in place, and
 * copyColor returns the destination it filled.
 */
public final class ColorUtil
{

    public static short[] createColor()
    {
        return new short[3];
    }

    public static int getRed(short colour[])
    {
        return colour[0];
    }

    public static int getGreen(short colour[])
    {
        return colour[1];
    }

    public static int getBlue(short colour[])
    {
        return colour[2];
    }

    public static void setRed(int red, short colour[])
    {
        colour[0] = (short) red;
    }

    public static void setGreen(int green, short colour[])
    {
        colour[1] = (short) green;
    }

    public static void setBlue(int blue, short colour[])
    {
        colour[2] = (short) blue;
    }

    private static short[] makeColor(int red, int green, int blue)
    {
        short colour[] = new short[3];
        colour[0] = (short) red;
        colour[1] = (short) green;
        colour[2] = (short) blue;
        return colour;
    }

    public static short[] fromRgb565(short src)
    {
        // Each channel is moved to the top of an 8-bit range and its empty low bits are filled
        // with ones. So 0x0000 gives (7, 3, 7), and 0xFFFF gives (255, 255, 255).
        int blue = (src & 0x1f) << 3 | 7;
        int green = (src & 0x7e0) >> 3 | 3;
        int red = (src & 0xf800) >> 8 | 7;
        return makeColor(red, green, blue);
    }

    public static boolean colorsEqual(short col1[], short col2[])
    {
        return col2[0] == col1[0] && col2[1] == col1[1] && col2[2] == col1[2];
    }

    public static short[] copyColor(short src[], short dst[])
    {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
        return dst;
    }
}
