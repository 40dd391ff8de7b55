/**
 * Fixed-capacity byte buffer with one read/write cursor that stores booleans as one byte, shorts
 * as two and ints as four, high byte first. allocate must run before any read or write, because
 * the constructor leaves buffer null. writeTo and readInto move the whole buffer through a
 * DataStream behind one hasData flag byte, reset the cursor through setMode and clear dirty.
 * writeByte, or hasData dropping from true to false, sets dirty again.
 */
public final class ByteStream {

    public int mode;

    public int position;

    public byte[] buffer;

    public int capacity;

    public boolean hasData;

    public boolean dirty;

    public ByteStream() {
        buffer = null;
        dirty = true;
        mode = 0;
    }

    private void seek(int offset) {
        // The position is stored through a short cast; setMode, the only caller, passes 0.
        position = (short)offset;
    }

    public final void allocate(int size) {
        capacity = size;
        buffer = new byte[size];
    }

    public final void setHasData(boolean flag) {
        // Once set, dirty stays set and clears only in writeTo or readInto. Turning hasData from
        // true to false marks the stream dirty.
        boolean cleared = hasData && !flag;
        dirty = cleared || dirty;
        hasData = flag;
    }

    public final byte readByte() {
        return buffer[position++];
    }

    public final void writeByte(byte value) {
        buffer[position++] = value;
        dirty = true;
    }

    public final boolean readBoolean() {
        return readByte() == 1;
    }

    public final void writeBoolean(boolean value) {
        if(value) {
            writeByte((byte)1);
        } else {
            writeByte((byte)0);
        }
    }

    public final short readShort() {
        // Example: bytes 0x12 then 0x34 give 0x1234. Masking each byte stops a negative byte from
        // sign-extending over the other half.
        short value = (short)((readByte() << 8) & 0xff00);
        value |= readByte() & 0xff;
        return value;
    }

    public final void writeShort(short value) {
        writeByte((byte)((value & 0xff00) >> 8));
        writeByte((byte)(value & 0xff));
    }

    public final int readInt() {
        // readShort can return a negative value, so both halves are masked; 0x8000 then 0x0001
        // gives 0x80000001.
        int value = (readShort() << 16) & 0xffff0000;
        value |= readShort() & 0xffff;
        return value;
    }

    public final void writeInt(int value) {
        writeShort((short)((value & 0xffff0000) >> 16));
        writeShort((short)(value & 0xffff));
    }

    public final void writeTo(DataStream dataStream) {
        setMode(1);
        dataStream.writeByte((byte)(hasData ? 1 : 0));
        // Exactly capacity bytes follow the flag byte, which is why serializedSize returns
        // capacity plus one.
        dataStream.write(buffer, capacity);
        dirty = false;
    }

    public final void readInto(DataStream dataStream) {
        setMode(0);
        setHasData(dataStream.readByte() == 1);
        dataStream.read(buffer, capacity);
        dirty = false;
    }

    public final void setMode(int value) {
        mode = value;
        seek(0);
    }

    public final int serializedSize() {
        return capacity + 1;
    }
}
