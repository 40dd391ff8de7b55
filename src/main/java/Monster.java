public class Monster extends ScrollView {
   public byte state = 0;
   public int timer;
   public int offsetX;
   public int yOffset;
   public WidgetGroup image;
   public boolean paused;
   public int xMin;
   public int xMax;
   public int yLimit;
   public int xLimit;
   public int dx;
   public int dy;

   /**
    * Same scaling as getHalfHeight, but against the fixed width 176 instead of
    * ScrollView.height().
    */
   public final int getMargin() {
      int factor = this.dx;
      return FixedMath.shiftRight(16, FixedMath.multiply(176, factor));
   }

   public final int getHalfHeight() {
      int factor = this.dy;
      return FixedMath.shiftRight(16, FixedMath.multiply(ScrollView.height(), factor));
   }

   public final void randomizeVelocity() {
      this.dx = FixedMath.fromPowerOfTwo(16);
      this.dy = FixedMath.fromPowerOfTwo(16);
   }

   public final int toScreenX(int x, int y) {
      return MapRenderer.toScreenX(x, y);
   }

   public final int toScreenY(int x, int y) {
      return MapRenderer.toScreenY(x, y);
   }

   /**
    * The limits must be set before randomizeVelocity. That call overwrites the zero dx and dy
    * assigned just above.
    */
   public Monster() {
      this.xMin = FixedMath.fromInt(32768);
      this.xLimit = FixedMath.fromInt(49152);
      this.xMax = FixedMath.fromInt(49152);
      this.yLimit = FixedMath.fromInt(16384);
      this.dx = FixedMath.zero();
      this.dy = FixedMath.zero();
      this.randomizeVelocity();
   }

   public final void resetCounter() {
      this.counter = 0;
   }

   /**
    * While paused, the superclass update is skipped entirely.
    */
   public final void update(int first, int second, int third, boolean flag) {
      if (!this.paused) {
         super.update(first, second, third, flag);
      }

   }

   /**
    * Positions include the shake offsets picked by tick2. stop leaves them as they are.
    */
   public final int getPosX() {
      return super.getPosX() + this.offsetX;
   }

   public final int getPosY() {
      return super.getPosY() + this.yOffset;
   }

   /**
    * Returns true while any non-zero state runs, after advancing it by elapsed.
    */
   public final boolean advanceMotion(int elapsed) {
      if (this.state != 0) {
         this.tick2(elapsed);
         return true;
      } else {
         return false;
      }
   }

   // false while the given rectangle lies inside the image area
   public boolean isOutsideView(int left, int top, int right, int bottom) {
      return right - this.getPosX() < 172 && left - this.getPosX() > 4 && bottom - this.getPosY() < this.image.getBottom() - 4 && top - this.getPosY() > this.image.top + 4 ? false : true;
   }

   /**
    * Modes 0 and 2 set dy, and modes 1 and 3 set dx, from the preset limits. Any other mode
    * changes nothing.
    */
   public final void setMode(byte mode) {
      switch(mode) {
      case 0:
         this.dy = this.xMin;
         break;
      case 1:
         this.dx = this.xLimit;
         break;
      case 2:
         this.dy = this.xMax;
         break;
      case 3:
         this.dx = this.yLimit;
      }

   }

   /**
    * Calling this while already in state 1 keeps the running timer. A timer of 0 makes the next
    * tick2 pick offsets at once.
    */
   public final void startWander() {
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
   public final void tick2(int elapsed) {
      switch(this.state) {
      case 1:
         this.timer -= elapsed;
         if (this.timer <= 0) {
            this.offsetX = MathUtil.randomShort((short)-8, (short)8);
            this.yOffset = MathUtil.randomShort((short)-8, (short)8);
            this.timer = 50;
         }
         break;
      default:
         return;
      }

   }
}
