/*
 * Reads and writes named settings as ScriptVm globals held as ScriptValues. Each setter loads the
 * one shared store object with the new value and hands it to ScriptVm.setGlobal under the key.
 * Each getter fetches the global and returns false, 0 or null when the key has none. palette is a
 * separate 64-entry int table that the static block fills in.
 */
package unnamed;

public final class Prefs {
    public static int[] palette;
    /**
     * Reused by every setter: its content is overwritten on each call, so it only ever holds the
     * value most recently set.
     */
    private static ScriptValue store;

    public static void setBoolean(String key, boolean value) {
        store.setBoolean(value);
        ScriptVm.setGlobal(key, store);
    }

    public static boolean getBoolean(String key) {
        ScriptValue result;
        if ((result = ScriptVm.getGlobal(key)) != null) {
            return result.isTrue();
        }
        return false;
    }

    public static int getInt(String key) {
        ScriptValue result;
        if ((result = ScriptVm.getGlobal(key)) != null) {
            return result.number;
        }
        return 0;
    }

    public static void setString(String key, String value) {
        store.setString(value);
        ScriptVm.setGlobal(key, store);
    }

    public static String getString(String key) {
        ScriptValue result;
        if ((result = ScriptVm.getGlobal(key)) != null) {
            return (String)result.object;
        }
        return null;
    }

    public static void setObject(String key, Object value) {
        store.setObject(value);
        ScriptVm.setGlobal(key, store);
    }

    public static Object getObject(String key) {
        ScriptValue result;
        if ((result = ScriptVm.getGlobal(key)) != null) {
            return result.object;
        }
        return null;
    }

    public static ScriptValue getValue(String key) {
        return ScriptVm.getGlobal(key);
    }

    public static void remove(String key) {
        ScriptVm.removeGlobal(key);
    }

    static {
        // Only the first two entries get values here; the other 62 keep Java's default of 0.
        palette = new int[64];
        palette[0] = 0;
        palette[1] = 16777215;
        store = new ScriptValue();
    }
}
