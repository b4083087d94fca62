/*
 * Keeps MoveableBlock objects in a singly linked chain through their next field, with head as the
 * first element and count as the size; add appends at the tail and findById searches by the level
 * field.
 */
package unnamed;

public final class NodeList {
    public MoveableBlock head;
    public int count;

    public final void add(MoveableBlock node) {
        if (head == null) {
            head = node;
        } else {
            MoveableBlock actor;
            // Duplicate ids are refused only for levels 0, 1 and below -2; levels -1, -2 and 2 or
            // more are always appended, even when repeated.
            if (node.level == -1 || node.level == -2 || node.level >= 2 || findById(node.level) == null) {
                for (actor = head; actor.next != null; ) {
                    actor = actor.next;
                }
                actor.next = node;
            } else {
                // an actor with this id is already in the list
                return;
            }
        }
        count++;
    }

    public final MoveableBlock findById(int id) {
        MoveableBlock node = head;
        while (node != null) {
            if (node.level == id) {
                return node;
            } else node = node.next;
        }
        return null;
    }

    public final void clear() {
        if (head == null) return;
        head.next = null;
        head = null;
        count = 0;
    }
}
