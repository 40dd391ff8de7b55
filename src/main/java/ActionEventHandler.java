/**
 * Sets the frame of an Actor's first child sprite when its priority is -4 to -7: frame 2 when
 * inactive, otherwise 1 when locked and 0 when unlocked.
 */
public final class ActionEventHandler {
   public final void onEvent(Widget widget) {
      Actor actor;
      byte kind;
      if(widget instanceof Actor) {
         actor = (Actor)widget;
         kind = actor.priority;
         if(kind == -5 || kind == -6 || kind == -4 || kind == -7) {
            this.updateFrame(actor);
         }
      }

   }

   private void updateFrame(Actor actor) {
      AnimatedSprite2 sprite = (AnimatedSprite2)actor.getChildAt(0);
      if(actor.active) {
         if(actor.locked) {
            sprite.setFrame(1);
         } else {
            sprite.setFrame(0);
         }
      } else {
         sprite.setFrame(2);
      }

   }
}
