import javax.microedition.lcdui.Image;

public final class ImageAsset extends Asset {
    public Image image;

    private static int readInto(ObjectReader reader, int length, byte[] buffer, int offset) {
        reader.readBytes(buffer, offset, length);
        return offset + length;
    }

    private void createImageFrom(byte[] buffer, byte[] data) {
        int dataLength = data.length - 4;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = (byte)(dataLength >>> 8);
        buffer[36] = (byte)(dataLength & 0xff);
        ByteUtil.writeChars("", buffer, 37);
        System.arraycopy(data, 0, buffer, 41, data.length);
        Image created = Image.createImage(buffer, 0, buffer.length);
        width = (short) created.getWidth();
        height = (short) created.getHeight();
        image = created;
    }

    public final Image getImage() {
        return image;
    }
    
    public final void readFrom(ObjectReader reader) {
        int dataLength = reader.readIntValue();
        short paletteSize = reader.readShortValue();
        short extraLength = reader.readShortValue();
        reader.isFlagSet();
        int headerSize = 33;
        int paletteBytes = paletteSize * 3;
        if (paletteSize > 0) {
            paletteBytes += 12;
            headerSize = 33 + paletteBytes;
        }

        if (extraLength > 0) {
            headerSize += extraLength + 12;
            dataLength -= extraLength + 4;
        }

        byte[] buffer = new byte[headerSize + (4 + dataLength - 21 + 10 + 4)];
        int offset = readInto(reader, 17, buffer, ByteUtil.writeChars("", buffer, 0)) + paletteBytes;
        if (extraLength > 0) {
            buffer[offset++] = 0;
            buffer[offset++] = 0;
            buffer[offset++] = (byte)(extraLength >>> 8);
            buffer[offset++] = (byte)(extraLength & 0xff);
            offset = readInto(reader, extraLength + 4, buffer, ByteUtil.writeChars("", buffer, offset));
        }

        ByteUtil.writeChars("", buffer, readInto(reader, dataLength - 21, buffer,
                ByteUtil.writeChars("", buffer, readInto(reader, 4, buffer, offset))));
        createImageFrom(buffer, BlockIo.same(BlockIo.cast(reader.readObject((byte)3, false, false))));
    }
}
