/**
 * Bundles an asset id, its data reader and a language byte, and is ready once the reader reports
 * done.
 */
public final class Slot {

    public int id;

    public ObjectReader data;

    public byte language;

    public Slot(int id, ObjectReader data, byte language) {
        this.data = data;
        this.id = id;
        this.language = language;
    }

    public final boolean isReady() {
        return data.isDone();
    }
}
