/**
 * Scene that passes 3000 to its HitPoints superclass. On entering its children, it gives the
 * sprite from context value 1 its frames from value 2, or from value 3 for language 5. Activation
 * acquires the tertiary sound resource, and isReady also waits until that resource is ready.
 */
public final class TimedScene extends HitPoints {

   public TimedScene() {
      super(3000);
   }

   @Override
   public final void exitChildren() {
      super.exitChildren();
      // Sound 0 is played only after the children have exited.
      GameApp.getInstance().soundController.playSound((byte)0);
   }

   @Override
   public final void activate() {
      super.activate();
      GameApp.getInstance().soundController.sounds.acquireTertiary();
   }

   @Override
   public final void enterChildren() {
      super.enterChildren();
      final AnimatedSprite2 sprite = AnimatedSprite2.cast(context.getValue(1));
      Drawable drawable;
      // Language 5 uses a different frame set.
      if (Settings.getLanguage() == 5) {
         drawable = Drawable.cast(context.getValue(3));
      }
      else {
         drawable = Drawable.cast(context.getValue(2));
      }
      sprite.setFrames(drawable);
   }

   public final boolean isReady() {
      return super.isReady() && GameApp.getInstance().soundController.sounds.isTertiaryReady();
   }
}
