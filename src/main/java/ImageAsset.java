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
        ByteUtil.writeChars("\u504c\u5445", buffer, 37);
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
        reader.readBooleanValue();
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

        // Each char of the literals below is two bytes of the PNG: the signature with the IHDR length
        // and name, the PLTE, tRNS and IDAT names, and the whole 12-byte IEND chunk.
        byte[] buffer = new byte[headerSize + (4 + dataLength - 21 + 12 + 4)];
        int offset = readInto(reader, 17, buffer, ByteUtil.writeChars("\u8950\u4e47\u0d0a\u1a0a\u0000\r\u4948\u4452", buffer, 0)) + paletteBytes;
        if (extraLength > 0) {
            buffer[offset++] = 0;
            buffer[offset++] = 0;
            buffer[offset++] = (byte)(extraLength >>> 8);
            buffer[offset++] = (byte)(extraLength & 0xff);
            offset = readInto(reader, extraLength + 4, buffer, ByteUtil.writeChars("\u7452\u4e53", buffer, offset));
        }

        ByteUtil.writeChars("\u0000\u0000\u4945\u4e44\uae42\u6082", buffer, readInto(reader, dataLength - 21, buffer,
                ByteUtil.writeChars("\u4944\u4154", buffer, readInto(reader, 4, buffer, offset))));
        createImageFrom(buffer, ByteArrays.identity(ByteArrays.asBytes(reader.readObject((byte)3, false, false))));
    }
}
