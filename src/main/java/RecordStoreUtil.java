/*
 * Wraps the MIDP RecordStore API for stores named by a TextBuffer, treating each store as holding
 * one record. Reads and sizes use the record whose ID is one below getNextRecordID. Writes delete
 * the whole store first and then add one record. Each method opens and closes its store within the
 * call and swallows any Throwable. Failure shows only in the result: false, size 0, or null from
 * readRecord.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    public static void writeRecord(TextBuffer recordName, byte[] data, int length) {
        accessRecord(recordName, data, length, true);
    }

    public static byte[] readRecord(TextBuffer recordName) {
        return accessRecord(recordName, null, 0, false);
    }

    public static int getRecordSize(TextBuffer recordName) {
        RecordStore recordStore = null;
        int size = 0;

        try {
            String name = ByteUtil.toChars(recordName);
            // Opening with create set to true makes the store if it did not exist, so a size query
            // can leave an empty store behind. In that case getRecordSize throws and size stays 0.
            recordStore = RecordStore.openRecordStore(name, true);
            size = recordStore.getRecordSize(recordStore.getNextRecordID() - 1);
        } catch (Throwable ignored) {}

        try {
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Throwable ignored) {}

        return size;
    }

    public static boolean recordStoreExists(TextBuffer recordName) {
        boolean result = true;
        RecordStore store = null;

        try {
            String name = ByteUtil.toChars(recordName);
            // Without create, a missing store throws here, which yields false.
            store = RecordStore.openRecordStore(name, false);
        } catch (Throwable ignored) {
            result = false;
        }

        try {
            if (store != null)
                store.closeRecordStore();
        } catch (Throwable ignored) {
            // A failure to close also reports the store as absent.
            result = false;
        }

        return result;
    }

    public static boolean deleteRecord(TextBuffer recordName) {
        boolean result = true;

        try {
            RecordStore.deleteRecordStore(ByteUtil.toChars(recordName));
        } catch (Throwable ignored) {
            result = false;
        }

        return result;
    }

    private static byte[] accessRecord(TextBuffer recordName, byte[] data, int length, boolean write) {
        RecordStore recordStore = null;
        byte[] result = data;
        String name = ByteUtil.toChars(recordName);

        if (write)
            try {
                // The old store is removed so the new record is the only one and has the latest ID
                // that readRecord looks up. A failure here, as for a missing store, is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {}

        try {
            // Reads open without create, so a missing store throws, and readRecord returns the
            // null it was given as data.
            recordStore = RecordStore.openRecordStore(name, write);

            if (write) {
                // A length of -1 stands for the whole array.
                if (length == -1)
                    length = data.length;

                recordStore.addRecord(result, 0, length);
            } else
                result = recordStore.getRecord(recordStore.getNextRecordID() - 1);
        } catch (Throwable ignored) {}

        try {
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Throwable ignored) {}

        return result;
    }
}
