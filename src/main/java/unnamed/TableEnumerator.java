/*
 * Walks an ObjectMap's bucket array and each bucket's chain of HashNode entries, returning keys or
 * values. current is the next node to return and index the next bucket to scan; calling
 * nextElement when hasMoreElements is false throws NullPointerException.
 */
package unnamed;

import java.util.Enumeration;

/**
 *	Enumerates the keys or values of an ObjectMap
 */
public final class TableEnumerator implements Enumeration {
	private boolean returnKeys;
	private final ObjectMap table;
	private int index;
	private HashNode current;

	public TableEnumerator(ObjectMap t, boolean returnKeys) {
		table = t;
		this.returnKeys = returnKeys;

		//point to first element
		if (t.size > 0) {
			HashNode[] tab = t.table;
			while (index < tab.length && (current = tab[index++]) == null); 
		}
	}

	public final boolean hasMoreElements() {
		if (current != null)
			return true;
		return false;
	}

	public final Object nextElement() {
		Object result;
		result = returnKeys ? current.key : current.value;
			
		if ((current = current.next) == null) {
			HashNode[] tab = table.table;
			while (index < tab.length && (current = tab[index++]) == null); 
		}
		return result;
	}
}
