/**
 * Keeps an unordered set of TimedAction items in a fixed array of five, with count marking the
 * used prefix. Most queries stop at the first item that answers true. anyChanged calls consumeExit
 * on every item. remove fills a gap by moving the last item into it.
 */
public final class ComponentList {
   public int count = 0;
   public TimedAction[] items = new TimedAction[5];

   public final void resetAll() {
      for(int index = 0; index < this.count; ++index) {
         this.items[index].reset();
      }

   }

   public final boolean anyMatch(int value) {
      for(int index = 0; index < this.count; ++index) {
         if (this.items[index].isReadyFor(value)) {
            return true;
         }
      }

      return false;
   }

   public final boolean anyActive() {
      for(int index = 0; index < this.count; ++index) {
         if (this.items[index].isReady()) {
            return true;
         }
      }

      return false;
   }

   public final boolean anyHit(int time, int elapsed) {
      for(int index = 0; index < this.count; ++index) {
         // Items after the first hit are not updated on this call.
         if (this.items[index].update(time, elapsed)) {
            return true;
         }
      }

      return false;
   }

   public final boolean isNotEmpty() {
      return this.count > 0;
   }

   public final void add(TimedAction action) {
      // The array never grows, so a sixth add throws ArrayIndexOutOfBoundsException.
      this.items[this.count++] = action;
   }

   public final void remove(TimedAction action) {
      for(int index = 0; index < this.count; ++index) {
         if (action == this.items[index]) {
            --this.count;
            // Moving the last item into the gap keeps the prefix dense but changes item order.
            this.items[index] = this.items[this.count];
            this.items[this.count] = null;
         }
      }

   }

   public final boolean anyChanged() {
      boolean changed = false;

      // No early return, so every item has consumeExit called even after one reports true.
      for(int index = 0; index < this.count; ++index) {
         if (this.items[index].consumeExit()) {
            changed = true;
         }
      }

      return changed;
   }
}
