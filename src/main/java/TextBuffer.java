/**
 * Keeps a zero-terminated byte string: length counts the bytes before the first 0, and capacity is
 * the array length. assign copies len bytes into a new array of len + 1 and sets its last byte to
 * 0. The number constructors format into 16 scratch bytes and keep those from formatInt's returned
 * index to the end. ensureCapacity grows in 16-byte blocks, so needing 20 bytes gives ((21 >> 4) +
 * 1) << 4 = 32. appendData grows this buffer and calls copyString, while concat does the same on a
 * new buffer made from this one's bytes. insertByte shifts the bytes through the terminator up by
 * one and ignores indexes past the length.
 */
public final class TextBuffer {

    public byte[] data;

    public static TextBuffer asBuffer(Object obj) {
        return (TextBuffer) obj;
    }

    public boolean equals(Object obj) {
        if (obj instanceof TextBuffer) {
            return equalsContent((TextBuffer) obj);
        }
        return false;
    }

    public TextBuffer(byte[] bytes) {
        assign(bytes, 0, ByteUtil.cStringLength(bytes));
    }

    public TextBuffer() {
        assign(new byte[]{0}, 0, 0);
    }

    public TextBuffer(byte ch) {
        setFromInt(ch);
    }
    public TextBuffer(short s) {
        setFromInt(s);
    }
    public TextBuffer(TextBuffer other) {
        assign(other.data, 0, other.length());
    }
    public TextBuffer(int n) {
        setFromInt(n);
    }
    public TextBuffer concat(TextBuffer other) {
        return withAppended(other.data);
    }
    private void setFromInt(int n) {
        byte[] tmp = new byte[16];
        int i = ByteUtil.formatInt(tmp, n);
        assign(tmp, i, 16 - i);
    }
    private TextBuffer appendRaw(byte[] bytes) {
        ensureCapacity(length() + ByteUtil.cStringLength(bytes));
        ByteUtil.copyString(data, bytes);
        return this;
    }

    public static TextBuffer fromByte(byte ch) {
        byte[] tmp = new byte[2];
        tmp[0] = ch;
        tmp[1] = 0;
        return ByteUtil.wrapBytes(tmp);
    }
    private TextBuffer withAppended(byte[] bytes) {
        TextBuffer buf = new TextBuffer(data);
        buf.appendRaw(bytes);
        return buf;
    }
    public void insertByte(int index, byte ch) {
        int len = length();
        if (index <= len) {
            ensureCapacity(len + 1);
            for (int i = len + 1; i > index; i--) {
                data[i] = data[i - 1];
            }
            data[index] = ch;
        }
    }

    public void assign(byte[] src, int offset, int len) {
        data = null;
        data = new byte[len + 1];
        ByteUtil.copyBounded(data, src, 0, offset, len);
        data[capacity() - 1] = 0;
    }

    public boolean equalsContent(TextBuffer other) {
        int len = length();
        if (other.length() != len) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }
    public boolean isEmpty() {
        return data[0] == 0;
    }
    public int length() {
        return ByteUtil.cStringLength(data);
    }
    public byte byteAt(int index) {
        return data[index];
    }
    private void ensureCapacity(int required) {
        if (required + 1 > capacity()) {
            byte[] oldData = data;
            int newCap = ((required + 1) >> 4) + 1;
            data = new byte[newCap << 4];
            ByteUtil.copyCString(data, oldData);
        }
    }
    public TextBuffer set(TextBuffer other) {
        assign(other.data, 0, other.length());
        return this;
    }
    public void readFrom(ObjectReader reader) {
        short len = reader.readShortValue();
        data = null;
        data = reader.readByteArrayN(len);
    }
    public TextBuffer appendData(TextBuffer other) {
        return appendRaw(other.data);
    }
    private int capacity() {
        return data.length;
    }
}
