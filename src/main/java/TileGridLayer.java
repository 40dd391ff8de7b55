public final class TileGridLayer extends SpatialObject {

    public short[] tiles;

    public final void onTick(int time, int elapsed) {
        // Ticks are ignored while the layer has no parent.
        if (parent == null) {
            return;
        }
        CurveCodec.decode(time, values, tiles);
        refreshAll();
    }
    public final void load(ObjectReader reader) {
        super.load(reader);
        // Read after the base state, matching the stream order.
        tiles = ShortArrays.cast(reader.readObject((byte) 17, false, false));
    }
}
