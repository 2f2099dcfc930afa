package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads record 1 of a named record store into memory and exposes it as a data stream.
 */
public final class RecordReader {

  private DataInputStream recordInput;

  private ByteArrayInputStream recordBytes;

  public final DataInputStream openRecord(String name) throws RecordStoreException {
    // Passing false means the store is not created; a missing store throws RecordStoreException.
    RecordStore store = RecordStore.openRecordStore(name, false);
    byte[] record;
    try {
      record = store.getRecord(1);
    } finally {
      // The whole record has been copied into a byte array, so the store can be closed before
      // reading; it is closed too when there is no record to read.
      store.closeRecordStore();
    }
    recordBytes = new ByteArrayInputStream(record);
    recordInput = new DataInputStream(recordBytes);
    System.gc();
    return recordInput;
  }

  public final void closeRecord() {
    try {
      if (recordInput != null) {
        recordInput.close();
      }
      recordInput = null;
      recordBytes = null;
    } catch (Exception ex) { }
    System.gc();
  }

}
