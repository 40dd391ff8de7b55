/** Sprite that scrolls its layer towards one edge of the level, waits,
 *  and then scrolls back, starting again from its saved position. */
public final class AutoMoveSprite extends AnimatedSprite {
   /** Layer position at the time the level was set; restored on reset. */
   public short savedPosition;

   public AutoMoveSprite(final boolean looping) {
      this.delegate = new EventListener();
      this.looping = looping;
   }

   @Override
   public final void setLevel(final WidgetGroup level) {
      // The old layer is put back at its saved position before the level changes.
      if (this.hasLevel()) {
         this.setPosition(this.savedPosition);
      }
      if (this.hasLevel() || level != null) {
         super.setLevel(level);
      }
      if (level != null) {
         this.savedPosition = this.getPosition();
         // A new level scrolls left 1 pixel every 25 after a 1000 delay, unless it is already at
         // the end.
         this.setTiming(25, -1);
         if (!this.isAtEnd()) {
            this.start(1000);
         }
      }
   }

   @Override
   public final void onStep() {
      // Stopped at the left clamp it scrolls left again; at the right clamp it scrolls right.
      if (this.isInBounds()) {
         this.setTiming(25, -1);
         this.start(1000);
      }
      else if (this.isAtEnd()) {
         this.setTiming(25, 1);
         this.start(1000);
      }
   }

   public AutoMoveSprite() {
      this(true);
   }

   public final void onRestart() {
      this.setPosition(this.savedPosition);
      this.start(1000);
   }
}
