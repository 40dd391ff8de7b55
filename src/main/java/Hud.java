public class Hud extends Overlay {

  public Timer tutorial = new Timer();

  public void enterChildren() {
    if (Game2.getSoundLevel() == 0) {
      ListUtil.moveToEnd(items, ListUtil.findIndexByKey(items, -18));
    }

    tutorial.attach(items, 7, 14);
    super.enterChildren();
  }
}
