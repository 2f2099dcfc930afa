/*
 * Caches values by string key under a total size budget. put adds each entry at the front of its
 * list and evicts from the back until the new size fits, and it never stores values over half the
 * budget. get reuses one probe entry for every lookup.
 */
package unnamed;

public final class LruCache {

  public MruList entries;

  private int capacity;

  public int size;

  private CacheEntry probeKey;

  public LruCache(int capacity) {
    entries = new MruList();
    probeKey = new CacheEntry(this);
    this.capacity = capacity;
  }

  public final void put(String key, Object value, int size) {
    if (size > capacity / 2) {
      return;
    }
    boolean gc = false;
    // Removes the oldest entries until the new one fits.
    while (entries.size > 0 && this.size + size > capacity) {
      CacheEntry e = (CacheEntry)entries.removeLast();
      this.size -= e.size;
      gc = true;
    }
    if (gc) {
      System.gc();
    }
    CacheEntry newEntry = new CacheEntry(this, key, 0, value, size);
    entries.addFirst(newEntry);
    this.size += size;
  }

  public final Object get(String key) {
    probeKey.key = key;
    probeKey.tag = 0;
    CacheEntry cacheEntry = (CacheEntry)entries.get(probeKey);
    return cacheEntry != null ? cacheEntry.value : null;
  }

}
