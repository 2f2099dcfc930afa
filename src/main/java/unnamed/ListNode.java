/*
 * Doubly linked node for one value; lists link these in a ring through a head node.
 */
package unnamed;

public final class ListNode {

  public ListNode prev;

  public ListNode next;

  public Object value;

  public ListNode(MruList list, Object value, ListNode prev, ListNode next) {
    this.value = value;
    this.prev = prev;
    this.next = next;
  }

}
