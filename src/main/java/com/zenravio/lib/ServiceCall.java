package com.zenravio.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.Util;

/**
 * One request to the game service, sent by HttpSender, and the app-property and record helpers
 * that NETLib and SmsBilling share.
 *
 * Byte layout (big-endian, as DataOutputStream writes it):
 * request:  int command, int count, then count values;
 * response: int status (0 = accepted), UTF message, int count, then count values;
 * value:    byte 'I' then an int, or byte 'S' then a UTF string (null is sent as "").
 * Commands: 21 check verify (game, uuid, text; answers text, new uuid or ""),
 * 30 set score (game, uuid, score, three texts; answers an int),
 * 31 ranking list (game, uuid; answers a text).
 */
public final class ServiceCall {
    /** 0 when the request went and the response came back; else the transport error. */
    public int errorCode;
    /** The server's answer: 0 accepted, anything else refused with message. */
    public int status;
    /**
     * Set from the response, or by onError to the transport error's text, so check errorCode first
     * to tell which.
     */
    public String message;

    private int command;
    private Object[] params;
    /**
     * Starts empty so getResults never returns null, even before a response or after an error.
     */
    private Object[] results = new Object[0];

    public ServiceCall(int command, Object[] params) {
        this.command = command;
        this.params = params;
    }

    public void writeRequest(DataOutputStream out) throws IOException {
        out.writeInt(command);
        writeValues(params, out);
        // Flushed here so the whole request has left the buffer before the response is read.
        out.flush();
    }

    public void readResponse(DataInputStream in) throws IOException {
        // Read in the order the server writes them: status, message, then the values.
        status = in.readInt();
        message = in.readUTF();
        results = readValues(in);
    }

    public void onError(int code, String text) {
        errorCode = code;
        message = text;
    }

    public Object[] getResults() {
        return results;
    }

    private static void writeValues(Object[] values, DataOutputStream out) throws IOException {
        // The count goes first so readValues can size its array before reading any value.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                out.writeByte('I');
                out.writeInt(((Integer) values[i]).intValue());
            } else {
                out.writeByte('S');
                // Every value that is not an Integer goes as text, so null arrives as "" and a
                // Long as its digits.
                out.writeUTF(values[i] == null ? "" : values[i].toString());
            }
        }
    }

    private static Object[] readValues(DataInputStream in) throws IOException {
        Object[] values = new Object[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            // Any tag other than 'I' is read as a UTF string.
            if (in.readByte() == 'I') {
                values[i] = new Integer(in.readInt());
            } else {
                values[i] = in.readUTF();
            }
        }
        return values;
    }

    /** The app property (JAD or manifest), or null when it is missing or empty. */
    public static String getProperty(MIDlet midlet, String key) {
        String value = midlet.getAppProperty(key);
        // An empty property is treated the same as a missing one.
        return value == null || value.length() == 0 ? null : value;
    }

    public static String[] split(String s, String delim) {
        return Util.split(s, delim);
    }

    /** The ints saved by saveInts in the store's one record, or null when there are none. */
    public static int[] loadInts(String store) {
        ResponseStream response = new ResponseStream();
        try {
            // false means a missing store is not created; opening it throws and loadInts returns
            // null.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            response.stream = new ByteArrayInputStream(rs.getRecord(1));
            response.reader = new DataInputStream(response.stream);
            // The reader works on the byte array, so the store can close before the ints are
            // parsed.
            rs.closeRecordStore();
            int[] values = new int[response.reader.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = response.reader.readInt();
            }
            // A stored count of 0 gives an empty array, not null.
            return values;
        } catch (Exception e) {
            return null;
        } finally {
            response.close();
        }
    }

    public static void saveInts(int[] values, String store) {
        RecordStoreWriter writer = new RecordStoreWriter();
        try {
            DataOutputStream out = writer.beginWrite(store, false);
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            writer.commit();
        } catch (Exception ignored) {
        } finally {
            // Runs after success and failure alike; a failed save is not reported to the caller.
            writer.reset();
        }
    }
}
