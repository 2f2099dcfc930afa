/*
 * A growable int array used both as a list (add, removeAt) and as a stack (push, pop). size counts
 * the live slots at the front of values. removeAt, clear and pop reset freed slots to zero.
 */
package unnamed;

public final class IntStack {

    /**
     * Both fields are public, so only the first size entries of values are meaningful to readers.
     */
    public int size;
    public int[] values;

    public IntStack(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }
        values = new int[capacity];
    }

    public IntStack() {
        this(16);
    }

    private void ensureCapacity(int requiredCapacity) {
        int currentCapacity = this.values.length;
        if (requiredCapacity <= currentCapacity) {
            return;
        }

        int[] oldValues = this.values;
        // Grows by half plus one, so 16 becomes 25 and 0 becomes 1, or jumps straight to the
        // required size if that is larger.
        int newCapacity = currentCapacity * 3 / 2 + 1;
        if (newCapacity < requiredCapacity) {
            newCapacity = requiredCapacity;
        }

        this.values = new int[newCapacity];
        System.arraycopy(oldValues, 0, this.values, 0, this.size);
    }

    public final void add(int value) {
        this.ensureCapacity(this.size + 1);
        this.values[this.size++] = value;
    }

    public final int removeAt(int index) {
        int result = this.values[index];
        // Later elements shift down one place so the remaining order is kept.
        int shiftAmount = this.size - index - 1;
        if (shiftAmount > 0) {
            System.arraycopy(this.values, index + 1, this.values, index, shiftAmount);
        }
        this.values[--this.size] = 0;
        return result;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.values[i] = 0;
        }
        this.size = 0;
    }

    public final void push(int value) {
        this.ensureCapacity(this.size + 1);
        this.values[this.size++] = value;
    }

    public final int pop() {
        // An empty stack throws SolverException code 4 instead of reading index -1.
        if (this.size == 0) {
            throw new SolverException(4, "Nothing to pop");
        }
        int value = this.values[--this.size];
        this.values[this.size] = 0;
        return value;
    }
}
