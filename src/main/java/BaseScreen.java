public class BaseScreen extends MenuListScreen {
   public ListLayout listLayout = new ListLayout();

   /**
    * The list is laid out before the superclass exit runs.
    */
   public void exitChildren() {
      this.listLayout.layout(this.list, 7, 7);
      super.exitChildren();
   }
}
