import java.util.Vector;

public final class Archive {
    public static Vector getRecords() {
        return VectorUtil2.newVector();
    }

    public static void readRecords(Vector vector) {
        while (!VectorUtil2.isEmptyVector(vector)) {
            ObjectReader reader = VectorUtil2.elementAt(0, vector);
            reader.resume();
            if (!reader.isDone()) {
                return;
            }
            VectorUtil2.removeFrom(reader, vector);
        }
    }

    public static void writeRecord(ObjectReader record, Vector vector) {
        record.markPending();
        VectorUtil2.addTo(record, vector);
    }

    public static void writeRecords(ObjectReader object, Vector vector) {
        VectorUtil2.removeFrom(object, vector);
    }
}
