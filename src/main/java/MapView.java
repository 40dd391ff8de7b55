/**
 * Draws every tile in the map's linked list, offset by the viewport position.
 */
public final class MapView extends Widget {
    public MapView(Monster viewport) {
        this.viewport = viewport;
    }

    public Monster viewport;
    public TileMap map;
    public BoardView drawer;

    public final void paint(Sprite g) {
        LinkedSprite tile = map.getRoot();
        // The mover's target tile is skipped here; CityScreen draws it over the highlight.
        LinkedSprite exclude = map.mover.target;

        while (tile != null) {
            if (tile != exclude)
                drawTile(g, tile);

            tile = tile.next;
        }
    }

    public final void drawTile(Sprite g, LinkedSprite tile) {
        int vpX = viewport.getPosX();
        int vpY = viewport.getPosY();
        short vx = tile.right;
        short vy = tile.bottom;

        int screenX = MapRenderer.toScreenX(vx, vy);
        // vpY is subtracted here and vpX at the draw call. getTileBounds uses the same math so its
        // bounds match what is drawn.
        int screenY = MapRenderer.toScreenY(vx, vy) - vpY;
        // Every tile in the list must be a Slot2, or the cast throws ClassCastException.
        Slot2 slot = (Slot2) tile;
        drawer.paintSprite(g, slot, screenX - vpX, screenY);
    }

    public final boolean hasSprites() {
        return drawer.hasSprite();
    }

    public final boolean isLoaded() {
        return drawer.isStreamReady();
    }

    public final void release() {
        if (drawer != null)
            drawer.release();
        // After release, rebuild must run and map be set again before painting.
        drawer = null;
        map = null;
    }

    public final void rebuild() {
        createDrawer();
        drawer.init();
    }

    public final void loadSprites() {
        drawer.load();
    }

    public final void setRenderTarget(WidgetGroup target) {
        drawer.canvas = target;
    }

    private void createDrawer() {
        drawer = new BoardView();
    }

    public final short[] getTileBounds(LinkedSprite tile) {
        int vpX = viewport.getPosX();
        int vpY = viewport.getPosY();
        short vx = tile.right;
        short vy = tile.bottom;

        int screenX = MapRenderer.toScreenX(vx, vy);
        int screenY = MapRenderer.toScreenY(vx, vy) - vpY;
        Slot2 slot = (Slot2) tile;
        return drawer.getSpriteBounds(slot, screenX - vpX, screenY);
    }
}
