/**
 * Static helpers over a MenuList's actors. findIndexByKey returns the first index whose command
 * equals the key, or -1, and countChecked counts the active actors. moveToEnd deactivates and
 * hides one actor and shifts the later ones down, so items A, B, C, D with index 1 become A, C, D,
 * B. toSlotIndex maps keys 7..16 to 0..9 and every other key to -1.
 */
public final class ListUtil {

    public ListUtil() {
    }

    public static int findIndexByKey(MenuList list, int key) {
        int count = list.getItemCount();
        for (int i = 0; i < count; i++) {
            Actor item = list.getActor(i);
            if (item.command == key) {
                return i;
            }
        }
        return -1;
    }
    public static int countChecked(MenuList list) {
        int count = 0;
        for (int i = 0; i < list.getItemCount(); i++) {
            Actor item = list.getActor(i);
            if (item.active) {
                count++;
            }
        }
        return count;
    }
    public static void moveToEnd(MenuList list, int index) {
        int last = list.getItemCount();
        Actor selected = list.getActor(index);
        selected.setActive(false);
        selected.setVisible(false);
        for (int i = index; i < last - 1; i++) {
            Actor shifted = list.getActor(i + 1);
            list.setItem(i, shifted);
        }
        list.setItem(last - 1, selected);
    }
    public static int toSlotIndex(int key) {
        if (key >= 7 && key <= 16) {
            return key - 7;
        }
        return -1;
    }
}
