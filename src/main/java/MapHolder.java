/**
 * Static holder for the single drawing surface, the sprite that frames are painted on.
 */
public final class MapHolder {

    public static Sprite surface;

    public MapHolder() {
    }

    public static void repaintSurface() {
        // Throws NullPointerException if no surface has been set.
        surface.repaint();
    }

    public static Sprite getSurface() {
        return surface;
    }

    public static short[] getSurfaceRect() {
        return surface.surfaceRect;
    }

    private static boolean loadSurface(int[] mapData) {
        // The old surface is cleared before create, so a failed load leaves no stale surface and
        // setSurface returns false.
        surface = null;
        surface = Sprite.create(mapData);
        if (surface != null) {
            return true;
        }
        return false;
    }

    public static boolean setSurface(int[] mapData) {
        return loadSurface(mapData);
    }
}
