/**
 * setActive attaches entry 0 of asset slot 0 to the GameApp instance, or detaches it, and records
 * the state. load must acquire the slot, which isLoaded checks, before setActive runs.
 */
public final class PanelToggle {

    public boolean active;

    public Slot screen;

    public PanelToggle() {
    }

    public void setActive(boolean toggle) {
        Widget w = ImageActor.of(screen.data.getValue(0));
        if (toggle) {
            w.setContainer(GameApp.getInstance());
        } else {
            w.setContainer((WidgetGroup) null);
        }
        active = toggle;
    }
    public void load() {
        screen = GameApp.getInstance().assetLoader.acquire(0);
    }
    public boolean isLoaded() {
        return screen != null && screen.isReady();
    }
}
