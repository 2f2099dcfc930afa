package unnamed;

final class KeyedEntry {
    public ScriptVm key;
    public ValueList items;

    public KeyedEntry(ScriptVm vm) {
        this.key = vm.rootVm();
        this.items = new ValueList();
    }

    /**
     * The argument must be a ScriptVm, and it is compared by identity of root VM. Any other type
     * throws ClassCastException.
     */
    public final boolean equals(Object other) {
        return key == ((ScriptVm) other).rootVm();
    }
}
