package unnamed;

public final class NodeList {
    public Actor head;
    public int count;

    public final void add(Actor node) {
        if (head == null) {
            head = node;
        } else {
            Actor actor;
            // Ids -1, -2 and any id of 2 or more are always appended; only ids 0 and 1 are kept
            // unique, so a second node with either is dropped and count is left unchanged.
            if (node.id == -1 || node.id == -2 || node.id >= 2 || findById(node.id) == null) {
                for (actor = head; actor.other != null; ) {
                    actor = actor.other;
                }
                actor.other = node;
            } else {
                // an actor with this id is already in the list
                return;
            }
        }
        count++;
    }

    public final Actor findById(int id) {
        Actor node = head;
        while (node != null) {
            if (node.id == id) {
                return node;
            } else node = node.other;
        }
        return null;
    }

    public final void clear() {
        if (head == null) return;
        // Only the head's link is cut; nodes further along are not unlinked from each other.
        head.other = null;
        head = null;
        count = 0;
    }
}
