/**
 * Shows one frame of a Drawable frame source and keeps the current frame index. setFrames,
 * readState and writes to property 7 all go through setFrame, which wraps the index by the frame
 * count and moves the actor to that frame's column and row. paint then hands the index, bounds and
 * flip flags to the Drawable.
 */
public final class AnimatedSprite2 extends ImageActor
{
    public int index;
    public int[] selection = new int[1];
    public Drawable frames;

    public static AnimatedSprite2 cast(Object value)
    {
        return (AnimatedSprite2) value;
    }

    public final void setFrames(Drawable frames)
    {
        this.frames = frames;
        setFrame(this.index);
    }

    public final void setFrame(int frame)
    {
        Drawable drawable = this.frames;
        if (drawable != null)
        {
            // Wraps the index into range; for example, frame 10 with 4 frames becomes 2 and is
            // stored as the new index.
            frame %= drawable.getCount();
            this.index = frame;
            short column = drawable.getColumn(frame);
            short row = drawable.getRow(frame);
            // A horizontal flip positions the actor at its own width instead of the frame's
            // column, and a vertical flip does the same with the height in place of the row.
            if (this.flipX)
            {
                column = this.width;
            }
            if (this.flipY)
            {
                row = this.height;
            }
            setPosition(column, row);
        }
    }

    public final void paint(Sprite sprite)
    {
        // Nothing is drawn until a frame source has been set.
        if (this.frames == null)
        {
            return;
        }

        this.frames.drawRegion(this.index, sprite, this.left, this.top, this.width, this.height, this.flipX, this.flipY);
    }

    public final void readState(ObjectReader reader)
    {
        this.sprite = null;

        super.readState(reader);

        // The frames are read before the index, so setFrame wraps the stored index against the
        // newly read frame count.
        this.frames = Drawable.cast(reader.readObject((byte) -59, true, false));

        this.index = reader.readIntValue();
        setFrame(this.index);
    }

    public final void handleProperty(int command, boolean write, SpatialObject buffer)
    {
        if (command == 7)
        {
            if (write)
            {
                int[] values = this.selection;
                // The one-element selection array is reused as the copy target, so a write takes
                // one int and applies it through setFrame, which wraps it.
                buffer.copyTo(values, 1);
                setFrame(values[0]);
            }
            else
            {
                // A read copies the current index out through a fresh one-element array.
                buffer.copyFrom(new int[]{this.index}, 1);
            }
            return;
        }
        super.handleProperty(command, write, buffer);
    }
}
