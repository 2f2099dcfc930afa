/*
 * Keeps an in-memory byte stream and its data reader together so a record can be read and both
 * released with one close call.
 */
package com.zenravio.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResponseStream {
    ByteArrayInputStream stream;
    DataInputStream reader;

    public final void close() {
        try {

            if (reader != null) {
                reader.close();
                reader = null;
            }
            stream = null;
        } catch (Exception ignored) {
        }

        System.gc();
    }
}
