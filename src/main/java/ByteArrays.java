/**
 * Static byte-array helpers: readBytes reads an int count from an ObjectReader and then that many
 * bytes, and asBytes casts an Object to byte[].
 */
public final class ByteArrays {

    public ByteArrays() {
    }

    public static byte[] identity(byte[] obj) {
        return obj;
    }
    public static byte[] readBytes(ObjectReader reader) {
        int count = reader.readIntValue();
        return reader.readByteArrayN(count);
    }

    public static byte[] emptyBytes() {
        return null;
    }

    public static byte[] asBytes(Object obj) {
        return (byte[]) obj;
    }
}
