package unnamed;

/**
 * A named entry holding string arguments, integer arguments
 * and a short-valued code array.
 */
final class ScriptEntry {

    /** Entry name. */
    public String name;

    /** Secondary string of the entry. */
    public String title;

    /** String arguments. */
    public String[] args;

    /** Integer arguments. */
    public int[] values;

    /** Code array. */
    public short[] codes;

    /**
     * Constructs a new entry.
     *
     * @param vm   the owning VM (unused)
     * @param name entry name
     * @param title secondary string
     * @param args string arguments
     * @param values integer arguments
     * @param codes code array
     */
    public ScriptEntry(ScriptVm vm, String name, String title, String[] args, int[] values, short[] codes) {
        // The vm argument is not stored; arrays are kept by reference, so later changes by the
        // caller show through.
        this.name = name;
        this.title = title;
        this.args = args;
        this.values = values;
        this.codes = codes;
    }
}
