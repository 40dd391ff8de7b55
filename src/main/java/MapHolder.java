/**
 * Static holder for the single current map sprite.
 */
public final class MapHolder {

    public static Sprite currentMap;

    public MapHolder() {
    }

    public static void disposeMap() {
        // Throws NullPointerException if no map has been set.
        currentMap.repaint();
    }

    public static Sprite getMap() {
        return currentMap;
    }

    public static short[] getMapTiles() {
        return currentMap.surfaceRect;
    }

    private static boolean loadMap(int[] mapData) {
        // The old map is cleared before create, so a failed load leaves no stale map and setMap
        // returns false.
        currentMap = null;
        currentMap = Sprite.create(mapData);
        if (currentMap != null) {
            return true;
        }
        return false;
    }

    public static boolean setMap(int[] mapData) {
        return loadMap(mapData);
    }
}
