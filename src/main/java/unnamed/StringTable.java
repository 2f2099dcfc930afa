/*
 * Loads a resource holding an XOR-masked table of strings, string groups, int groups and short
 * groups into one StringTable. The stream starts with an int payload length followed by that many
 * masked bytes. After unmasking, the sections are read in a fixed order, each with a short count
 * in front. String groups hold short indexes into a second string list that is read just before
 * them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringTable {

    public String[] strings;
    public String[][] stringGroups;
    public int[][] intGroups;
    public short[][] shortGroups;

    public static StringTable load(String path) {
        StringTable lang = new StringTable();
        DataInputStream in;
        try {
            in = Util.openStream(path);

            int length = in.readInt();
            // The XOR key is the decimal text of the payload length.
            byte[] encrypted = String.valueOf(length).getBytes();
            byte[] buf = new byte[length];
            // readFully throws if the stream ends before length bytes, which the catch below turns
            // into a load failure.
            in.readFully(buf);
            in.close();

            byte[] key = encrypted;
            int keyIndex = 0;
            int keyLength = key.length;
            int bufLength = buf.length;
            // Each byte is XORed with the key bytes in turn, wrapping round: a length of 1234
            // gives a four-byte key, so byte 4 reuses key byte 0.
            for (int i = 0; i < bufLength; i++) {
                buf[i] = (byte) (key[keyIndex] ^ buf[i]);
                keyIndex++;
                if (keyIndex == keyLength) {
                    keyIndex = 0;
                }
            }

            in = new DataInputStream(new ByteArrayInputStream(buf));
            // Counts are read as signed shorts, so a count above 32767 comes out negative and the
            // array creation throws.
            int stringCount = in.readShort();
            String[] strings;
            strings = new String[stringCount];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }

            int mapped2Count = in.readShort();
            String[] mapped2Strings = new String[mapped2Count];
            for (int i = 0; i < mapped2Strings.length; i++) {
                mapped2Strings[i] = in.readUTF();
            }

            int groupCount = in.readShort();
            String[][] stringGroups = new String[groupCount][];
            for (int i = 0; i < stringGroups.length; i++) {
                int mappedCount = in.readShort();
                String[] mapped = new String[mappedCount];
                for (int j = 0; j < mapped.length; j++) {
                    // Each entry is an index into mapped2Strings, so groups can share the same
                    // String objects, and an index out of range aborts the whole load.
                    mapped[j] = mapped2Strings[in.readShort()];
                }
                stringGroups[i] = mapped;
            }

            int intGroupCount = in.readShort();
            int[][] intGroups = new int[intGroupCount][];
            for (int i = 0; i < intGroups.length; i++) {
                int intCount = in.readShort();
                int[] intArray = new int[intCount];
                for (int j = 0; j < intArray.length; j++) {
                    intArray[j] = in.readInt();
                }
                intGroups[i] = intArray;
            }

            int shortGroupCount = in.readShort();
            short[][] shortGroups = new short[shortGroupCount][];
            for (int i = 0; i < shortGroups.length; i++) {
                int shortCount = in.readShort();
                short[] shortArray = new short[shortCount];
                for (int j = 0; j < shortArray.length; j++) {
                    shortArray[j] = in.readShort();
                }
                shortGroups[i] = shortArray;
            }

            in.close();

            // Fields are filled only after every section has been read, so a failed load never
            // hands back a half-filled table.
            lang.strings = strings;
            lang.stringGroups = stringGroups;
            lang.intGroups = intGroups;
            lang.shortGroups = shortGroups;

            return lang;

        } catch (Exception e) {
            throw new SolverException(1, "Don't load " + path);
        }
    }
}
