/**
 * Paints its whole bounds as one filled rectangle in colour 222, 222, 220, starting at the origin.
 */
public final class PreviewPanel extends BaseSprite {
   public PreviewPanel(WidgetGroup parent) {
      super(parent);
   }

   public final void paint(Sprite canvas) {
      short[] bounds = this.getBoundsArray();
      canvas.drawRect((short)0, (short)0, RectUtil.getWidth(bounds), RectUtil.getHeight(bounds), true, 222, 222, 220);
   }
}
