/**
 * Shows only the group at the selected index and hides the other count - 1; items must hold count
 * entries first, and an out-of-range index hides all.
 */
public abstract class ToggleGroup extends BaseNode
{
    public WidgetGroup[] items = null;
    public int count;
    public int selectedIndex;

    public void onUpdate()
    {
        applySelection();
    }

    public ToggleGroup(int count)
    {
        this.count = count;
    }

    public void select(int index)
    {
        if (index != this.selectedIndex)
        {
            this.selectedIndex = index;
            applySelection();
        }
    }

    public final void applySelection()
    {
        for (int i = 0; i < this.count; i++)
            this.items[i].setVisible(i == this.selectedIndex);
    }
}
