/**
 * Base listener whose notify does nothing and whose onEvent reports every event unhandled.
 */
public class EventListener {

    public void onNotify(int time, int elapsed) { }

    public boolean onEvent(Widget widget, int type, int value) {
        return false;
    }
}
