import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public ClipPainter buffer;
    public int lastTime;

    public short left;
    public short top;
    public short right;
    public short bottom;

    public boolean loaded;

    public GameCanvas() {
        setFullScreenMode(true);
        buffer = (ClipPainter) MapHolder.getSurface();
    }

    public final void showNotify() {
        simcitysocieties midlet = simcitysocieties.instance;
        midlet.startApp();
        Widget.markDirty();
    }

    public final void hideNotify() {
        simcitysocieties midlet = simcitysocieties.instance;
        midlet.pauseApp();
        // While the loop is swapping, this flag makes it call startApp once the canvas is shown
        // again.
        midlet.resumePending = true;
    }

    /**
     * The reported size is fixed at 176x220 whatever the display is: the full screen the layout
     * was made for. The drawing surface built in initGame covers its top 176x204. (MicroEmulator
     * paints a canvas full screen only when this size is its display's size.)
     */
    public final int getWidth() {
        return 176;
    }

    public final int getHeight() {
        return 220;
    }

    public final void sizeChanged(int w, int h) {
        Widget.markDirty();
    }

    public final void keyPressed(int key) {
        simcitysocieties.instance.postEvent(key, 0);
    }

    public final void keyReleased(int key) {
        simcitysocieties.instance.postEvent(key, 1);
    }

    /**
     * Maps a key code to an action: 1..4 up, down, left, right; 5 select or left soft key; 6 the
     * right soft key (back); 7..16 the digits 0..9; 0 for any other key. Digits are tested before
     * the game actions, which some devices also give to the digit keys.
     */
    public final int mapKey(int key) {
        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            return 7 + key - KEY_NUM0;
        }
        if (key == -6) {
            return 5;
        }
        if (key == -7) {
            return 6;
        }
        int action;
        try {
            action = getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
            default:
                return 0;
        }
    }

    public final void paint(Graphics g) {
        // Drawing holds the same lock as the worker's updates, so a frame never sees a
        // half-applied tick.
        synchronized (simcitysocieties.lock) {

            // Extents are read from the surface only on the first paint and cached; later changes
            // to that array are not picked up.
            if (!loaded) {

                short[] extents = MapHolder.getSurfaceRect();

                left = extents[0];
                top = extents[1];
                right = extents[2];
                bottom = extents[3];

                loaded = true;
            }

            buffer.setPosition(left, top, right, bottom);

            // The Graphics object is only valid during this paint call, so it is stored again on
            // every frame.
            buffer.graphics = g;

            Sprite surface = MapHolder.getSurface();
            Game2 root = Game2.instance();

            root.paintAll(surface);
            root.active = false;
        }

        // The worker requests repaints only while repaintRequested is true; a dirty MIDlet turns it
        // back on and forces a full refresh.
        simcitysocieties.repaintRequested = false;

        simcitysocieties midlet = simcitysocieties.instance;

        if (midlet.dirty) {
            simcitysocieties.repaintRequested = true;
            Widget.markDirty();
            midlet.dirty = false;
        }
    }
}
