/*
 * A growable array list that also serves as a stack: slots beyond count are unused, and add,
 * append and pop work at the end. Lookups call each stored element's equals, so stored elements
 * must not be null.
 */
package unnamed;

public final class ValueList {
    public Object[] elements;
    public int count;

    public ValueList(int initCapacity) {
        if (initCapacity < 0) {
            throw new IllegalArgumentException();
        }
        this.elements = new Object[initCapacity];
    }

    public ValueList() {
        this(8);
    }

    public final void ensureCapacity(int minCapacity) {
        int oldSize = this.elements.length;
        if (minCapacity <= oldSize) {
            return;
        }
        Object[] oldData = this.elements;
        // Grows by half plus one, so 8 becomes 13 and then 20, or jumps straight to minCapacity if
        // that is larger. Only the first count slots are copied.
        int newSize = (oldSize * 3 / 2) + 1;
        if (newSize < minCapacity) {
            newSize = minCapacity;
        }
        this.elements = new Object[newSize];
        System.arraycopy(oldData, 0, this.elements, 0, this.count);
    }

    public final int size() {
        return this.count;
    }

    public final int indexOf(Object target) {
        for (int i = 0; i < this.count; i++) {
            if (this.elements[i].equals(target)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the index against the array length only, not against count.
     */
    public final Object get(int index) {
        return this.elements[index];
    }

    public final Object findEqual(Object target) {
        for (int i = 0; i < this.count; i++) {
            if (this.elements[i].equals(target)) {
                return this.elements[i];
            }
        }
        return null;
    }

    public final void add(Object item) {
        this.ensureCapacity(this.count + 1);
        this.elements[this.count++] = item;
    }

    public final Object removeAt(int index) {
        // With count 5 and index 1, three elements shift down one place, while removing the last
        // index shifts nothing. The vacated end slot is nulled afterward.
        int moveCount = this.count - index - 1;
        Object removed;
        if (moveCount > 0) {
            removed = this.elements[index];
            System.arraycopy(this.elements, index + 1, this.elements, index, moveCount);
        } else {
            removed = this.elements[this.count - 1];
        }
        this.elements[--this.count] = null;
        return removed;
    }

    public final Object remove(Object item) {
        Object removed = null;
        for (int i = 0; i < this.count; i++) {
            if (this.elements[i].equals(item)) {
                removed = this.elements[i];
                this.removeAt(i);
                break;
            }
        }
        return removed;
    }

    public final void clear() {
        // Nulls the used slots so removed objects are not retained, while the array keeps its
        // size.
        for (int i = 0; i < this.count; i++) {
            this.elements[i] = null;
        }
        this.count = 0;
    }

    public final void append(Object item) {
        this.ensureCapacity(this.count + 1);
        this.elements[this.count++] = item;
    }

    public final Object pop() {
        if (this.count == 0) {
            // Popping an empty list throws with code 4 instead of an array index error.
            throw new SolverException(4, "Nothing to pop");
        }
        Object value = this.elements[--this.count];
        this.elements[this.count] = null;
        return value;
    }

    public final Object peek() {
        // On an empty list this reads index -1 and throws ArrayIndexOutOfBoundsException.
        return this.elements[this.count - 1];
    }
}
