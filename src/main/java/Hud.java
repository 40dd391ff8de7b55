/**
 * Before the base exit, moves the entry keyed -18 to the end of the list when more-games mode is
 * 0, then lays the list out with 7 and 14.
 */
public class Hud extends MenuListScreen {

  public ListLayout listLayout = new ListLayout();

  public void exitChildren() {
    if (Game2.getMoreGamesMode() == 0) {
      ListUtil.moveToEnd(list, ListUtil.findIndexByKey(list, -18));
    }

    listLayout.layout(list, 7, 14);
    super.exitChildren();
  }
}
