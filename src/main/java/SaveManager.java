/*
 * Keeps per-level unlock flags and star counts for 63 entries (three blocks of 21 levels), plus a
 * three-int header, in static arrays. It persists them as one record in the record store named
 * "arca2". open must run first: it allocates the arrays, then either stores defaults with entry 0
 * unlocked when the store is empty or loads the saved record. The record is a pipe-separated list
 * of ints, count first, written with writeUTF. save overwrites record 1, and load falls back to
 * reset when parsing fails.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {
    private RecordStore store;
    /**
     * Indexed as world * 21 + level; a value above zero marks the level unlocked.
     */
    public static int[] unlocked;
    public static int[] stars;
    public static int[] header;

    public final void open() {
        unlocked = new int[63];
        stars = new int[63];
        header = new int[3];

        try {
            store = RecordStore.openRecordStore("arca2", true);
            // An empty store counts as a first run: the defaults become the store's first record,
            // which later writes overwrite as record 1.
            if (store.getNumRecords() == 0) {
                header[1] = 0;
                header[2] = 0;
                header[0] = 1;
                for (int i = 0; i < 63; i++) {
                    stars[i] = 0;
                    unlocked[i] = 0;
                }
                unlocked[0] = 1;
                try {
                    int totalLength = unlocked.length + stars.length + header.length;
                    // The extra leading slot holds the count of values that follow, 129 here
                    // (63+63+3).
                    int[] data = new int[totalLength + 1];
                    int pos = 0;
                    data[pos++] = totalLength;
                    for (int i = 0; i < unlocked.length; i++) data[pos++] = unlocked[i];
                    for (int i = 0; i < stars.length; i++) data[pos++] = stars[i];
                    for (int i = 0; i < header.length; i++) data[pos++] = header[i];

                    String serialized = serialize(data);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeUTF(serialized);
                    byte[] bytes = baos.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);
                    store.closeRecordStore();
                    return;
                } catch (Exception e) {
                    store.closeRecordStore();
                    return;
                }
            }
            // Existing record: load replaces the arrays' contents from it.
            load();
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            ((Throwable)e).printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            ((Throwable)e).printStackTrace();
        } catch (RecordStoreException e) {
            ((Throwable)e).printStackTrace();
        }
    }

    public final void save() {
        // Same layout as on first run: count, unlock flags, stars, header.
        int totalLength = unlocked.length + stars.length + header.length;
        int[] data = new int[totalLength + 1];
        int pos = 0;
        data[pos++] = totalLength;
        for (int i = 0; i < unlocked.length; i++) data[pos++] = unlocked[i];
        for (int i = 0; i < stars.length; i++) data[pos++] = stars[i];
        for (int i = 0; i < header.length; i++) data[pos++] = header[i];
        writeString("arca2", serialize(data));
    }

    public final void reset() {
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = 0;
        }
        for (int i = 0; i < stars.length; i++) {
            stars[i] = 0;
        }
        // Restores the first-run defaults in memory, then deletes the store so that open allocates
        // fresh arrays and writes the defaults as a new record.
        unlocked[0] = 1;
        header[1] = 0;
        header[2] = 0;
        header[0] = 1;
        try {
            RecordStore.deleteRecordStore("arca2");
        } catch (Exception e) {}
        open();
    }

    private void load() {
        try {
            String saveData = readString("arca2");
            String sub = new String(saveData);
            // The text before the first pipe is the count, and each later value ends with a pipe,
            // so the loop reads until no pipe remains. Example: "3|1|0|2|" gives count 3 and data
            // {3,1,0,2}.
            String lenStr = sub.substring(0, saveData.indexOf("|"));
            int length = Integer.parseInt(lenStr);
            // An empty or null read, a bad number or more values than the count all throw, and the
            // catch then resets to defaults.
            int[] data = new int[length + 1];
            data[0] = length;
            String remaining = sub.substring(saveData.indexOf("|") + 1, sub.length());
            int idx = 1;
            while (remaining.indexOf("|") != -1) {
                int numEnd = remaining.indexOf("|");
                data[idx++] = Integer.parseInt(remaining.substring(0, numEnd));
                remaining = remaining.substring(remaining.indexOf("|") + 1, remaining.length());
            }
            int[] saveList = data;
            int pos = 0;
            // Values are taken by position after the count: 63 unlock flags, 63 stars, 3 header
            // ints.
            for (int i = 0; i < unlocked.length; i++) unlocked[i] = saveList[1 + i];
            pos = 1 + unlocked.length;
            for (int i = 0; i < stars.length; i++) stars[i] = saveList[pos + i];
            pos += stars.length;
            for (int i = 0; i < header.length; i++) header[i] = saveList[pos + i];
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception notOpen) {}
            reset();
        }
    }

    private String readString(String storeName) {
        String result = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // An empty store returns the empty string, which load cannot parse. A failure while
            // opening or reading returns null.
            if (store.getNumRecords() == 0) return "";
            byte[] rec = store.getRecord(1);
            if (rec != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                    DataInputStream dis = new DataInputStream(bais);
                    result = dis.readUTF();
                    dis.close();
                } catch (IOException e) {}
            }
            store.closeRecordStore();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean writeString(String storeName, String text) {
        boolean success = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(text);
            byte[] out = baos.toByteArray();
            store = RecordStore.openRecordStore(storeName, true);
            // Overwrites record 1, which must already exist; open creates it on the first run.
            store.setRecord(1, out, 0, out.length);
            store.closeRecordStore();
            success = true;
        } catch (RecordStoreNotOpenException e) {
            ((Throwable)e).printStackTrace();
        } catch (InvalidRecordIDException e) {
            ((Throwable)e).printStackTrace();
        } catch (RecordStoreFullException e) {
            ((Throwable)e).printStackTrace();
        } catch (RecordStoreException e) {
            ((Throwable)e).printStackTrace();
        } catch (Exception e) {}
        return success;
    }

    private String serialize(int[] data) {
        String result = "";
        // Every value, the last included, is followed by a pipe, which load relies on to find the
        // end of each number.
        for (int i = 0; i < data.length; i++) {
            result = result + data[i] + "|";
        }
        return result;
    }

    public static int getUnlockedWorldCount() {
        if (GameState.unlockAll) return 3;
        // Checks the unlock flag of each world's first level, highest first. At i = 3 the index is
        // 63, past the array, so the bounds test skips it and the result is 1 to 3. Example:
        // unlocked[42] > 0 returns 3.
        for (int i = 3; i > 0; i--) {
            if (i * 21 < unlocked.length && unlocked[i * 21] > 0) {
                return i + 1;
            }
        }
        return 1;
    }

    public static boolean isUnlocked(int world, int level) {
        if (GameState.unlockAll) return true;
        // No range check here: world*21+level must stay within 0 to 62.
        if (unlocked[world * 21 + level] > 0) return true;
        return false;
    }

    public static int getStars(int world, int level) {
        return stars[world * 21 + level];
    }
}
