/*
 * Static wrappers over java.util.Vector holding Subscriber elements. newVector starts at capacity
 * 0 and grows in steps of 32. readInto does nothing when ObjectReader.isSupported is false.
 * Otherwise it reads a count, empties the vector, reserves that capacity and appends that many
 * objects read from the reader.
 */
import java.util.Vector;

public final class VectorUtil {
    public static int indexOf(Subscriber element, Vector vector) {
        return vector.indexOf(element);
    }

    private static void clearVector(Vector vector) {
        vector.removeAllElements();
    }

    public static void add(Subscriber element, Vector vector) {
        vector.addElement(element);
    }

    public static int sizeOf(Vector vector) {
        return vector.size();
    }

    public static Subscriber getAt(int index, Vector vector) {
        // elementAt throws for an index outside 0 to size minus 1. The cast throws if the element
        // is not a Subscriber.
        return (Subscriber) vector.elementAt(index);
    }

    public static void removeAt(int index, Vector vector) {
        vector.removeElementAt(index);
    }

    public static void setAt(Subscriber element, int index, Vector vector) {
        vector.setElementAt(element, index);
    }

    private static void ensureCap(int minCapacity, Vector vector) {
        vector.ensureCapacity(minCapacity);
    }

    private static Vector newVectorWithCapacity(int initialCapacity, int capacityIncrement) {
        return new Vector(initialCapacity, capacityIncrement);
    }

    public static Vector newVector() {
        return newVectorWithCapacity(0, 32);
    }

    public static void readInto(ObjectReader reader, Vector vector) {
        if (!ObjectReader.isSupported())
            return;

        int count = reader.readIntValue();
        clearVector(vector);
        ensureCap(count, vector);
        for (int i = 0; i < count; i++) {
            add(Subscriber.asListener(reader.readObject((byte)-1, true, false)), vector);
        }
    }
}
