/*
 * Holds settings as ScriptValues in an ObjectMap keyed by name and converts values to and from a
 * tagged binary form. The stream constructor reads an int count, then that many pairs of a UTF key
 * and a value decoded by readValue; writeValue is the matching encoder for one value. Each value
 * starts with a tag byte: 1 for boolean, 2 for int, 3 for UTF string, 5 for list, and 0 for any
 * other type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore {
    ObjectMap map;

    public SettingsStore(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        this.map = new ObjectMap();
        for (int i = 0; i < count; i++) {
            String key = stream.readUTF();
            ScriptValue value = new ScriptValue();
            readValue(value, stream);
            this.map.put(key, value);
        }
    }

    public SettingsStore() {
        this.map = new ObjectMap();
    }

    /**
     * A list is written as a short element count followed by each element, recursively; any other
     * type writes only the tag 0.
     */
    void writeValue(ScriptValue value, DataOutputStream stream) throws IOException {
        switch (value.type) {
            case 1:
                stream.writeByte(1);
                stream.writeBoolean(value.isTrue());
                break;
            case 2:
                stream.writeByte(2);
                stream.writeInt(value.number);
                break;
            case 3:
                stream.writeByte(3);
                stream.writeUTF((String)value.object);
                break;
            case 5:
                stream.writeByte(5);
                ValueList array = (ValueList)value.object;
                // writeShort keeps only the low 16 bits and readShort reads them back signed, so a
                // count above 32767 does not round-trip.
                stream.writeShort(array.count);
                for (int i = 0; i < array.count; i++) {
                    writeValue((ScriptValue)array.elements[i], stream);
                }
                break;
            default:
                stream.writeByte(0);
        }
    }

    private void readValue(ScriptValue value, DataInputStream stream) throws IOException {
        switch (stream.readByte()) {
            case 1:
                value.setBoolean(stream.readBoolean());
                break;
            case 2:
                value.setNumber(stream.readInt());
                break;
            case 3:
                value.setString(stream.readUTF());
                break;
            case 5:
                short count = stream.readShort();
                ValueList list = new ValueList();
                for (int i = 0; i < count; i++) {
                    ScriptValue element = new ScriptValue();
                    readValue(element, stream);
                    list.add(element);
                }
                value.setArray(list);
                break;
            default:
                // Tag 0 and any unknown tag call setNull and read no payload bytes.
                value.setNull();
        }
    }

    public final void put(String key, ScriptValue value) {
        // Stores a new ScriptValue built from the argument, not the caller's object.
        this.map.put(key, new ScriptValue(value));
    }

    public final ScriptValue get(String key) {
        return (ScriptValue)this.map.get(key);
    }

    public final void remove(String key) {
        this.map.remove(key);
    }

    public final void clear() {
        this.map.clear();
    }
}
