/** Screen that loads its item list when its children are entered. */
public class GameStateScreen extends ControlledSprite {

   public ItemListView menu;

   public GameStateScreen() {
   }

   @Override
   public void enterChildren() {
      super.enterChildren();
      // Bound from context value -1 on each enter; exitChildren and pauseState both use it, so
      // they rely on enterChildren having run first.
      this.menu = ItemListView.asListView(this.context.getValue(-1));
   }

   @Override
   public void exitChildren() {
      super.exitChildren();
      this.menu.scrollIntoView();
   }

   @Override
   public void release() {
      // Cleared before the superclass release runs, so the screen no longer holds the list.
      this.menu = null;
      super.release();
   }

   @Override
   public final void pauseState() {
      super.pauseState();
      this.menu.registerFocus();
   }
}
