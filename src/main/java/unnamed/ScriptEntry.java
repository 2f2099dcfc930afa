package unnamed;

/**
 * A loaded script function: its string and integer constants
 * and a short-valued code array.
 */
final class ScriptEntry {

    /** The script file the function was loaded from, or null for the VM's own file. */
    public String source;

    /** Function name. */
    public String name;

    /** String constants. */
    public String[] constants;

    /** Integer constants. */
    public int[] intConstants;

    /** Code array. */
    public short[] code;

    /**
     * Constructs a new entry.
     *
     * @param vm   the owning VM (unused)
     * @param source script file, or null
     * @param name function name
     * @param constants string constants
     * @param intConstants integer constants
     * @param code code array
     */
    public ScriptEntry(ScriptVm vm, String source, String name, String[] constants, int[] intConstants, short[] code) {
        // The vm argument is not stored; arrays are kept by reference, so later changes by the
        // caller show through.
        this.source = source;
        this.name = name;
        this.constants = constants;
        this.intConstants = intConstants;
        this.code = code;
    }
}
