package unnamed;

/**
 * One LruCache entry; the cache argument is not stored. Two entries are equal when key and tag
 * match, so a probe entry finds the stored one.
 */
final class CacheEntry {

  public String key;

  public int tag;

  public Object value;

  public int size;

  /**
   * Leaves key null, so this entry must be filled in before equals is called on it.
   */
  CacheEntry(LruCache cache) {
  }

  CacheEntry(LruCache cache, String key, int tag, Object value, int size) {
    this.key = key;
    this.tag = tag;
    this.value = value;
    this.size = size;
  }

  /**
   * Anything but a CacheEntry throws ClassCastException; value and size take no part in the match.
   */
  public final boolean equals(Object other) {
    CacheEntry entry = (CacheEntry) other;
    return tag == entry.tag && key.equals(entry.key);
  }
}
