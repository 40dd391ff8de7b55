/**
 * Paints two rectangles inset from the bounds; for 100 by 40 bounds, one is 94 by 34 at (3,3) and
 * the next, in another colour, is 92 by 32 at (4,4).
 */
public final class BorderDrawer extends BaseSprite
{
    public BorderDrawer(WidgetGroup group)
    {
        super(group);
    }

    public final void paint(Sprite sprite)
    {
        short[] bounds = getBoundsArray();
        short width = RectUtil.getWidth(bounds);
        int innerHeight = RectUtil.getHeight(bounds) - 6;
        short height = (short) innerHeight;
        int innerWidth = width - 6;

        sprite.drawRect((short) 3, (short) 3, (short) innerWidth, height, true, 77, 137, 225);
        sprite.drawRect((short) 4, (short) 4, (short) (innerWidth - 2), (short) (innerHeight - 2), true, 104, 160, 237);
    }
}
