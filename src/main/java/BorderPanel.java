/**
 * Draws a rectangle from the origin to this sprite's bounds width and height, using the fixed
 * arguments 222, 222 and 220.
 */
public final class BorderPanel extends BaseSprite {
    public BorderPanel(WidgetGroup root) {
        super(root);
    }

    public final void paint(Sprite g) {
        short[] bounds = getBoundsArray();
        int width = RectUtil.getWidth(bounds);
        int height = RectUtil.getHeight(bounds);

        g.drawRect((short)0, (short)0, (short) width, (short) height, true, 222, 222, 220);
    }
}
