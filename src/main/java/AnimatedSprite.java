/** Moves the first child of a level container horizontally in timed steps. */
public class AnimatedSprite extends BaseNode {

   /** Time left until the next step; counts down in onTick. */
   public int timer;

   /** 0 = inactive, 1 = waiting for the initial delay, 2 = stepping. */
   public byte state = 0;

   /** true: the layer wraps around the level edges. false: it is clamped
    *  at the edges and the animation stops there. */
   public boolean looping = true;

   /** Time between two steps. */
   public int period;

   /** Pixels moved per step; negative moves left, positive moves right. */
   public int speed;

   /** The level container; its first child is the moving layer. */
   public WidgetGroup level;

   /**
    * period is the time between steps, speed the pixels moved per step.
    */
   public final void setTiming(final int period, final int speed) {
      this.period = period;
      this.speed = speed;
   }

   /** Keeps the layer inside the level's horizontal range, wrapping or
    *  clamping it depending on {@link #looping}. */
   public final void updatePosition() {
      final Widget layer = this.getLayer();
      final short[] bounds = RectUtil.copyRect(layer.getBoundsArray());
      final short levelWidth = this.level.width;
      if (this.looping) {
         // Left through the left edge: wrap around to the right.
         while (RectUtil.getRight(bounds) <= 0) {
            // Example: level width 176, layer width 200 at x = -210 is moved by 376 to x = 166.
            RectUtil.move(levelWidth + RectUtil.getWidth(bounds), 0, bounds);
         }
         // Left through the right edge: wrap around to the left.
         while (RectUtil.getX(bounds) >= levelWidth) {
            RectUtil.move(-levelWidth - RectUtil.getWidth(bounds), 0, bounds);
         }
      }
      else {
         // In clamping mode a speed of 0 always stops the animation here.
         boolean compensate = this.speed == 0;

         // The right edge moved inside the level: clamp it, stop when moving left.
         if (RectUtil.getX(bounds) + RectUtil.getWidth(bounds) < levelWidth) {
            // Example: level width 176, layer width 300 at x = -150 is clamped to x = -124.
            RectUtil.setX(levelWidth - RectUtil.getWidth(bounds), bounds);
            compensate = (compensate || this.speed <= 0);
         }
         // The left edge moved past 0: clamp it, stop when moving right.
         if (RectUtil.getX(bounds) > 0) {
            RectUtil.setX(0, bounds);
            compensate = (compensate || this.speed >= 0);
         }
         if (compensate) {
            // stop runs before onStep so that onStep can call start again.
            this.stop();
            this.onStep();
         }
      }

      // The wrapped or clamped rect is written back even after onStep has run.
      this.getLayer().setBoundsFromArray(bounds);
   }

   public final Widget getLayer() {
      return this.level.getChildAt(0);
   }

   /** Waits for the given delay, then starts stepping. */
   public final void start(final int delay) {
      this.state = 1;
      this.timer = delay;
      this.register();
   }

   public final void stop() {
      if (this.isActive()) {
         this.state = 0;
         this.unregister();
      }
   }

   /** The layer's current x position in pixels. */
   public final short getPosition() {
      return this.getLayer().left;
   }

   /** Sets the layer's x position and runs updatePosition. */
   public final void setPosition(final short left) {
      this.getLayer().setPosition(left, this.getLayer().top);
      this.updatePosition();
   }

   @Override
   public final void onTick(final int time, final int elapsed) {
      switch (this.state) {
         case 0:
         case 1: {
            // State 0 counts down the same way as state 1.
            if (this.timer > elapsed) {
               this.timer -= elapsed;
               return;
            }
            this.state = 2;
            // falls through: the delay is over, start stepping at once
         }
         case 2: {
            this.timer -= elapsed;
            // Catches up several steps in one call. Example: period 25, timer 5, elapsed 60: timer
            // drops to -55, three moves follow, it ends at 20. Needs period > 0 for the loop to
            // end.
            while (this.timer <= 0) {
               this.move(this.speed);
               this.timer += this.period;
            }
            break;
         }
      }
   }

   /** Stops any running animation and sets the level. */
   public void setLevel(final WidgetGroup level) {
      this.stop();
      this.level = level;
   }

   /** Called after a non-looping layer has been stopped at an edge. */
   public void onStep() {}

   public final boolean hasLevel() {
      return this.level != null;
   }

   /** True when the layer's left edge is at or right of 0. */
   public final boolean isInBounds() {
      return this.getLayer().left >= 0;
   }

   /** True when the layer's right edge is at or left of the level width. */
   public final boolean isAtEnd() {
      return this.getLayer().getRight() <= this.level.width;
   }

   public final boolean isActive() {
      return this.state != 0;
   }

   /** Adds the given amount to the layer's x position. */
   public final void move(final int amount) {
      // The sum is cast to short; setPosition then wraps or clamps the result.
      this.setPosition((short)(this.getPosition() + amount));
   }
}
