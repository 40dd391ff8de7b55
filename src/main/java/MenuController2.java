public final class MenuController2 extends TimedAction {
   public boolean canContinue;
   public byte mode;
   public byte subState = 0;

   public MenuController2(final GameScreen2 scene, final boolean b) {
      super(scene);
      byte mode;
      // b true selects mode 0, the only mode that reads canContinue; in mode 1 it stays false.
      if (b) {
         mode = 0;
      }
      else {
         mode = 1;
      }
      this.mode = mode;
      final GameSession session = GameApp.getInstance().world;
      final Cursor2 stateOf = session.cursor();
      new CountdownTask(new Notifier());
      if (this.mode == 0) {
         this.canContinue = session.queue.hasFlag(((StatusEffect) stateOf.target).index);
      }
   }

   private boolean handleModeOne(final int n) {
      final boolean b = true;
      byte b2 = 8;
      // Keys 3, 4 and 1 lead to actions 1, 2 and 0; other keys return false and fall through to
      // the shared keys.
      switch (n) {
         case 3: {
            b2 = 1;
            break;
         }
         case 4: {
            b2 = 2;
            break;
         }
         case 1: {
            b2 = 0;
            break;
         }
         default: {
            return false;
         }
      }
      if (b2 != 8) {
         this.navigate(b2);
      }
      return b;
   }

   @Override
   public final void createView() {
      boolean b = false;
      if (this.mode == 0) {
         b = true;
      }
      this.view = new ButtonMenu(b, this.canContinue);
   }

   private boolean handleModeTwo(final int n) {
      final boolean b = true;
      byte b2 = 8;
      switch (n) {
         case 3: {
            b2 = 4;
            break;
         }
         case 4: {
            // Without canContinue, key 4 does nothing but is still reported as handled.
            if (!this.canContinue) {
               b2 = 8;
               break;
            }
            b2 = 6;
            break;
         }
         case 1: {
            b2 = 5;
            break;
         }
         default: {
            return false;
         }
      }
      if (b2 != 8) {
         this.navigate(b2);
      }
      return b;
   }

   @Override
   public final boolean isReadyFor(final int n) {
      // Always returns true, so every key counts as handled here, unknown ones included.
      if (!this.isActive()) {
         return true;
      }
      if (!this.hasView() || this.subState != 0) {
         return true;
      }
      if (this.mode == 1 && this.handleModeOne(n)) {
         return true;
      }
      if (this.mode != 1 && this.handleModeTwo(n)) {
         return true;
      }
      byte b = 8;
      switch (n) {
         case 2: {
            b = 3;
            break;
         }
         // Key 6 hides the menu and resumes the game without going through navigate.
         case 6: {
            this.enterActive(false);
            this.owner.onEvent((byte) 0);
            GameApp.getInstance().resume();
            return true;
         }
         default: {
            break;
         }
      }
      if (b != 8) {
         this.navigate(b);
      }
      return true;
   }

   private void dispatchAction(final int n) {
      final TileMap map = GameApp.getInstance().world.stage;
      // Actions 0 to 2 send a command, then switchTo(2); actions 3 to 6 end placement before
      // switching.
      switch (n) {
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

   private void navigate(final int n) {
      // Hidden before the action runs, so the action's switchTo comes afterward.
      this.enterActive(false);
      this.dispatchAction(n);
   }

   // Selects the first building type of category b, so the catalog opens on that category.
   private void sendCommand(final byte b) {
      final Owner types = GameApp.getInstance().world.queue;
      short type = 0;
      while (types.getKind(type) != b) {
         type++;
      }
      CityManager.current().zones.setSelectedType((byte) type);
      this.owner.onEvent((byte) 2);
   }
}
