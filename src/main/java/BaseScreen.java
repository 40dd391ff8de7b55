public class BaseScreen extends MenuListScreen {
   public ListLayout sprite = new ListLayout();

   /**
    * The timer is scheduled on the input state before the superclass exit runs.
    */
   public void exitChildren() {
      this.sprite.layout(this.list, 7, 7);
      super.exitChildren();
   }
}
