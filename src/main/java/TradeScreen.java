public class TradeScreen extends MenuListScreen {
   public ListLayout listLayout = new ListLayout();

   /**
    * Each page selects item 1 when its Settings check passes and item 0 otherwise. Both arrows are
    * tagged with the page key: -82 for entry 2, -92 for entry 3.
    */
   public void exitChildren() {
      SoundController controller = GameApp.getInstance().soundController;
      MenuList list = MenuList.cast(this.context.getValue(2));
      int selection = 0;
      if (Settings.isSoundOn()) {
         selection = 1;
      }

      setupPage(list, selection, -82, false);
      controller.stopPlaying();
      list = MenuList.cast(this.context.getValue(3));
      selection = 0;
      if (Settings.isVibrationOn()) {
         selection = 1;
      }

      setupPage(list, selection, -92, false);
      SoundController.stopVibration();
      this.listLayout.layout(this.list, 7, 14);
      super.exitChildren();
   }

   /**
    * Leaving the screen stops the playing sound and the vibration again.
    */
   public final void release() {
      GameApp.getInstance().soundController.stopPlaying();
      SoundController.stopVibration();
      super.release();
   }

   /**
    * Keys -82 and -92 are replaced by the selected item's command from page 2 or page 3 before the
    * superclass sees them.
    */
   public final boolean checkInput(int key) {
      int selection = key;
      if (key == -82) {
         selection = this.getPageItem(2);
      }

      if (key == -92) {
         selection = this.getPageItem(3);
      }

      boolean handled = super.checkInput(selection);
      SoundController controller = GameApp.getInstance().soundController;
      // For page 2, a result of -83 plays sound 1, and any other result stops the sound. For
      // page 3, only -93 vibrates for 700 ms.
      if (key == -82) {
         if (selection == -83) {
            controller.playSound((byte)1);
         } else {
            controller.stopPlaying();
         }
      }

      if (key == -92 && selection == -93) {
         controller.vibrate(700);
      }

      return handled;
   }

   public final int getPageItem(int entry) {
      MenuList list = MenuList.cast(this.context.getValue(entry));
      return list.getActor(list.selected).command;
   }

   /**
    * visible applies to both arrows.
    */
   public static void setupPage(MenuList list, int selection, int key, boolean visible) {
      (new RowLayout()).layoutButtons(list);
      list.selectItem(selection);
      list.forwardArrow.command = (byte)key;
      list.backArrow.command = (byte)key;
      list.forwardArrow.setVisible(visible);
      list.backArrow.setVisible(visible);
   }
}
