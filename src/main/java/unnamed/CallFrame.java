/*
 * Holds one ScriptVm call's function, local base, pc and stack pointer; the vm isn't stored.
 */
package unnamed;

final class CallFrame {
    public ScriptEntry function;
    public int localBase;
    public int pc;
    public int stackPointer;

    private CallFrame(ScriptVm vm, byte unused) {
    }

    CallFrame(ScriptVm vm) {
        this(vm, (byte) 0);
    }
}
