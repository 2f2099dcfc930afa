package unnamed;

final class HashNode {
  
  public final Object key;
  
  /**
   * Specified when the class is instantiated, but never modified.
   */
  public final int hash;
  
  public Object value;
  
  /**
   * The next entry in the chain.
   */
  public HashNode next;
  
  /**
   * The map argument is not stored.
   */
  HashNode(final ObjectMap map, final int hash, final Object key,
      final Object value, final HashNode next) {
    this.hash = hash;
    this.key = key;
    this.value = value;
    this.next = next;
  }
  
  /**
   * The argument is cast to HashNode, so it must be one. Keys and values are compared by reference
   * or equals, and two nulls count as equal.
   */
  public final boolean equals(final Object other) {
    final HashNode node = (HashNode) other;
    return (key == node.key || key != null && key.equals(node.key))
        && (node.value == value || value != null && value.equals(node.value));
  }
}
