/**
 * A screen built around a MenuList taken from its context's entry -1 when children enter. release
 * saves the list's selection into selectedIndex and drops the list. exitChildren and
 * setSelectedIndex reapply that index, and pauseState gives focus to the selected actor.
 */
public class ListScreen extends ControlledSprite {

    public MenuList list;

    public int selectedIndex;

    public ListScreen() {
    }
    public void exitChildren() {
        super.exitChildren();
        list.select(selectedIndex, false);
    }
    public final void pauseState() {
        list.getActor(selectedIndex).registerFocus();
    }
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        list.select(selectedIndex, false);
    }
    public void enterChildren() {
        super.enterChildren();
        list = MenuList.cast(this.context.getValue(-1));
    }
    public void release() {
        if (list != null) {
            selectedIndex = list.selected;
            list = null;
        }
        super.release();
    }
}
