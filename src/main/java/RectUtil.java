/**
 * Static helpers for rectangles held as four-element short arrays in x, y, width, height order.
 * They build, read, move and copy rectangles, and test two rectangles given as separate
 * coordinates. setX and setY cast to short, so values outside the short range wrap. copyRect
 * allocates a new array, while copyInto overwrites the array it is given and returns it.
 */
public final class RectUtil
{

    public static short[] createRect()
    {
        return new short[4];
    }

    public static boolean intersects(short x, short y, short w, short h,
            short qx, short qy, short qw, short qh)
    {
        // Edges are compared inclusively, so rectangles that only touch still count. With x=0,
        // w=10 and qx=10, both horizontal tests hold even though the spans share no pixel.
        boolean intersects = 
                qx + qw >= x &&
                qy + qh >= y &&
                    x + w >= qx &&
                    y + h >= qy;
        return intersects;
    }

    public static boolean isInside(short x, short y, short w, short h,
            short qx, short qy, short qw, short qh)
    {
        // Compares inclusive last pixels (x + w - 1), each truncated to short. For example, x=0,
        // w=10 contains qx=2, qw=8, since 9 <= 9.
        boolean inside = 
                qx >= x &&
                qy >= y &&
                (short) (qx + qw - 1) <= (short) (x + w - 1) &&
                (short) (qy + qh - 1) <= (short) (y + h - 1);
        return inside;
    }

    public static short getRight(short rect[])
    {
        // Gives the last covered column, not one past it: x=5, w=10 gives 14.
        return (short) (getX(rect) + getWidth(rect) - 1);
    }

    public static short[] makeRect(short x, short y, short w, short h)
    {
        short rect[] = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    public static short getWidth(short rect[])
    {
        return rect[2];
    }

    public static short getHeight(short rect[])
    {
        return rect[3];
    }

    public static short getY(short rect[])
    {
        return rect[1];
    }

    public static short getX(short rect[])
    {
        return rect[0];
    }

    private static void setY(int y, short rect[])
    {
        rect[1] = (short) y;
    }

    public static void setX(int x, short rect[])
    {
        rect[0] = (short) x;
    }

    public static void move(int dx, int dy, short rect[])
    {
        // Both moves go through the short-casting setters, so a shift past the short range wraps
        // instead of failing.
        setX(getX(rect) + dx, rect);
        setY(getY(rect) + dy, rect);
    }

    public static short[] copyRect(short rect[])
    {
        short copy[] = new short[4];
        copy[0] = getX(rect);
        copy[1] = getY(rect);
        copy[2] = getWidth(rect);
        copy[3] = getHeight(rect);
        return copy;
    }

    public static short[] copyInto(short src[], short dst[])
    {
        dst[0] = getX(src);
        dst[1] = getY(src);
        dst[2] = getWidth(src);
        dst[3] = getHeight(src);
        return dst;
    }
}
