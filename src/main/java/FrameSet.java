/**
 * Within a frame's shorts, 0 to 3 are the source region (x, y, width, height), 4 and 5 offset
 * the draw position, and 6 and 7 are the column and row.
 */
public final class FrameSet extends Drawable
{
    // Frame data holds eight shorts per frame
    public short[] frameData;
    /**
     * The image that every frame's source region is cut from.
     */
    public ImageAsset frameImage;

    public static FrameSet cast(Object value)
    {
        return (FrameSet) value;
    }

    /**
     * A frame's shorts start at frame times eight, and OR-ing in an offset below 8 picks the
     * field; frame 2's column is at 16 | 6 = 22.
     */
    public final short getColumn(int frame)
    {
        return this.frameData[(frame << 3 | 0x6)];
    }

    public final short getRow(int frame)
    {
        return this.frameData[(frame << 3 | 0x7)];
    }

    public final short getDrawX(int frame)
    {
        return this.frameData[(frame << 3 | 0x4)];
    }

    public final short getDrawY(int frame)
    {
        return this.frameData[(frame << 3 | 0x5)];
    }

    public final short getFrameWidth(int frame)
    {
        return this.frameData[(frame << 3 | 0x2)];
    }

    public final short getFrameHeight(int frame)
    {
        return this.frameData[(frame << 3 | 0x3)];
    }

    public final int getCount()
    {
        // The count comes from ShortArrays.count on the frame data.
        return ShortArrays.count(this.frameData);
    }

    public final void drawRegion(int frame, Sprite sprite, short x, short y, short width, short height, boolean flipX, boolean flipY)
    {
        int base = frame << 3;

        short[] data = this.frameData;
        short drawX = (short) (x + data[(base | 0x4)]);
        short drawY = (short) (y + data[(base | 0x5)]);

        // With either flip set, paintTiled gets the column and row, the stored offset (drawX - x),
        // the source region and the whole target area; otherwise paintClipped draws the source
        // region at the offset position.
        if ((flipX) || (flipY))
        {
            sprite.paintTiled(this.frameImage, data[(base | 0x6)], data[(base | 0x7)], (short) (drawX - x), (short) (drawY - y),
                    data[(base | 0x0)], data[(base | 0x1)], data[(base | 0x2)], data[(base | 0x3)], x, y, width, height);
            return;
        }

        sprite.paintClipped(this.frameImage, drawX, drawY, data[(base | 0x0)], data[(base | 0x1)], data[(base | 0x2)], data[(base | 0x3)]);
    }

    public final void draw(int frame, Sprite sprite, short x, short y)
    {
        // Zero width and height with no flips always take the paintClipped path.
        drawRegion(frame, sprite, x, y, (short) 0, (short) 0, false, false);
    }

    public final void load(ObjectReader reader)
    {
        // Reads the frame shorts (type 5) and then the image (type -22), in stream order.
        this.frameData = ShortArrays.cast(reader.readObject((byte) 5, false, false));
        this.frameImage = (ImageAsset) Asset.cast(reader.readObject((byte) -22, true, false));
    }
}
