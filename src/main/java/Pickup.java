public final class Pickup extends BaseScreen2
{
    public WidgetGroup item;
    public Drawable frames;
    public Slot source;

    private void loadFrames(boolean flipped)
    {
        // source must be acquired in onAcquire before frames load. Slot 1 holds the flipped frames
        // and slot 0 the normal ones.
        ObjectReader reader = this.source.data;

        int i = flipped ? 1 : 0;

        this.frames = Drawable.cast(reader.getValue(i));
    }

    public final boolean isInteractive()
    {
        return (this.source != null) && (this.source.isReady());
    }

    /**
     * Detaches the item and releases the slot acquired in onAcquire.
     */
    public final void onRelease()
    {
        if (this.item != null)
        {
            this.item.setContainer((WidgetGroup) null);
            this.item = null;
        }

        GameApp.getInstance().assetLoader.release(this.source);
        this.source = null;
    }

    public final void onShow()
    {
        // item must be set, and its child 1 must be an AnimatedSprite2.
        AnimatedSprite2 sprite = (AnimatedSprite2) this.item.getChildAt(1);
        sprite.setFrames(this.frames);
    }

    public final void onAcquire()
    {
        this.source = GameApp.getInstance().assetLoader.acquire(9);
    }

    public final void onLoad()
    {
        // Language 5 selects the flipped frames.
        boolean flag = Settings.getLanguage() == 5;

        loadFrames(flag);
    }

    public final void setFlipped(boolean flipped)
    {
        loadFrames(flipped);
        onShow();
    }
}
