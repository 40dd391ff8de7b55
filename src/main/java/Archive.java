/*
 * Runs ObjectReader jobs from a Vector strictly in insertion order. enqueue marks a reader pending
 * and appends it. Each loadQueued call resumes the front reader and removes it only once it
 * reports done.
 */
import java.util.Vector;

public final class Archive {
    public static Vector newQueue() {
        return VectorUtil2.newVector();
    }

    public static void loadQueued(Vector vector) {
        while (!VectorUtil2.isEmptyVector(vector)) {
            ObjectReader reader = VectorUtil2.elementAt(0, vector);
            reader.resume();
            // An unfinished front reader ends the call, and the readers behind it wait for the
            // next call.
            if (!reader.isDone()) {
                return;
            }
            VectorUtil2.removeFrom(reader, vector);
        }
    }

    public static void enqueue(ObjectReader reader, Vector vector) {
        reader.markPending();
        VectorUtil2.addTo(reader, vector);
    }

    public static void dequeue(ObjectReader reader, Vector vector) {
        VectorUtil2.removeFrom(reader, vector);
    }
}
