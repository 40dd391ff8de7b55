public class Hud extends ListScreen {

  public ListLayout tutorial = new ListLayout();

  public void enterChildren() {
    if (Game2.getSoundLevel() == 0) {
      ListUtil.moveToEnd(items, ListUtil.findIndexByKey(items, -18));
    }

    tutorial.attach(items, 7, 14);
    super.enterChildren();
  }
}
