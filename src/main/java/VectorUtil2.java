/*
 * Static helpers that wrap java.util.Vector for ObjectReader elements: newVector makes an empty
 * vector that grows by 32 slots at a time, and the other methods add, remove, test for emptiness
 * or read by index.
 */
import java.util.Vector;

public final class VectorUtil2 {
    public static Vector newVector() {
        return newVector(0, 32);
    }

    private static Vector newVector(int initialCapacity, int capacityIncrement) {
        return new Vector(initialCapacity, capacityIncrement);
    }

    /**
     * Vector.removeElement removes only the first element equal to the reader; if no element
     * matches, the vector is left unchanged.
     */
    public static void removeFrom(ObjectReader objectReader, Vector vector) {
        vector.removeElement(objectReader);
    }

    public static boolean isEmptyVector(Vector vector) {
        return vector.isEmpty();
    }

    /**
     * The cast throws ClassCastException if the element is not an ObjectReader; an index outside 0
     * to size-1 throws ArrayIndexOutOfBoundsException.
     */
    public static ObjectReader elementAt(int index, Vector vector) {
        return (ObjectReader) vector.elementAt(index);
    }

    public static void addTo(ObjectReader objectReader, Vector vector) {
        vector.addElement(objectReader);
    }
}
