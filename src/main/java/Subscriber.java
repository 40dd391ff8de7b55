/**
 * Base for clock listeners: register and unregister add and remove this object on the Notifier
 * returned by Game2.getClock. Subclasses override the empty onTick and handleProperty hooks.
 */
public class Subscriber {
    public static Subscriber asListener(Object o) {
        return (Subscriber) o;
    }

    public final void register() {
        Game2.getClock().addListener(this);
    }

    public final void unregister() {
        Game2.getClock().removeListener(this);
    }
    
    
    public void onTick(int time, int elapsed) {
    }
    
    public void handleProperty(int id, boolean apply, SpatialObject target) {
    }
}
