public abstract class BaseSprite extends ImageActor
{
    public BaseSprite(WidgetGroup group)
    {
        // The container is set before refreshAll runs.
        setContainer(group);
        refreshAll();
    }

    public void showSelected()
    {
    }

    public final void onTick(int time, int elapsed)
    {
        refreshView();
    }

    public void showText(TextBuffer text, TreeDrawer drawer)
    {
    }

    public void showItems(TextBuffer[] texts, int count, TreeDrawer drawer, MenuList list, int command)
    {
    }

    public abstract void paint(Sprite sprite);

    public void reset()
    {
        setContainer(null);
    }

    public final void refreshView()
    {
        // Painting happens only while attached, and reset detaches. onTick ignores its arguments,
        // so refreshAll is just a repaint.
        if (container != null)
        {
            setSizeFromArray(container.getSizeArray());
        }
    }

    public final void refreshAll()
    {
        onTick(0, 0);
    }
}
