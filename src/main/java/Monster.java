public class Monster extends ScrollView {
   public byte state = 0;
   public int timer;
   public int shakeX;
   public int shakeY;
   public WidgetGroup image;
   public boolean paused;
   public int nearMinY;
   public int nearMaxY;
   public int nearMinX;
   public int nearMaxX;
   public int anchorX;
   public int anchorY;

   /**
    * Same scaling as getHalfHeight, but against the fixed width 176 instead of
    * ScrollView.height().
    */
   public final int getMargin() {
      return FixedMath.shiftRight(16, FixedMath.multiply(176, this.anchorX));
   }

   public final int getHalfHeight() {
      return FixedMath.shiftRight(16, FixedMath.multiply(ScrollView.height(), this.anchorY));
   }

   public final void resetAnchors() {
      this.anchorX = FixedMath.fromPowerOfTwo(16);
      this.anchorY = FixedMath.fromPowerOfTwo(16);
   }

   public final int toScreenX(int x, int y) {
      return MapRenderer.toScreenX(x, y);
   }

   public final int toScreenY(int x, int y) {
      return MapRenderer.toScreenY(x, y);
   }

   /**
    * The edge anchors must be set before resetAnchors. That call overwrites the zero anchorX and
    * anchorY assigned just above.
    */
   public Monster() {
      this.nearMinY = FixedMath.fromRaw(32768);
      this.nearMaxX = FixedMath.fromRaw(49152);
      this.nearMaxY = FixedMath.fromRaw(49152);
      this.nearMinX = FixedMath.fromRaw(16384);
      this.anchorX = FixedMath.fixedZero();
      this.anchorY = FixedMath.fixedZero();
      this.resetAnchors();
   }

   public final void resetCounter() {
      this.counter = 0;
   }

   /**
    * While paused, the superclass update is skipped entirely.
    */
   public final void update(int x, int y, int size, boolean immediate) {
      if (!this.paused) {
         super.update(x, y, size, immediate);
      }

   }

   /**
    * Positions include the shake offsets picked by advanceShake. stop leaves them as they are.
    */
   public final int getPosX() {
      return super.getPosX() + this.shakeX;
   }

   public final int getPosY() {
      return super.getPosY() + this.shakeY;
   }

   /**
    * Returns true while any non-zero state runs, after advancing it by elapsed.
    */
   public final boolean advanceMotion(int elapsed) {
      if (this.state != 0) {
         this.advanceShake(elapsed);
         return true;
      } else {
         return false;
      }
   }

   // false while the given rectangle lies inside the image area
   public boolean isOutsideView(int left, int top, int right, int bottom) {
      return !(right - this.getPosX() < 172 && left - this.getPosX() > 4 && bottom - this.getPosY() < this.image.getBottom() - 4 && top - this.getPosY() > this.image.top + 4);
   }

   /**
    * Modes 0 and 2 set anchorY, and modes 1 and 3 set anchorX, from the anchor preset for that map
    * edge. Any other mode changes nothing.
    */
   public final void setMode(byte mode) {
      switch(mode) {
      case 0:
         this.anchorY = this.nearMinY;
         break;
      case 1:
         this.anchorX = this.nearMaxX;
         break;
      case 2:
         this.anchorY = this.nearMaxY;
         break;
      case 3:
         this.anchorX = this.nearMinX;
      }

   }

   /**
    * Calling this while already in state 1 keeps the running timer. A timer of 0 makes the next
    * advanceShake pick offsets at once.
    */
   public final void startShake() {
      if (1 != this.state) {
         this.state = 1;
         this.timer = 0;
      }
   }

   public final void stop() {
      this.state = 0;
   }

   public final void pause() {
      this.paused = true;
   }

   public final void resume() {
      this.paused = false;
   }

   /**
    * In state 1, new offsets are picked each time the timer runs out, and the timer reloads to 50.
    * Overshoot is dropped: timer 20 with elapsed 30 gives 50, not 40.
    */
   public final void advanceShake(int elapsed) {
      switch(this.state) {
      case 1:
         this.timer -= elapsed;
         if (this.timer <= 0) {
            this.shakeX = MathUtil.randomShort((short)-8, (short)8);
            this.shakeY = MathUtil.randomShort((short)-8, (short)8);
            this.timer = 50;
         }
         break;
      default:
         return;
      }

   }
}
