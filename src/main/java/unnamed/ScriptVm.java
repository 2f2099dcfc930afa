/*
 * Runs compiled scripts as a bytecode interpreter. Functions loaded from string tables become
 * entries keyed by name, and their packed 16-bit instructions run against each VM's operand stack,
 * locals array and preallocated call frames. VMs form a tree: children created by a builtin share
 * their parent's function table, instance variables and owner list. tickAll steps every started VM
 * once per tick until it sleeps or ends. Synchronous calls through call run on one shared static
 * VM under a lock, borrowing the caller's host and tables. Names missing from the function table
 * are handled as builtins, matched by the hash of the name, and fall back to the host runner.
 */
package unnamed;

import java.util.Enumeration;

public final class ScriptVm {
    /**
     * Parsed script tables keyed by file name; loadScriptFile supplies each entry's estimated byte
     * cost against the 32768 capacity.
     */
    private static LruCache fileCache = new LruCache(32768);
    /**
     * NameIndex records shared by all VMs; a list value's number field indexes this list when
     * applyArgs resolves string keys into field positions.
     */
    private static ValueList symbols = new ValueList();
    /**
     * Every VM made by create or spawned as a child; tickAll steps these and drops the ones no
     * longer alive.
     */
    private static ValueList runningVms = new ValueList();
    /**
     * Variables shared by every VM; an access operand of -1 selects instanceVars, and any other
     * negative operand selects this map.
     */
    private static ObjectMap globals = new ObjectMap(128);

    /**
     * The one VM that call runs on; it is never added to runningVms, so tickAll never steps it,
     * and it holds no host or tables between calls.
     */
    private static ScriptVm callVm = new ScriptVm(null, 8, 12, 32);

    /**
     * Scratch holder for builtin results; callBuiltin copies it onto the operand stack at once, so
     * the next builtin may overwrite it.
     */
    private ScriptValue resultRegister = new ScriptValue();

    private ScriptRunner host;
    private ObjectMap functions;
    private ObjectMap instanceVars;
    private ValueList children;
    /**
     * Shared by a whole VM tree; its last element (peek) is the VM treated as frontmost by
     * isDescendant, and one builtin moves the caller there.
     */
    private ValueList vmOwners;
    /**
     * Stack of function names in progress: pushed by invoke and by each call instruction, popped
     * on return.
     */
    private ValueList callNames = new ValueList();

    /**
     * Static, so the value returned by call is overwritten by the next call; callers keep it only
     * by copying it.
     */
    private static ScriptValue returnValue;
    private ScriptEntry currentFunction;
    /**
     * Frames are preallocated; running past the last one is caught as an index error and reported
     * as a stack overflow.
     */
    private CallFrame[] callStack;
    private int callDepth;
    /**
     * A callee's locals are a window starting at localBase inside this one array, not a fresh
     * array.
     */
    private ScriptValue[] locals;
    private int localBase;
    private ScriptValue[] operandStack;
    private int stackPointer;
    private String[] constants;
    private int[] intConstants;
    private short[] code;
    private int pc;
    private ScriptVm parent;
    private boolean started;
    private boolean alive;
    private boolean paused;
    private int sleepTicks;

    /**
     * Argument buffer used while running on callVm; nativeArgs serves every other VM, so a
     * synchronous call made from inside a ticking VM's builtin does not overwrite that builtin's
     * arguments.
     */
    private static ScriptValue[] callArgs;
    private static ScriptValue[] nativeArgs;
    /**
     * One-shot sizes set by a builtin and read by the next child constructor; they apply only when
     * all three are positive and are then reset to zero.
     */
    private static int pendingSlots;
    private static int pendingLocals;
    private static int pendingArgs;
    private static StringBuffer nameBuffer;
    /**
     * The VM that issued the synchronous call in progress; a child spawned while on callVm is
     * attached to it instead of to callVm.
     */
    private static ScriptVm currentVm;
    /**
     * The VM tickAll stepped most recently; currentCallNames reads its name stack.
     */
    private static ScriptVm activeVm;
    /**
     * Counts instructions executed since the last tickAll began.
     */
    private static int instructionCount;

    static {
        returnValue = new ScriptValue();
        // Nine slots match the largest argument count a single trailing digit can express.
        callArgs = new ScriptValue[9];
        nativeArgs = new ScriptValue[9];

        for (int i = 0; i < nativeArgs.length; i++) {
            callArgs[i] = new ScriptValue();
            nativeArgs[i] = new ScriptValue();
        }

        nameBuffer = new StringBuffer();
    }

    /**
     * Registering in runningVms is what lets tickAll step the VM; it still does nothing until load
     * or invoke starts a function.
     */
    public static ScriptVm create(ScriptRunner runner, int slots, int operands, int locals) {
        ScriptVm vm = new ScriptVm(runner, slots, operands, locals);
        runningVms.add(vm);
        return vm;
    }

    /**
     * Root constructor: builds its own tables and starts the owner list with itself.
     */
    private ScriptVm(ScriptRunner host, int slots, int operands, int locals) {
        this.functions = new ObjectMap(64);
        this.instanceVars = new ObjectMap(64);
        this.children = new ValueList();
        this.vmOwners = new ValueList();
        this.vmOwners.add(this);
        this.initialize(host, slots, operands, locals);
    }

    /**
     * Child constructor: shares functions, instanceVars and vmOwners with the host VM by
     * reference, so loads or variable writes in one are seen by the other. Pending sizes pass as
     * (frames, operands, locals); for example 4, 20, 30 gives 8 frames (the minimum), 20 operand
     * slots and 30 locals.
     */
    private ScriptVm(ScriptVm host) {
        this.functions = host.functions;
        this.instanceVars = host.instanceVars;
        this.children = new ValueList();
        this.vmOwners = host.vmOwners;
        if (pendingSlots > 0 && pendingLocals > 0 && pendingArgs > 0) {
            this.initialize(host.host, pendingSlots, pendingLocals, pendingArgs);
            pendingSlots = 0;
            pendingLocals = 0;
            pendingArgs = 0;
        } else {
            this.initialize(host.host, 8, 12, 16);
        }

        this.parent = host;
    }

    /**
     * Preallocates every frame, local and operand slot so execution copies into existing objects.
     * Sizes are clamped to at least 8 frames, 16 locals and 12 operand slots.
     */
    private void initialize(ScriptRunner host, int slots, int operands, int locals) {
        this.host = host;
        this.alive = true;

        this.callStack = new CallFrame[Math.max(slots, 8)];

        for (int i = 0; i < this.callStack.length; i++) {
            this.callStack[i] = new CallFrame(this);
        }

        this.locals = new ScriptValue[Math.max(locals, 16)];

        for (int i = 0; i < this.locals.length; i++) {
            this.locals[i] = new ScriptValue();
        }

        this.operandStack = new ScriptValue[Math.max(operands, 12)];

        for (int i = 0; i < this.operandStack.length; i++) {
            this.operandStack[i] = new ScriptValue();
        }
    }

    /**
     * Points the interpreter at the start of the named function at call depth 0 with empty stacks;
     * an unknown name raises error code 2.
     */
    private void enterFunction(String name) {
        ScriptEntry entry;
        if ((entry = (ScriptEntry) this.functions.get(name)) == null) {
            throw new SolverException(2, "Invalid function " + name);
        } else {
            this.currentFunction = entry;
            this.localBase = 0;
            this.constants = this.currentFunction.constants;
            this.intConstants = this.currentFunction.intConstants;
            this.code = this.currentFunction.code;
            this.callDepth = 0;
            this.stackPointer = 0;
            this.pc = 0;
        }
    }

    /**
     * The order matters: the base table is loaded with a null source, so a later non-overlay
     * loadScriptFile never replaces those entries and prefix unloading never removes them. The
     * owner list is then reset, an overlay file named in Prefs under this file name may replace
     * entries, Construct_0 runs synchronously if present, and Main_0 is only scheduled for
     * tickAll.
     */
    public final void load(String fileName, boolean runMain) {
        this.functions.clear();
        this.instanceVars.clear();
        StringTable data = StringTable.load(fileName);

        for (int i = 0; i < data.strings.length; i++) {
            String funcName = data.strings[i];
            ScriptEntry entry = new ScriptEntry(this, (String) null, funcName, data.stringGroups[i], data.intGroups[i], data.shortGroups[i]);
            this.functions.put(funcName, entry);
        }

        this.vmOwners.clear();
        this.vmOwners.add(this);
        String scriptPath;
        if ((scriptPath = Prefs.getString(fileName)) != null) {
            this.loadScriptFile(scriptPath, true);
        }

        String constructName = "Construct_0";
        if (this.functions.containsKey(constructName)) {
            this.call(constructName, (ScriptValue[]) null);
        }

        if (runMain) {
            this.invoke("Main_0", null);
        }
    }

    /**
     * Borrows this VM's host and tables for callVm, runs the function to completion, then detaches
     * them again. The lock keeps two threads from sharing callVm, and nested calls on the same
     * thread reuse the same VM state.
     */
    public final ScriptValue call(String function, ScriptValue[] args) {
        synchronized (callVm) {
            callVm.host = this.host;
            callVm.functions = this.functions;
            callVm.instanceVars = this.instanceVars;
            callVm.enterFunction(function);
            callVm.popArgs(argCount(function), args);
            currentVm = this;

            // execute returns false when a builtin sets sleepTicks; callVm is never ticked, so a
            // wait inside a synchronous call is dropped and the function runs on to its end.
            while (!callVm.execute()) {
                callVm.sleepTicks = 0;
            }

            currentVm = null;
            // At depth 0 the return instruction jumps to the end without popping, so the returned
            // value is the top slot.
            returnValue.copyFrom(callVm.operandStack[callVm.stackPointer - 1]);
            callVm.host = null;
            callVm.functions = null;
            callVm.instanceVars = null;
            return returnValue;
        }
    }

    /**
     * Schedules a function for tickAll rather than running it. The pc check skips the call while a
     * function is mid-run, and after a run ends pc stays at the code length, so it also skips
     * then.
     */
    private void invoke(String function, ScriptValue[] args) {
        if (this.pc != 0) {
            return;
        }

        this.enterFunction(function);
        this.popArgs(argCount(function), args);
        this.callNames.add(function);
        this.started = true;
    }

    /**
     * Pauses the whole subtree. Raising sleepTicks also makes execute's loop stop after the
     * current instruction when this is called from inside a running builtin.
     */
    public final void pause() {
        for (int i = 0; i < this.children.count; i++) {
            ((ScriptVm) this.children.elements[i]).pause();
        }

        this.paused = true;
        this.sleepTicks++;
    }

    /**
     * Does not undo the sleep tick added by pause, so a VM that was awake resumes one tick later,
     * when tickAll counts that tick down.
     */
    public final void resume() {
        for (int i = 0; i < this.children.count; i++) {
            ((ScriptVm) this.children.elements[i]).resume();
        }

        this.paused = false;
    }

    /**
     * Children go first, always taking index 0, because each child's destroy removes it from this
     * list. Only a root runs Destroy_0. Clearing alive lets tickAll drop the VM, and raising
     * sleepTicks stops execute if the VM destroys itself mid-run.
     */
    public final void destroy() {
        while (this.children.count > 0) {
            ((ScriptVm) this.children.elements[0]).destroy();
        }

        if (this.parent == null) {
            String destroyName = "Destroy_0";
            if (this.functions.containsKey(destroyName)) {
                this.call(destroyName, (ScriptValue[]) null);
            }
        } else {
            this.parent.children.remove(this);
        }

        TouchTracker.removeOwner(this);
        this.vmOwners.remove(this);
        this.alive = false;
        this.sleepTicks++;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    /**
     * Pushes the first count values in order, so argument 0 ends up deepest on the stack.
     */
    private void popArgs(int count, ScriptValue[] values) {
        for (int i = 0; i < count; i++) {
            this.operandStack[this.stackPointer++].copyFrom(values[i]);
        }
    }

    // The last character of a function name is its argument count.
    private static int argCount(String funcName) {
        // Subtracting '0' turns the digit character into its value, so "Main_0" yields 0; only
        // single-digit counts 0..9 are representable, which matches the nine-slot argument
        // buffers.
        return funcName.charAt(funcName.length() - 1) - '0';
    }

    /**
     * Runs instructions until a builtin sets a sleep or the function runs past its end, and
     * returns true only in the latter case. Decoding example: raw 32802 gives opcode 32802 & 31 =
     * 2, and 32802 >> 5 = 1025 gives operand 1 and jump target 1025, so this instruction pushes
     * the number 1.
     */
    private boolean execute() {
        while (this.sleepTicks == 0 && this.pc < this.code.length) {
            instructionCount++;
            // Low 5 bits hold the opcode, the rest a biased operand or jump target.
            int instruction = this.code[this.pc++] & 65535;
            int cmd = instruction & 31;
            int operand = (instruction >> 5) - 1024;
            int targetPc = instruction >> 5;

            switch (cmd) {
                case 1:
                    this.operandStack[this.stackPointer].setBoolean(operand != 0);
                    this.stackPointer++;
                    break;
                case 2:
                    this.operandStack[this.stackPointer].setNumber(operand);
                    this.stackPointer++;
                    break;
                case 3:
                    // Integer constants live in a per-function table indexed by the operand.
                    this.operandStack[this.stackPointer].setNumber(this.intConstants[operand]);
                    this.stackPointer++;
                    break;
                case 4:
                    this.operandStack[this.stackPointer].setString(this.constants[operand]);
                    this.stackPointer++;
                    break;
                case 5: {
                    // A type 6 local holds a reference, so loads and stores follow it to the
                    // referenced value.
                    ScriptValue local = this.locals[this.localBase + operand];
                    if (local.type == 6) {
                        local = local.dereference();
                    }
                    this.operandStack[this.stackPointer].copyFrom(local);
                    this.stackPointer++;
                    break;
                }
                case 6: {
                    // resolveOperand pops the key path and count, and the value they address is
                    // pushed.
                    ScriptValue resolved = this.resolveOperand(operand);
                    this.operandStack[this.stackPointer].copyFrom(resolved);
                    this.stackPointer++;
                    break;
                }
                case 7: {
                    this.stackPointer--;
                    ScriptValue target = this.locals[this.localBase + operand];
                    if (target.type == 6) {
                        target = target.dereference();
                    }
                    target.copyFrom(this.operandStack[this.stackPointer]);
                    break;
                }
                case 8: {
                    // Stack from bottom: the path keys, the key count, then the value to assign.
                    // For a global with one index the stack holds "name", idx, 2, value: the stack
                    // pointer drops by 4, the name selects the global, and the single remaining
                    // key idx goes to applyArgs.
                    ScriptValue assignValue = this.operandStack[this.stackPointer - 1];
                    int keyCount = this.operandStack[this.stackPointer - 2].number;
                    this.stackPointer -= keyCount + 2;
                    int operandIndex = this.stackPointer;
                    ScriptValue targetValue;
                    if (operand < 0) {
                        ObjectMap varMap = operand == -1 ? this.instanceVars : globals;
                        targetValue = lookupValue(varMap, (String) this.operandStack[operandIndex].object).dereference();
                        if (keyCount == 1) {
                            targetValue.copyFrom(assignValue);
                            // continue here has the same effect as break, since nothing follows
                            // the switch in the loop.
                            continue;
                        }

                        ++operandIndex;
                        --keyCount;
                    } else {
                        targetValue = this.locals[this.localBase + operand].dereference();
                    }
                    ScriptValue resolvedValue = this.applyArgs(targetValue, operandIndex, keyCount);
                    resolvedValue.copyFrom(assignValue);
                    break;
                }
                case 9:
                    this.stackPointer--;
                    break;
                case 10:
                    this.operandStack[this.stackPointer].setNull();
                    this.stackPointer++;
                    break;
                case 11: {
                    this.stackPointer -= 2;
                    ScriptValue target = this.locals[this.localBase + operand];
                    if (target.type == 6) {
                        target = target.dereference();
                    }
                    // Compound assignment to a local: the value sits below the operator code on
                    // the stack.
                    target.applyOperator(this.operandStack[this.stackPointer], this.operandStack[this.stackPointer + 1].number);
                    break;
                }
                case 12: {
                    // Same layout as opcode 8 with an operator code above the value: keys, count,
                    // value, operator.
                    int operator = this.operandStack[this.stackPointer - 1].number;
                    ScriptValue value = this.operandStack[this.stackPointer - 2];
                    int keyCount = this.operandStack[this.stackPointer - 3].number;
                    this.stackPointer -= keyCount + 3;
                    int operandIndex = this.stackPointer;
                    ScriptValue targetValue;
                    if (operand < 0) {
                        ObjectMap varMap = operand == -1 ? this.instanceVars : globals;
                        targetValue = lookupValue(varMap, (String) this.operandStack[operandIndex].object).dereference();
                        if (keyCount == 1) {
                            targetValue.applyOperator(value, operator);
                            continue;
                        }
                        ++operandIndex;
                        --keyCount;
                    } else {
                        targetValue = this.locals[this.localBase + operand].dereference();
                    }
                    ScriptValue resolvedValue = this.applyArgs(targetValue, operandIndex, keyCount);
                    resolvedValue.applyOperator(value, operator);
                    break;
                }
                case 13: {
                    this.stackPointer--;
                    // The popped number advances localBase, so the callee's locals start that many
                    // slots past the caller's. The argument count itself comes from the name's
                    // final digit.
                    int argCount = this.operandStack[this.stackPointer].getNumber();
                    String name = this.constants[operand];
                    int argNum = argCount(name);
                    String funcName;
                    // When suffixedName rewrites the name, the first argument was consumed as the
                    // target name, so one fewer argument remains.
                    if ((funcName = this.suffixedName(name, argNum)) != null) {
                        name = funcName;
                        --argNum;
                    }

                    this.callNames.add(name);
                    ScriptEntry target;
                    // A null result means the builtin already ran and pushed its result; the name
                    // pushed into callNames is dropped again.
                    if ((target = this.callBuiltin(name, argNum)) == null) {
                        this.callNames.pop();
                        break;
                    }

                    try {
                        // The saved stack pointer excludes the arguments, marking where the return
                        // value will land.
                        CallFrame frame = this.callStack[this.callDepth];
                        frame.function = this.currentFunction;
                        frame.localBase = this.localBase;
                        frame.pc = this.pc;
                        frame.stackPointer = this.stackPointer - argNum;
                        ++this.callDepth;
                    } catch (IndexOutOfBoundsException e) {
                        throw new SolverException(3, "Function stack overflow");
                    }
                    this.currentFunction = target;
                    this.localBase += argCount;
                    this.constants = this.currentFunction.constants;
                    this.intConstants = this.currentFunction.intConstants;
                    this.code = this.currentFunction.code;
                    this.pc = 0;
                    break;
                }
                case 14:
                    // Returning at depth 0 ends the run by jumping past the code, leaving the
                    // return value on the stack.
                    if (this.callDepth <= 0) {
                        this.pc = this.code.length;
                    } else {
                        this.callNames.pop();
                        CallFrame frame = this.callStack[--this.callDepth];
                        this.currentFunction = frame.function;
                        this.localBase = frame.localBase;
                        this.pc = frame.pc;
                        // Example: frame.stackPointer 5 and callee top at 8 copies slot 7 down to
                        // slot 5 and sets the pointer to 6; if the top already sits at 6, no copy
                        // is needed.
                        int stackPointer = frame.stackPointer + 1;
                        if (this.stackPointer != stackPointer) {
                            this.operandStack[stackPointer - 1].copyFrom(this.operandStack[this.stackPointer - 1]);
                        }

                        this.stackPointer = stackPointer;
                        this.constants = this.currentFunction.constants;
                        this.intConstants = this.currentFunction.intConstants;
                        this.code = this.currentFunction.code;
                    }
                    break;
                case 15: {
                    ScriptValue condition = this.operandStack[--this.stackPointer];
                    if (!condition.toBoolean()) {
                        this.pc = targetPc;
                    }
                    break;
                }
                case 16:
                    this.pc = targetPc;
                    break;
                case 17:
                    // On a match it pops both values and jumps; otherwise it pops only the top,
                    // leaving the lower value for the next comparison.
                    if (this.operandStack[this.stackPointer - 1].equals(this.operandStack[this.stackPointer - 2])) {
                        this.stackPointer -= 2;
                        this.pc = targetPc;
                    } else {
                        this.stackPointer--;
                    }
                    break;
                case 18: {
                    ScriptValue value = this.operandStack[this.stackPointer - 1];
                    // Unary operators work in place on the top value: operand 10 toggles a type 1
                    // value's number between 0 and 1 and turns a type 0 value into type 1 with
                    // number 1; operand 15 negates a type 2 number; anything else raises error 3.
                    if (operand == 10 && value.type == 1) {
                        value.number = value.number != 0 ? 0 : 1;
                    } else if (operand == 10 && value.type == 0) {
                        value.type = 1;
                        value.number = 1;
                    } else {
                        if (operand != 15 || value.type != 2) {
                            throw new SolverException(3, "Invalid operation " + ScriptValue.operatorSymbol(operand));
                        }

                        value.number = -value.number;
                    }
                    break;
                }
                case 19:
                    this.stackPointer--;
                    // Pops the right operand and folds it into the left one in place, so the
                    // result stays in the left operand's slot.
                    this.operandStack[this.stackPointer - 1].applyOperator(this.operandStack[this.stackPointer], operand);
                    break;
                case 20:
                    // Pushes a reference to the local itself so the receiver can write through it.
                    this.operandStack[this.stackPointer].setReference(this.locals[this.localBase + operand]);
                    this.stackPointer++;
                    break;
                case 21: {
                    ScriptValue value = this.resolveOperand(operand);
                    this.operandStack[this.stackPointer].setReference(value);
                    this.stackPointer++;
                    break;
                }
                case 22:
                    this.stackPointer--;
                    // Unlike opcode 7, this does not follow a reference, so it overwrites a
                    // reference local itself.
                    this.locals[this.localBase + operand].copyFrom(this.operandStack[this.stackPointer]);
                    break;
                case 23: {
                    ScriptValue local = this.locals[this.localBase + operand];
                    ValueList list;
                    if ((list = (ValueList) local.object) == null) {
                        list = new ValueList();
                        local.setArray(list);
                    }

                    // Appends a copy so later reuse of the stack slot does not change the list
                    // element; the list is created on the first append.
                    list.add(new ScriptValue(this.operandStack[--this.stackPointer]));
                    break;
                }
                case 24: {
                    // These two jumps leave the condition on the stack, unlike opcode 15, so the
                    // tested value stays as the expression result.
                    ScriptValue condition = this.operandStack[this.stackPointer - 1];
                    if (condition.toBoolean()) {
                        this.pc = targetPc;
                    }
                    break;
                }
                case 25: {
                    ScriptValue condition = this.operandStack[this.stackPointer - 1];
                    if (!condition.toBoolean()) {
                        this.pc = targetPc;
                    }
                    break;
                }
                default:
                    throw new SolverException(2, "Invalid command " + cmd);
            }
        }

        // True only once the function has run off its end; false means a sleep stopped it.
        return this.pc >= this.code.length;
    }

    /**
     * Pops the key path and count written above it, and returns the addressed value. For a
     * negative index the first key is the variable name, so a count of 1 means the variable
     * itself; for example a local at index 3 with count 2 applies both keys to that local.
     */
    private ScriptValue resolveOperand(int index) {
        int start;
        int count = this.operandStack[this.stackPointer - 1].number;
        this.stackPointer -= count + 1;
        start = this.stackPointer;
        ScriptValue value;
        if (index < 0) {
            ObjectMap map = index == -1 ? this.instanceVars : globals;
            value = lookupValue(map, (String) this.operandStack[start].object).dereference();
            if (count == 1) {
                return value;
            }

            ++start;
            --count;
        } else {
            value = this.locals[this.localBase + index].dereference();
        }

        return this.applyArgs(value, start, count);
    }

    /**
     * Walks the keys from base one level per key, creating any missing element through setIndexed
     * and then reading it again, so reading a path that does not exist builds it. A string key
     * with no element is first turned into a field position by looking it up in the symbols entry
     * chosen by the current value's number.
     */
    private ScriptValue applyArgs(ScriptValue base, int start, int count) {
        ScriptValue current = base;

        for (int i = 0; i < count; ++i) {
            ScriptValue key = this.operandStack[start + i];
            ScriptValue element;
            if ((element = current.getElement(key, symbols)) == null) {
                if (key.type == 3) {
                    this.resultRegister.setNumber(((NameIndex) symbols.elements[current.number]).indexOf((String) key.object));
                    current.setIndexed(this.resultRegister, (ScriptValue) null);
                } else {
                    current.setIndexed(key, (ScriptValue) null);
                }

                element = current.getElement(key, symbols);
            }

            current = element;
        }

        return current.dereference();
    }

    // Names in this hash range take the called function's name as their first argument.
    private String suffixedName(String name, int argCount) {
        int hash;
        if ((hash = name.hashCode()) >= -1442983381 && hash <= -1442983373) {
            String base = (String) this.operandStack[this.stackPointer - argCount].object;
            nameBuffer.append(base).append('_').append(argCount - 1);
            String combined = nameBuffer.toString();
            nameBuffer.setLength(0);

            for (int i = argCount; i > 0; i--) {
                this.operandStack[this.stackPointer - i].copyFrom(this.operandStack[this.stackPointer - i + 1]);
            }

            --this.stackPointer;
            return combined;
        } else {
            return null;
        }
    }

    /**
     * Script functions with the same name take priority and are returned for a normal frame push.
     * Otherwise the builtin pops its arguments into a static buffer, runs, pushes its result, and
     * returns null so the call instruction knows no frame is needed.
     */
    private ScriptEntry callBuiltin(String builtinName, int argCount) {
        ScriptEntry direct;
        if ((direct = (ScriptEntry) this.functions.get(builtinName)) != null) {
            return direct;
        } else {
            ScriptValue[] buffer = this == callVm ? callArgs : nativeArgs;
            this.stackPointer -= argCount;

            for (int i = 0; i < argCount; i++) {
                buffer[i].copyFrom(this.operandStack[this.stackPointer + i]);
            }

            ScriptValue result = null;

            // Builtins are dispatched by the hash code of their name.
            switch (builtinName.hashCode()) {
                case -2060038241:
                    // For a child VM, takes it out of the shared owner list.
                    if (this.parent != null) {
                        this.vmOwners.remove(this);
                    }
                    break;
                case -1895262818:
                case -1895262817:
                case -1895262816:
                case -1895262815:
                case -1895262814:
                case -1895262813:
                case -1895262812:
                case -1895262811:
                case -1895262810: {
                    // Spawns a child VM that will run the function named by the first argument
                    // with the rest as its arguments. The name is given a suffix equal to the
                    // builtin's own argument count minus one, the remaining arguments shift down
                    // one slot, and the child is scheduled through invoke and returned as the
                    // result.
                    ScriptVm parentVm = this == callVm ? currentVm : this;
                    ScriptVm newVm = new ScriptVm(parentVm);
                    int callArgCount = argCount(builtinName) - 1;
                    nameBuffer.append((String) buffer[0].object).append('_').append(callArgCount);
                    String calledFunc = nameBuffer.toString();
                    nameBuffer.setLength(0);

                    for (int i = 0; i < callArgCount; i++) {
                        buffer[i].copyFrom(buffer[i + 1]);
                    }

                    parentVm.children.add(newVm);
                    runningVms.add(newVm);
                    newVm.invoke(calledFunc, buffer);
                    this.resultRegister.setObject(newVm);
                    result = this.resultRegister;
                    break;
                }
                case -611829181:
                    this.resultRegister.copyFrom(buffer[0].copy());
                    result = this.resultRegister;
                    break;
                case -526561474:
                    // Converts the argument to a string; a value that is not a string uses its
                    // number field.
                    if (buffer[0].type != 3) {
                        this.resultRegister.setString(String.valueOf(buffer[0].number));
                    } else {
                        this.resultRegister.setString((String) buffer[0].object);
                    }
                    result = this.resultRegister;
                    break;
                case -448178345: {
                    ScriptValue listValue = buffer[0];
                    ScriptValue index = buffer[1];
                    // Removes the element at the index only when the first argument is a list
                    // (type 5); other types are ignored.
                    if (listValue.type == 5) {
                        ((ValueList) listValue.object).removeAt(index.number);
                    }
                    break;
                }
                case -240364744:
                    // Moves this VM to the end of the owner list, which makes it the frontmost for
                    // isDescendant.
                    if (this != this.vmOwners.peek()) {
                        this.vmOwners.remove(this);
                        this.vmOwners.add(this);
                    }
                    break;
                case -232486942:
                    // Reports the counts as "running,globals,instanceVars", for example "3,10,4";
                    // the shared buffer is cleared before and after use.
                    nameBuffer.setLength(0);
                    nameBuffer.append(runningVms.count).append(',');
                    nameBuffer.append(globals.size).append(',');
                    nameBuffer.append(this.instanceVars.size);
                    this.resultRegister.setString(nameBuffer.toString());
                    nameBuffer.setLength(0);
                    result = this.resultRegister;
                    break;
                case 86957174:
                    if (buffer[0].type != 2) {
                        // Converts the argument to a number; a string is parsed with
                        // Integer.parseInt, which throws on text that is not numeric.
                        this.resultRegister.setNumber(Integer.parseInt((String) buffer[0].object));
                    } else {
                        this.resultRegister.setNumber(buffer[0].number);
                    }
                    result = this.resultRegister;
                    break;
                case 168237322:
                    // Sets the sizes for the next child VM spawned: frames, operand slots, then
                    // locals.
                    pendingSlots = buffer[0].number;
                    pendingLocals = buffer[1].number;
                    pendingArgs = buffer[2].number;
                    break;
                case 205528677: {
                    String scriptFile = (String) buffer[0].object;
                    // Loads a script file whose functions may be unloaded later by its name, then
                    // any overlay file Prefs maps to that name.
                    this.loadScriptFile(scriptFile, false);
                    String overlayFile;
                    if ((overlayFile = Prefs.getString(scriptFile)) != null) {
                        this.loadScriptFile(overlayFile, true);
                    }
                    break;
                }
                case 464674174:
                    if (buffer[0].object instanceof ScriptVm) {
                        ((ScriptVm) buffer[0].object).destroy();
                    }
                    break;
                case 557520195: {
                    ScriptValue symbolName = buffer[0];
                    ScriptValue fields = buffer[1];
                    // Registers a field-name record under a new name only; a name already present
                    // keeps its first record.
                    if (symbols.indexOf((String) symbolName.object) == -1) {
                        symbols.add(new NameIndex((String) symbolName.object, (String) fields.object));
                    }
                    break;
                }
                case 606431309: {
                    ValueList list;
                    ScriptValue target = buffer[0].dereference();
                    ScriptValue index = buffer[1];
                    ScriptValue value = buffer[2];
                    // A target that is not a list becomes an empty list with symbol index -1.
                    // Later elements shift up one slot to make room at the index.
                    if (target.type != 5) {
                        target.type = 5;
                        target.number = -1;
                        list = new ValueList();
                        target.object = list;
                    } else {
                        list = (ValueList) target.object;
                    }

                    int insertAt = index.number;
                    ScriptValue newItem = new ScriptValue(value);
                    list.ensureCapacity(list.count + 1);
                    System.arraycopy(list.elements, insertAt, list.elements, insertAt + 1, list.count - insertAt);
                    list.elements[insertAt] = newItem;
                    list.count++;
                    break;
                }
                case 1252859529:
                    // Any sleep set here stops execute after this instruction, and tickAll then
                    // counts it down.
                    this.sleepTicks = 1;
                    break;
                case 1252859530:
                    this.sleepTicks = buffer[0].number;
                    break;
                case 1256577949:
                    // Returns the symbol's name for an index, or "none" for -1.
                    if (buffer[0].number != -1) {
                        this.resultRegister.setString(((NameIndex) symbols.elements[buffer[0].number]).name);
                    } else {
                        this.resultRegister.setString("none");
                    }
                    result = this.resultRegister;
                    break;
                case 1541639476:
                    // Converts milliseconds to ticks with rounding; for example 250 ms at 30 per
                    // second gives (7500 + 500) / 1000 = 8 ticks.
                    this.sleepTicks = (buffer[0].number * Prefs.getInt("PerSecondFrame") + 500) / 1000;
                    break;
                case 1600144837: {
                    // Tags the target as a list tied to a symbol, so later string keys on it
                    // resolve through that symbol's field names; an unknown name stores -1.
                    ScriptValue assignTarget = buffer[0].dereference();
                    ScriptValue symbolName = buffer[1];
                    int symbolId = symbols.indexOf((String) symbolName.object);
                    if (assignTarget.type != 5) {
                        assignTarget.type = 5;
                        assignTarget.object = new ValueList();
                    }

                    assignTarget.number = symbolId;
                    break;
                }
                case 2001045816: {
                    ScriptValue inputVar = buffer[0];
                    int length;
                    // Length is the character count of a string, the element count of a list, and
                    // 0 for every other type.
                    switch (inputVar.type) {
                        case 3:
                            length = ((String) inputVar.object).length();
                            break;
                        case 5:
                            length = ((ValueList) inputVar.object).count;
                            break;
                        default:
                            length = 0;
                    }

                    this.resultRegister.setNumber(length);
                    result = this.resultRegister;
                    break;
                }
                case 2004637079: {
                    String prefix = (String) buffer[0].object;

                    // Unloads every function whose source file matches. Names are collected first
                    // and removed afterwards so the table is not changed while it is being
                    // enumerated.
                    ObjectMap fnTable = this.functions;
                    Enumeration enumeration = new TableEnumerator(fnTable, false);
                    ValueList toRemove = new ValueList();

                    while (enumeration.hasMoreElements()) {
                        ScriptEntry entry = (ScriptEntry) enumeration.nextElement();
                        if (entry.source != null && entry.source.equals(prefix)) {
                            toRemove.add(entry.name);
                        }
                    }

                    for (int i = 0; i < toRemove.count; i++) {
                        this.functions.remove(toRemove.elements[i]);
                    }

                    System.gc();
                    break;
                }
                default:
                    // Unmatched names go to the host runner; with no host the result stays null.
                    if (this.host != null) {
                        result = this.host.dispatch(this, builtinName, buffer);
                    }
                    break;
            }

            this.operandStack[this.stackPointer].copyFrom(result);
            this.stackPointer++;
            return null;
        }
    }

    /**
     * Adds or replaces function entries from a file, caching the parsed table. A non-overlay load
     * adds missing names and replaces entries that came from a file, tagging them with this file
     * name. An overlay replaces any entry but keeps its previous source, so overlaying a base
     * entry leaves it with a null source. A file that cannot be loaded raises error code 1.
     */
    private void loadScriptFile(String fileName, boolean overlay) {
        StringTable data;
        if ((data = (StringTable) fileCache.get(fileName)) == null) {
            if ((data = StringTable.load(fileName)) == null) {
                throw new SolverException(1, "Don't load " + fileName);
            }

            int cacheSize = 0;

            for (int j = 0; j < data.strings.length; j++) {
                String[] stringGroup = data.stringGroups[j];

                int k;
                for (k = 0; k < stringGroup.length; k++) {
                    String str = stringGroup[k];
                    // Cost estimate: 2 bytes per character, 4 per int, 2 per instruction and 64
                    // per function; for example 10 characters, 3 ints and 20 instructions cost 20
                    // + 12 + 40 + 64 = 136.
                    cacheSize += str.length() << 1;
                }

                cacheSize += data.intGroups[j].length << 2;
                cacheSize += data.shortGroups[j].length << 1;
                cacheSize += 64;
            }

            fileCache.put(fileName, data, cacheSize);
        }

        for (int i = 0; i < data.strings.length; i++) {
            ScriptEntry existing;
            if ((existing = (ScriptEntry) this.functions.get(data.strings[i])) == null || existing.source != null || overlay) {
                String previousSource = existing == null ? null : existing.source;
                String source = overlay ? previousSource : fileName;

                String funcTitle = data.strings[i];
                ScriptEntry entry = new ScriptEntry(this, source, funcTitle, data.stringGroups[i], data.intGroups[i], data.shortGroups[i]);
                this.functions.put(funcTitle, entry);
            }
        }

        System.gc();
    }

    /**
     * Sizes are read from the root of the tree, not from this VM.
     */
    public final int[] stackSizes() {
        ScriptVm root = this.rootVm();
        return new int[]{root.callStack.length, root.operandStack.length, root.locals.length};
    }

    public final ScriptVm rootVm() {
        ScriptVm parent;
        for (parent = this; parent.parent != null; parent = parent.parent) {
        }

        return parent;
    }

    /**
     * Reading an unknown variable creates it, so later writes and references all reach the same
     * object.
     */
    private static ScriptValue lookupValue(ObjectMap map, String key) {
        ScriptValue value;
        if ((value = (ScriptValue) map.get(key)) == null) {
            value = new ScriptValue();
            map.put(key, value);
        }

        return value;
    }

    /**
     * Steps each started, unpaused VM once, destroys those that finish, and returns true when none
     * remain. The index steps back after a removal so the next VM is not skipped. A sleep of 2 set
     * during a step drops to 1 that tick, blocks the next tick while dropping to 0, and execution
     * resumes on the third.
     */
    public static boolean tickAll() {
        boolean removedAny = false;
        instructionCount = 0;

        for (int i = 0; i < runningVms.count; i++) {
            ScriptVm vm;
            if (!(vm = (ScriptVm) runningVms.elements[i]).alive) {
                runningVms.removeAt(i--);
                removedAny = true;
            } else if (vm.started && !vm.paused) {
                activeVm = vm;
                if (vm.execute()) {
                    vm.destroy();
                }

                if (vm.sleepTicks > 0) {
                    vm.sleepTicks--;
                }
            }
        }

        if (removedAny) {
            System.gc();
        }

        return runningVms.count == 0;
    }

    public static ValueList currentCallNames() {
        return activeVm.callNames;
    }

    public static int getInstructionCount() {
        return instructionCount;
    }

    /**
     * An existing global is updated in place, so references already taken to it stay valid.
     */
    public static void setGlobal(String name, ScriptValue value) {
        ScriptValue existing;
        if ((existing = (ScriptValue) globals.get(name)) == null) {
            globals.put(name, new ScriptValue(value));
        } else {
            existing.copyFrom(value);
        }
    }

    public static ScriptValue getGlobal(String name) {
        return (ScriptValue) globals.get(name);
    }

    public static void removeGlobal(String name) {
        globals.remove(name);
    }

    /**
     * True when this VM is frontmost in the owner list, or when it is absent from the list and one
     * of its ancestors is frontmost.
     */
    public final boolean isDescendant() {
        if (this.vmOwners.indexOf(this) == -1) {
            ScriptVm parent = this.parent;

            while (parent != null) {
                if (parent == this.vmOwners.peek()) {
                    return true;
                }

                parent = parent.parent;
            }
        } else if (this == this.vmOwners.peek()) {
            return true;
        }

        return false;
    }

    /**
     * Equality is identity only, so two VMs are never equal to each other.
     */
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        return false;
    }
}
