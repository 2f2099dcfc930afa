/*
 * Hash map with chained buckets in a power-of-two table. hash folds the high bits of hashCode into
 * the low bits that hash & (length - 1) uses to pick a bucket. put replaces the value of an equal
 * key, or prepends a node and doubles the table once the count reaches threshold. get, containsKey
 * and remove walk the same chain, comparing the stored hash first and then identity or equals.
 */
package unnamed;

import java.util.Enumeration;

public final class ObjectMap {

  HashNode[] table;

  public int size;

  private int threshold;

  private int loadPercent = 75;

  /**
   * initialCapacity must be a power of two because indexes are masked with length - 1; 16 gives
   * buckets 0 to 15 and a threshold of 12.
   */
  private ObjectMap(int initialCapacity, int loadFactor) {
    threshold = initialCapacity * loadPercent / 100;
    table = new HashNode[initialCapacity];
  }

  public ObjectMap(int initialCapacity) {
    this(initialCapacity, 75);
  }

  public ObjectMap() {
    this(16, 75);
  }

  private static int hash(int h) {
    h ^= h >>> 20 ^ h >>> 12;
    return h ^ h >>> 7 ^ h >>> 4;
  }

  public final Object put(Object key, Object value) {
    // key must not be null here, since hashCode is called on it; containsKey and remove map null
    // to hash 0 instead.
    int hash = hash(key.hashCode());
    int i = hash & (table.length - 1);
    for (HashNode node = table[i]; node != null; node = node.next) {
      Object k;
      if (node.hash == hash && ((k = node.key) == key || key.equals(k))) {
        Object oldValue = node.value;
        node.value = value;
        return oldValue;
      }
    }
    table[i] = new HashNode(this, hash, key, value, table[i]);
    // size is tested before the increment, so with 16 buckets and threshold 12 the 13th new key
    // doubles the table to 32.
    if (size++ >= threshold) {
      int newCapacity = 2 * table.length;
      HashNode[] newTable = new HashNode[newCapacity];
      {
        HashNode[] src = table;
        int newCapacity2 = newTable.length;
        for (int j = 0; j < src.length; j++) {
          HashNode e;
          if ((e = src[j]) != null) {
            src[j] = null;
            // Each node is moved to hash & (newLength - 1) in the new table, which reverses the
            // order of nodes that land in the same bucket.
            do {
              HashNode next = e.next;
              int newIndex = e.hash & (newCapacity2 - 1);
              e.next = newTable[newIndex];
              newTable[newIndex] = e;
              e = next;
            } while (e != null);
          }
        }
        table = newTable;
        threshold = newCapacity * loadPercent;
      }
    }
    return null;
  }

  public final Object get(Object key) {
    int hash = hash(key.hashCode());
    HashNode[] tab = table;
    for (HashNode e = tab[hash & (table.length - 1)];
         e != null; e = e.next) {
      Object k;
      if ((e.hash == hash) && ((k = e.key) == key || key.equals(k))) {
        return e.value;
      }
    }
    return null;
  }

  public final boolean containsKey(Object key) {
    HashNode n = null;
    {
      Object k;
      int hash = key == null ? 0 : hash(key.hashCode());
      HashNode[] tab = table;
      for (HashNode e = tab[hash & (tab.length - 1)]; e != null; e = e.next) {
        if (e.hash == hash && ((k = e.key) == key || (key != null && key.equals(k)))) {
          n = e;
          break;
        }
      }
    }
    return (n != null ? true : false);
  }

  public final Object remove(Object key) {
    HashNode e;
    {
      Object k;
      HashNode next;
      int hash = key == null ? 0 : hash(key.hashCode());
      int i = hash & (table.length - 1);
      HashNode prev = table[i];
      HashNode n = prev;
      while (n != null) {
        next = n.next;
        if (n.hash == hash && ((k = n.key) == key || (key != null && key.equals(k)))) {
          if (prev == n) {
            table[i] = next;
          } else {
            prev.next = next;
          }
          size--;
          break;
        }
        prev = n;
        n = next;
      }
      e = n;
    }
    // null is returned both for a missing key and for a key stored with a null value.
    return e != null ? e.value : null;
  }

  public final void clear() {
    HashNode[] tab = table;
    for (int i = 0; i < tab.length; i++) {
      tab[i] = null;
    }
    size = 0;
  }

  public final Enumeration keys() {
    return new TableEnumerator(this, true);
  }

}
