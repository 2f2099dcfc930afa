package unnamed;

final class Ref {
    public ScriptEntry ref;
    public int index;
    public int count;
    public int depth;

    /**
     * The VM argument is not stored, and all fields start at zero or null.
     */
    private Ref(ScriptVm vm, byte unused) {
    }

    Ref(ScriptVm vm) {
        this(vm, (byte) 0);
    }
}
