/**
 * Manages a widget model and up to 16 BaseScreen2 children through a load lifecycle backed by an
 * asset slot. loadSlot acquires the slot for typeId and calls each child's onAcquire. isReady then
 * waits until every child is interactive and the slot data is done. updateChildren runs each
 * child's onLoad, and attachModel runs each child's onShow; attachModel needs model set
 * beforehand. dispose reverses this: it releases the children, detaches the model and this holder,
 * and returns the slot.
 */
public class ComponentHolder extends BaseNode {

    public WidgetGroup model;

    public ObjectReader data;

    public BaseScreen2[] items;

    public Slot slot;

    public int typeId;

    public int count;

    public Widget previousFocus;

    public ComponentHolder(int typeId) {
        items = null;
        this.typeId = typeId;
        items = new BaseScreen2[16];
    }

    public final void restoreFocus() {
        // Needs an earlier registerFocus so previousFocus is set. Clearing it lets the next
        // registerFocus record a fresh scene.
        previousFocus.registerFocus();
        previousFocus = null;
    }

    public void dispose() {
        for (int i = 0; i < count; i++) {
            items[i].onRelease();
        }

        if (model != null) {
            model.setContainer(null);
            model = null;
        }
        setContainer(null);
        // The slot goes back to the loader and slot, data and previousFocus are nulled. isReady
        // then reports false until loadSlot runs again.
        GameApp.getInstance().assetLoader.release(slot);
        slot = null;
        data = null;
        previousFocus = null;
    }

    public boolean isReady() {
        boolean ready = true;

        for (int i = 0; i < count; i++) {
            if (!items[i].isInteractive()) {
                ready = false;
                break;
            }
        }
        // Null data, as before loadSlot or after dispose, also gives not ready.
        if (ready && null != data && data.isDone()) {
            return true;
        }
        return false;
    }

    public final void registerFocus() {
        if (previousFocus == null) {
            // The widget focused now is kept, so restoreFocus can hand focus back to it.
            previousFocus = GameApp.getInstance().currentScene;
        }
        getFocusTarget().registerFocus();
    }

    public void updateChildren() {
        for (int i = 0; i < count; i++) {
            items[i].onLoad();
        }
    }

    public final void onTick(int time, int elapsed) {
        // no-op
    }

    public void attachModel
    (WidgetGroup screen) {
        setVisible(false);
        setSize(model.width, model.height);
        // Centers the model-sized holder within the screen's full area from origin (0,0).
        centerIn((short)0, (short)0, screen.width, screen.height);
        model.setContainer(this);
        setContainer(screen);
        for (int i = 0; i < count; i++) {
            items[i].onShow();
        }
    }

    public Widget getFocusTarget() {
        return model;
    }

    public final boolean handleEvent(Widget sender, int type, int value) {
        boolean handled = false;
        for (int i = 0; i < count; i++) {
            // Each pass overwrites handled, so with children only the last isModal result counts.
            // With no children handled stays false and super decides.
            handled = BaseScreen2.isModal();
        }

        if (!handled && !super.handleEvent(sender, type, value)) {
            return false;
        }
        return true;
    }

    public void loadSlot () {
        slot = GameApp.getInstance().assetLoader.acquire(typeId);
        data = slot.data;
        for (int i = 0; i < count; i++) {
            items[i].onAcquire();
        }
    }

    public final void addChild
    (BaseScreen2 screen) {
        // The array holds 16 entries, so a seventeenth addChild throws
        // ArrayIndexOutOfBoundsException.
        items[count++] = screen;
    }
}
