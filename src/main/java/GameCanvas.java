import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public GameElement buffer;
    public int lastTime;

    public short left;
    public short top;
    public short right;
    public short bottom;

    public boolean loaded;

    public GameCanvas() {
        setFullScreenMode(true);
        buffer = CellCodec.currentNode;
    }

    public final void showNotify() {
        simcitysocieties city = CellCodec.city;
        city.startApp();
        GameElement root = NodeOps.getRoot();
        NodeOps.setRefresh(true, root);
    }

    public final void hideNotify() {
        simcitysocieties city = CellCodec.city;
        city.pauseApp();
        // While the loop is swapping, this flag makes it call startApp once the canvas is shown
        // again.
        city.resumePending = true;
    }

    /**
     * The reported size is fixed at 128x116 whatever the display is, matching the root node built
     * in initGame.
     */
    public final int getWidth() {
        return 128;
    }

    public final int getHeight() {
        return 116;
    }

    public final void sizeChanged(int w, int h) {
        GameElement root = NodeOps.getRoot();
        NodeOps.setRefresh(true, root);
    }

    public final void keyPressed(int key) {
        CellCodec.handleStateEvent(key, 0, CellCodec.city);
    }

    public final void keyReleased(int key) {
        CellCodec.handleStateEvent(key, 1, CellCodec.city);
    }

    public final void paint(Graphics g) {
        // Drawing holds the same lock as the worker's updates, so a frame never sees a
        // half-applied tick.
        synchronized (CellCodec.lock) {

            // Extents are read from the node only on the first paint and cached; later changes to
            // that array are not picked up.
            if (!loaded) {

                short[] extents = (short[]) CellCodec.currentNode.slots[1];

                left = extents[0];
                top = extents[1];
                right = extents[2];
                bottom = extents[3];

                loaded = true;
            }

            CellCodec.updateFrameOffset(left, top, right, bottom, buffer);

            // The Graphics object is only valid during this paint call, so it is stored again on
            // every frame.
            buffer.slots[2] = g;

            GameElement currentCell = CellCodec.currentNode;
            GameElement root = NodeOps.getRoot();

            NodeOps.render(currentCell, root);
            root = NodeOps.getRoot();
            NodeOps.setRefresh(false, root);
        }

        // The worker requests repaints only while enabled is true; a dirty city turns it back on
        // and forces a full refresh.
        CellCodec.enabled = false;

        simcitysocieties city;
        city = CellCodec.city;

        if (city.dirty) {
            CellCodec.enabled = true;
            GameElement root = NodeOps.getRoot();
            NodeOps.setRefresh(true, root);
            city.dirty = false;
        }
    }
}
