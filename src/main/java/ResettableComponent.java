/**
 * Tracks a target widget and an index; construction and reset both leave the index at -1.
 */
public abstract class ResettableComponent extends EventListener {
   public ForwardingWidget target;
   public int index;

   public final void reset() {
      this.target = null;
      this.index = -1;
   }

   public void restart() {
      this.reset();
   }

   public ResettableComponent() {
      this.index = -1;
   }
}
