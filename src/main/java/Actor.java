/**
 * Holds an actor's active, enabled and locked flags along with a target widget, a priority that
 * starts at -1 and a command byte. Each setter acts only when the value changes: it stores the
 * flag and dispatches an event to the actor itself, with 1 or 0 for the new value. Key handling
 * turns lock actions into setLocked calls. getSelf lets an active actor stand in for its target.
 */
public final class Actor extends WidgetGroup {
   public byte priority = -1;
   public byte command;
   public Widget target;
   public boolean active;
   public boolean enabled;
   public boolean locked;

   public final void setEnabled(boolean enabled) {
      if (enabled != this.enabled) {
         this.enabled = enabled;
         // Each flag has its own event code: -127 for enabled, -126 for active and -125 for
         // locked.
         this.dispatchEvent(this, -127, enabled ? 1 : 0);
      }
   }

   public final void setActive(boolean active) {
      if (active != this.active) {
         this.active = active;
         this.dispatchEvent(this, -126, this.active ? 1 : 0);
         // Only deactivation of an actor that still has focus calls registerFocus. Activation
         // never does.
         if (!this.active && this.hasFocus()) {
            this.registerFocus();
         }
      }
   }

   public final void setLocked(boolean locked) {
      if (locked != this.locked) {
         this.locked = locked;
         this.dispatchEvent(this, -125, this.locked ? 1 : 0);
      }
   }

   public final Widget getSelf() {
      // Falls back to this actor when it is inactive or has no target.
      return this.active && this.target != null ? this.target : this;
   }

   /**
    * Reads must follow the stored order: superclass state, target, the active, enabled and locked
    * flags, then priority and command.
    */
   public final void readState(ObjectReader reader) {
      super.readState(reader);
      this.target = Widget.cast(reader.readObject((byte)-60, true, false));
      this.active = reader.readBooleanValue();
      this.enabled = reader.readBooleanValue();
      this.locked = reader.readBooleanValue();
      this.priority = reader.readByteValue();
      this.command = reader.readByteValue();
   }

   public final boolean handleKey(Widget source, int key, int action) {
      // keys -121 and -120 lock the actor, -122 unlocks it
      if (key >= -122 && key <= -120 && action == 5) {
         this.setLocked(key != -122);
         return true;
      } else {
         return super.handleKey(source, key, action);
      }
   }

   public static Actor from(Object value) {
      return (Actor)value;
   }
}
