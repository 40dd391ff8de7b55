/**
 * The one record of a record store as a buffered big-endian stream. Mode 0 reads the record when
 * opened, and hasData tells whether there was one. Mode 1 collects up to size bytes and close
 * stores them as the store's only record. isOpen is true from opening until close.
 */
public final class DataStream {
    public TextBuffer name;
    public byte mode;
    public byte[] buffer;
    public int position;
    public boolean hasData;
    public boolean open;

    public DataStream(TextBuffer name, byte mode, int size) {
        this.name = name;
        this.mode = mode;
        if (mode == 0) {
            this.buffer = RecordStoreUtil.readRecord(name);
        } else {
            this.buffer = new byte[size];
        }
        this.hasData = this.buffer != null;
        this.open = true;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void close() {
        if (this.open && this.mode == 1) {
            RecordStoreUtil.writeRecord(this.name, this.buffer, this.position);
        }
        this.open = false;
    }

    public final byte readByte() {
        return this.buffer[this.position++];
    }

    public final void writeByte(byte value) {
        this.buffer[this.position++] = value;
    }

    public final int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | this.readByte() & 0xff;
        }
        return value;
    }

    public final void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            this.writeByte((byte) (value >> shift));
        }
    }

    public final void read(byte[] data, int length) {
        System.arraycopy(this.buffer, this.position, data, 0, length);
        this.position += length;
    }

    public final void write(byte[] data, int length) {
        System.arraycopy(data, 0, this.buffer, this.position, length);
        this.position += length;
    }
}
