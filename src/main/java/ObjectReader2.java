/**
 * Decodes one value from an ObjectReader by a type byte. Types -6, -4, -3 and -2 box an int,
 * short, byte and boolean; 21, 17, 3 and 5 read arrays or blocks through helper classes; the rest
 * construct a widget or asset and let it read its own state from the same reader. A type without a
 * case reads nothing and returns null. Each construct-then-read pair must keep that order, because
 * the object is returned only after it has consumed its data.
 */
public final class ObjectReader2
{
    public static Object readObject(ObjectReader reader, byte type)
    {
        Object value = null;
        switch (type)
        {
            case -6:
                value = new Integer(reader.readIntValue());
                break;
            case -4:
                value = new Short(reader.readShortValue());
                break;
            case -3:
                value = new Byte(reader.readByteValue());
                break;
            case -2:
                value = new Boolean(reader.readBooleanValue());
                break;
            case 21:
                value = ByteArrays.readBytes(reader);
                break;
            case 17:
                value = CurveCodec.readShortArray(reader);
                break;
            case 3:
                value = BlockIo.readBlock(reader, ByteArrays.emptyBytes());
                break;
            case 5:
                value = ShortArrays.read(reader);
                break;
            case 19:
                value = new TextBuffer();
                ((TextBuffer) value).readFrom(reader);
                break;
            case 2:
                value = new ImageAsset();
                ((ImageAsset) value).readFrom(reader);
                break;
            case 4:
                // Type 4 returns the result of readFrom rather than the helper object itself.
                value = new TextLayoutHelper().readFrom(reader);
                break;
            case 1:
                value = new ImageActor();
                ((ImageActor) value).readState(reader);
                break;
            case 9:
                value = new Actor();
                ((Actor) value).readState(reader);
                break;
            case 8:
                value = new ItemListView();
                ((ItemListView) value).readState(reader);
                break;
            case 14:
                value = new MenuList();
                ((MenuList) value).readState(reader);
                break;
            case 18:
                value = new ItemList();
                ((ItemList) value).load(reader);
                break;
            case 6:
                value = new WidgetGroup();
                ((WidgetGroup) value).readState(reader);
                break;
            case 15:
                value = new Notifier();
                ((Notifier) value).load(reader);
                break;
            case 16:
                value = new TileGridLayer();
                ((TileGridLayer) value).load(reader);
                break;
            case 13:
                value = new TreeDrawer();
                ((TreeDrawer) value).load(reader);
                break;
            case 7:
                value = new AnimatedSprite2();
                ((AnimatedSprite2) value).readState(reader);
                break;
            case 12:
                value = new FrameSet();
                ((FrameSet) value).load(reader);
                break;
            case 20:
                value = new MediaTypeReader();
                ((MediaTypeReader) value).readFromStream(reader);
                break;
            case 10:
                value = new TextLayout();
                ((TextLayout) value).readState(reader);
                break;
            case 11:
                value = new PaletteWidget();
                ((PaletteWidget) value).readState(reader);
        }

        return value;
    }
}
