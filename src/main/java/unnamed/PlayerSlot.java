/*
 * Pairs a vm's root ScriptVm with a region list; equals matches any ScriptVm sharing that root.
 */
package unnamed;

final class PlayerSlot {
    public ScriptVm owner;
    public ValueList regions;

    public PlayerSlot(ScriptVm vm) {
        this.owner = vm.rootVm();
        this.regions = new ValueList();
    }

    public final boolean equals(Object other) {
        return owner == ((ScriptVm) other).rootVm();
    }
}
