/*
 * Buffers bytes in memory and saves them as one record in a MIDP record store. beginWrite must run
 * first, because it creates the buffer and stream that commit reads. commit opens or creates the
 * named store, overwrites record 1 or adds the first record, and closes the store even when a step
 * throws. close then drops the buffer and stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordWriter {

    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private String name;
    private boolean keep;

    public final DataOutputStream beginWrite(String id, boolean append) {
        name = id;
        keep = append;
        bytes = new ByteArrayOutputStream(1024);
        out = new DataOutputStream(bytes);
        return out;
    }

    public final void commit() throws RecordStoreException {
        RecordStore rs = null;
        try {
            // The flag only picks the access mode passed when the store is opened; the data is
            // written the same way either way.
            int writeMode = keep ? RecordStore.AUTHMODE_ANY : RecordStore.AUTHMODE_PRIVATE;
            rs = RecordStore.openRecordStore(name, true, writeMode, false);
            byte[] data = bytes.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
    }

    public final void close() {
        try {
            if (out != null) {
                out.close();
            }
            out = null;
            bytes = null;
        } catch (Exception e) {
        }
        System.gc();
    }
}
