/**
 * Keeps a highlight group (view) placed behind the active item of a MenuList. onAcquire requests
 * asset 21, onLoad takes the group from that asset's stream, and onRelease detaches the group and
 * releases the asset. onToggle reacts only to Actors that are items of list. An active, enabled
 * actor gets the view resized to its width and moved behind it; when an actor turns inactive, the
 * view is detached once no item is active any more.
 */
public final class MenuDrawerController extends Handler
{
   public WidgetGroup view;
   public Slot resource;
   public MenuList list;
   public final void onAcquire() {
      this.resource = GameApp.getInstance().assetLoader.acquire(21);
   }

   public final void onShow() {
   }

   public final void onToggle(Widget w) {
      if (null != this.list && w instanceof Actor) {
         for (int i = 0; i < this.list.getItemCount(); i++) {
            if (this.list.getItem(i) == w) {
               updateSelection(w);
               break;
            }
         }
      }
   }

   private void updateSelection(Widget w) {
      Actor actor = (Actor) w;
      if (actor.active) {
         if (!actor.enabled) {
            return;
         }

         // The view is detached while its children are laid out and then attached to the list's
         // first child. Child 1 stretches to the actor's width minus 72, and child 2 sits after
         // child 1 plus child 0's width. For example, width 200 gives a middle 128 wide, and if
         // child 0 is 36 wide, child 2 sits at x 164.
         this.view.setContainer(null);
         int width = ShortPairs.first(actor.getSizeArray());
         int viewHeight = this.view.getChildAt(0).height;
         int arrowOffset = 72;
         
         int parts = width - arrowOffset;
         int x = 0;
         this.view.getChildAt(1).setSize((short)parts, (short)viewHeight);
         x += parts;
         x += ShortPairs.first(this.view.getChildAt(0).getSizeArray());
         
         this.view.getChildAt(2).setPosition((short)x, (short)0);
         
         this.view.setSize((short) width, (short) viewHeight);
         this.view.setContainer((WidgetGroup)list.getChildAt(0));
         // Centres the view against a height of 17. An actor 25 high gives |17 - 25| / 2 = 4, so
         // the view sits 4 pixels above the actor's top.
         int heightDiff = MathUtil.abs(17 - actor.height) / 2;
         this.view.setPosition(actor.left, (short)(actor.top - heightDiff));
         this.view.moveToBack();
      } else if (this.view.isAttachedToRoot()) {
         boolean noActive = true;
         if (null != this.list) {
            for (int i = 0; i < this.list.getItemCount(); i++) {
               if (this.list.getActor(i).active) {
                  noActive = false;
                  break;
               }
            }
         }

         if (noActive) {
            this.view.setContainer(null);
         }
      }
   }

   public final void onLoad() {
      this.view = WidgetGroup.asGroup(this.resource.data.getValue(0));
   }

   public final void onRelease() {
      if (null != this.view) {
         this.view.setContainer(null);
      }

      this.view = null;
      this.list = null;
      GameApp.getInstance().assetLoader.release(this.resource);
      this.resource = null;
   }

   public final boolean isInteractive() {
      return null != this.resource && this.resource.isReady();
   }

   public MenuDrawerController(Controller owner) {
      super(owner);
   }
}
