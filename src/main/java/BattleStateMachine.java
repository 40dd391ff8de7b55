/**
 * Load/save sequencer driven by onNotify. mode is 4 while running and 3 after success. It ends as
 * 1 when nothing is stored, 2 when stored data is absent or has another magic, and 0 when
 * written data cannot be reopened.
 */
public final class BattleStateMachine extends EventListener {
    @Override
    public final void onNotify(int type, int time) {
        // The checks run in sequence, so one call can pass several states, such as 2→4→7→6.
        // Reordering them changes how far one notify advances.
        if (state == 1)
            beginLoad();

        if (state == 2)
            beginSave();

        if (state == 3)
            waitForRead();

        if (state == 8)
            readStream();

        if (state == 4)
            waitForWrite();

        if (state == 7)
            execute();

        if (state == 6)
            checkExecutionComplete();
    }

    private void openStream(byte type) {
        stream = new DataStream(storeName, type, streamSize());
    }

    private int streamSize() {
        // Room for the two leading ints plus each slot's serialized size; sizes of 10, 20 and 0
        // give 38.
        int size = HEADER_SIZE;
        for (int i = 0; i < slotCount; i++) {
            ByteStream slot = slots[i];
            size += slot.serializedSize();
        }
        return size;
    }

    public final void init(TextBuffer storeName, int[] slotIds, int slotCount, int magic) {
        this.storeName = new TextBuffer(storeName);
        this.slotCount = (byte) slotCount;
        this.magic = magic;
        controller = new ForwardingWidget();
        controller.delegate = this;
        slots = new ByteStream[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new ByteStream();
            // slotIds must hold at least slotCount entries.
            slots[i].allocate(slotIds[i]);
        }
    }

    public final void setStoreName(TextBuffer name) {
        storeName.set(name);
    }

    private void syncSlots() {
        for (int i = 0; i < slotCount; i++) {
            ByteStream slot = slots[i];
            slot.readInto(stream);
        }
    }

    public final void load() {
        // Flags are cleared before the run starts; mode stays 4 until it finishes.
        clearFlags();
        state = 1;
        mode = 4;
        controller.onTick(0, 0);
    }

    public final void save() {
        // The slots' flags are written as they are: clearing them here would store every slot as
        // empty.
        state = 2;
        mode = 4;
        controller.onTick(0, 0);
    }

    private void beginLoad() {
        if (RecordStoreUtil.recordStoreExists(storeName)) {
            state = 3;
            openStream((byte) 0);
            return;
        }

        mode = 1;
        state = 0;
        controller.unregister();
    }

    private void beginSave() {
        state = 4;
        openStream((byte) 1);
    }

    private void readStream() {
        if (stream.hasData) {
            int storedMagic = readStoredMagic();
            // The magic is read before the save count, matching the write order in execute.
            saveCount = readSaveCount();

            // Stored data with another magic is discarded: the slots are cleared and mode
            // becomes 2.
            if (storedMagic == magic) {
                syncSlots();
            } else {
                clearFlags();
                mode = 2;
            }
        } else {
            clearFlags();
            mode = 2;
        }

        stream.close();
        // State 6 waits until the stream has no data remaining.
        state = 6;
    }

    // Writes the data, then reopens it for reading to verify; deletes it if unreadable
    private void execute() {
        // The write order, magic then save count, must match readStream.
        writeMagic();
        writeNextSaveCount();
        syncBackSlots();
        stream.close();

        state = 6;
        stream = null;
        // Reopened in read mode (type 0) to check that the written data can be found.
        openStream((byte) 0);

        boolean written = stream.hasData;
        stream.close();
        if (!written) {
            RecordStoreUtil.deleteRecord(storeName);
            stream = null;
            mode = 0;
            state = 0;
            controller.unregister();
        }
    }

    private void syncBackSlots() {
        for (int i = 0; i < slotCount; i++) {
            ByteStream slot = slots[i];
            slot.writeTo(stream);
        }
    }

    private void clearFlags() {
        for (int i = 0; i < slotCount; i++) {
            ByteStream slot = slots[i];
            slot.setHasData(false);
        }
    }

    private int readSaveCount() {
        return stream.readInt();
    }

    private int readStoredMagic() {
        return stream.readInt();
    }

    private void writeNextSaveCount() {
        // The count is incremented before writing, so the stored value is one past the last loaded
        // count.
        stream.writeInt(++saveCount);
    }

    private void writeMagic() {
        stream.writeInt(magic);
    }

    private boolean anyDirty() {
        for (int i = 0; i < slotCount; i++) {
            ByteStream slot = slots[i];
            if (slot.dirty)
                return true;
        }

        return false;
    }

    public final ByteStream openSlot(int index) {
        slots[index].setMode(0);
        return slots[index];
    }

    public final ByteStream lockSlot(int index) {
        slots[index].setMode(1);
        return slots[index];
    }

    // ---------------------------------------------------------------------------
    // State phases
    // ---------------------------------------------------------------------------

    private void waitForRead() {
        if (stream.isOpen())
            state = 8;
    }

    private void waitForWrite() {
        if (stream.isOpen())
            state = 7;
    }

    private void checkExecutionComplete() {
        if (!stream.isOpen()) {
            // Only a run still marked 4 ends as 3; a mode 2 set while reading is kept.
            if (mode == 4)
                mode = 3;

            stream = null;
            state = 0;
            controller.unregister();
        }
    }

    public final void saveIfDirty() {
        // A dirty slot starts a save directly at state 4, skipping beginSave. With no dirty slot,
        // mode becomes 3 and nothing is written.
        if (anyDirty()) {
            mode = 4;
            state = 4;
            openStream((byte) 1);
            controller.onTick(0, 0);
            return;
        }
        mode = 3;
    }

    // ---------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------

    private static final int HEADER_SIZE = 8;

    // ---------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------

    public int saveCount;
    public DataStream stream;
    public TextBuffer storeName;
    public int slotCount;
    public int magic;
    public ByteStream[] slots = null;
    public ForwardingWidget controller;

    // Step of the load/save sequence advanced by onNotify; 0 is idle
    public int state = 0;

    public int mode = 5;
}
