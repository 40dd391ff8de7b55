public final class Slot {

    public int id;

    public ObjectReader data;

    public byte kind;

    public Slot(int id, ObjectReader data, byte kind) {
        this.data = data;
        this.id = id;
        this.kind = kind;
    }

    /**
     * Ready exactly when its data reports done, so data must be non-null.
     */
    public final boolean isReady() {
        return data.isDone();
    }
}
