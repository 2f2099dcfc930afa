/*
 * Keeps objects in a circular doubly linked ring around a sentinel head node, with the front at
 * head.prev and the back at head.next. get finds an equal element and moves it to the front, so
 * recently used entries stay front-most; the add, remove and index methods share the same ring and
 * size count.
 */
package unnamed;

public final class MruList {
   public ListNode head;
   public int size;

   public MruList() {
      this.head = new ListNode(this, null, null, null);
      this.size = 0;
      // An empty ring has the sentinel linked to itself both ways, so loops stop on reaching head.
      this.head.prev = this.head.next = this.head;
   }

   public final Object get(Object value) {
      ListNode node = null;

      // Search from head.prev (most recently used)
      for(ListNode n = this.head.prev; n != this.head; n = n.prev) {
         if (n.value.equals(value)) {
            node = n;
            break;
         }
      }

      if (node == null) {
         return null;
      } else {
         // A node whose next is already head sits at the front, so it is left in place.
         if (node.next != this.head) {
            // Unlink node
            node.next.prev = node.prev;
            node.prev.next = node.next;

            // Move to front (most recently used)
            node.prev = this.head.prev;
            node.prev.next = node;
            node.next = this.head;
            this.head.prev = node;
         }

         return node.value;
      }
   }

   public final void addFirst(Object value) {
      this.insertBefore(value, this.head.prev);
   }

   public final void addLast(Object value) {
      this.insertBefore(value, this.head);
   }

   public final Object removeFirst() {
      return this.removeNode(this.head.prev);
   }

   public final Object removeLast() {
      return this.removeNode(this.head.next);
   }

   public final Object removeAt(int index) {
      return this.removeNode(this.nodeAt(index));
   }

   public final Object valueAt(int index) {
      return this.nodeAt(index).value;
   }

   private void insertBefore(Object value, ListNode nextNode) {
      ListNode newNode = new ListNode(this, value, nextNode, nextNode.next);
      newNode.next.prev = newNode;
      newNode.prev.next = newNode;
      this.size++;
   }

   private ListNode nodeAt(int index) {
      ListNode current = this.head;

      // Index 0 is the front; back-half indexes walk along next instead, e.g. size 4, index 3
      // takes one step to head.next.
      if (index >= this.size >> 1) {
         // Walk back from the far end
         for (int i = this.size; i > index; i--) {
            current = current.next;
         }
      } else {
         // Walk forward from the start
         for (int i = 0; i <= index; i++) {
            current = current.prev;
         }
      }

      return current;
   }

   public Object removeNode(ListNode node) {
      // Removing from an empty list reaches the sentinel, so removeFirst and removeLast then throw
      // NullPointerException.
      if (node == this.head) {
         throw new NullPointerException();
      } else {
         // Unlink node
         node.next.prev = node.prev;
         node.prev.next = node.next;
         this.size--;
         return node.value;
      }
   }
}
