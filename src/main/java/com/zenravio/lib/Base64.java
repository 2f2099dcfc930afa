package com.zenravio.lib;

/**
 * Maps base64 text back to bytes; the static table marks every character outside A-Z, a-z, 0-9,
 * '+' and '/' with -1, so those characters are skipped.
 */
public final class Base64 {

    private static byte[] decodeTable = new byte[256];

    static {
        // Maps each base64 character to its 6-bit value; -1 marks characters that are skipped
        for (int i = 0; i < 256; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (0 + (i - 'A'));
        }
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (52 + (i - '0'));
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

    }

    public static byte[] decode(char[] data) {
        // Four characters carry three bytes, and a partial last group counts as full. For example,
        // 8 characters give 6 bytes, less one for each trailing '='.
        byte[] out = new byte[((data.length + 3) / 4) * 3];
        if (data.length > 0 && data[data.length - 1] == '=') {
            out = new byte[out.length - 1];
        }

        if (data.length > 1 && data[data.length - 2] == '=') {
            out = new byte[out.length - 1];
        }

        // 6 bit encoding each item.

        int value = 0, offset = 0, mask = 0xff;
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            // Only the low 8 bits of the char index the 256-entry table.
            int c = decodeTable[data[i] & mask];
            if (c < 0)
                continue; // skip non-valid input: data[i]
            value = (value << 6);
            offset += 6;
            value |= c;

            // Once 8 or more bits are held, the 8 just above offset form the next byte. After two
            // characters, 12 bits are held: one byte is written and 4 bits remain. The byte cast
            // drops older bits still left in value.
            if (offset >= 8) {
                offset -= 8;
                out[index++] = (byte) (value >> offset);
            }
        }

        // Skipped characters, such as line breaks, make the length counted above too long.
        if (index != out.length) {
            byte[] decoded = new byte[index];
            System.arraycopy(out, 0, decoded, 0, index);
            out = decoded;
        }

        return out;
    }

}
