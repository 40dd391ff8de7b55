/**
 * Turns key codes into actions for a two-mode button menu. The constructor picks mode 0 when
 * blocked, and only in that mode fills canContinue from the alignment of the cursor target's
 * building type; createView hands both values to the ButtonMenu. isReadyFor lets keys pass while
 * the controller is inactive, has no view or has a nonzero subState. Otherwise mode 1 maps keys 3,
 * 4 and 1 to actions 1, 2 and 0, and mode 0 maps them to actions 4, 6 (only when canContinue is
 * set) and 5. In both modes key 2 gives action 3 and key 6 closes the menu; navigate leaves the
 * active state and then lets dispatchAction send a command or end placement and notify the owner.
 */
public final class MenuController2 extends TimedAction {
   public boolean canContinue;
   public byte mode;
   public byte subState = 0;

   public MenuController2(final GameScreen2 scene, final boolean blocked) {
      super(scene);
      byte mode;
      // blocked selects mode 0, the only mode that reads canContinue; in mode 1 it stays false.
      if (blocked) {
         mode = 0;
      }
      else {
         mode = 1;
      }
      this.mode = mode;
      final GameSession session = GameApp.getInstance().world;
      final Cursor2 cursor = session.cursor();
      new CountdownTask(new Notifier());
      if (this.mode == 0) {
         this.canContinue = session.buildingTypes.hasPositiveAlignment(((StatusEffect) cursor.target).index);
      }
   }

   private boolean handleModeOne(final int key) {
      // 8 means no action; each handled key here sets another value, so the check before navigate
      // never skips it.
      byte action = 8;
      switch (key) {
         case 3: {
            action = 1;
            break;
         }
         case 4: {
            action = 2;
            break;
         }
         case 1: {
            action = 0;
            break;
         }
         default: {
            return false;
         }
      }
      if (action != 8) {
         this.navigate(action);
      }
      return true;
   }

   @Override
   public final void createView() {
      boolean b = false;
      if (this.mode == 0) {
         b = true;
      }
      this.view = new ButtonMenu(b, this.canContinue);
   }

   private boolean handleModeTwo(final int key) {
      byte action = 8;
      switch (key) {
         case 3: {
            action = 4;
            break;
         }
         case 4: {
            // Without canContinue, key 4 keeps action 8: nothing navigates, but the key still
            // counts as handled.
            if (!this.canContinue) {
               action = 8;
               break;
            }
            action = 6;
            break;
         }
         case 1: {
            action = 5;
            break;
         }
         default: {
            return false;
         }
      }
      if (action != 8) {
         this.navigate(action);
      }
      return true;
   }

   @Override
   public final boolean isReadyFor(final int key) {
      if (!this.isActive()) {
         return true;
      }
      if (!this.hasView() || this.subState != 0) {
         return true;
      }
      if (this.mode == 1 && this.handleModeOne(key)) {
         return true;
      }
      if (this.mode != 1 && this.handleModeTwo(key)) {
         return true;
      }
      byte action = 8;
      switch (key) {
         case 2: {
            action = 3;
            break;
         }
         case 6: {
            // Closes the menu directly instead of through navigate, so no placement is ended and
            // no command is sent.
            this.enterActive(false);
            this.owner.onEvent((byte) 0);
            GameApp.getInstance().resume();
            return true;
         }
         default: {
            break;
         }
      }
      if (action != 8) {
         this.navigate(action);
      }
      // isReadyFor returns true on every path, including keys that no handler matched.
      return true;
   }

   private void dispatchAction(final int action) {
      final TileMap map = GameApp.getInstance().world.stage;
      // Actions 0 to 2 send a command, then switchTo(2); actions 3 to 6 end placement before
      // switching.
      switch (action) {
         case 0: {
            this.sendCommand((byte) 2);
            break;
         }
         case 1: {
            this.sendCommand((byte) 0);
            break;
         }
         case 2: {
            this.sendCommand((byte) 1);
            break;
         }
         case 3: {
            map.endPlacing();
            this.owner.onEvent((byte) 10);
            break;
         }
         case 4: {
            map.endPlacing();
            this.owner.onEvent((byte) 11);
            break;
         }
         case 5: {
            map.endPlacing();
            this.owner.onEvent((byte) 3);
            break;
         }
         case 6: {
            map.endPlacing();
            this.owner.onEvent((byte) 12);
            break;
         }
      }
   }

   private void navigate(final int action) {
      // The active state is left before dispatching, so the owner gets its event only after the
      // menu is inactive.
      this.enterActive(false);
      this.dispatchAction(action);
   }

   // Selects the first building type of the given category, so the catalog opens on that category.
   private void sendCommand(final byte category) {
      final Owner types = GameApp.getInstance().world.buildingTypes;
      short type = 0;
      // Requires that some type has this category, and stops at the first one found; for example,
      // with types 0 to 3 in category 0 and type 4 in category 1, category 1 selects type 4.
      while (types.getCategory(type) != category) {
         type++;
      }
      CityManager.current().zones.setSelectedType((byte) type);
      this.owner.onEvent((byte) 2);
   }
}
