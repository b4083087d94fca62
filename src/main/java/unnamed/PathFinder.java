/*
 * Finds a route between two tile cells for an actor with a best-first search over four neighbours,
 * keeping open and closed nodes in static linked lists headed by empty sentinel nodes. findPath
 * turns pixel positions into cells and expands the cheapest open node until it reaches the goal or
 * runs out. It then walks parent links back and stores the route in the actor's path and
 * pathIndex. The lists and goal cell are static and so are shared by all instances; each call
 * clears both lists at its start and end.
 */
package unnamed;

 public final class PathFinder {
    private BattleScreen battle;
    protected static int cellX;
    protected static int cellY;

    private final static int[] dx= new int[]{0,-1,0,1};
    private final static int[] dy = new int[]{-1,0,1,0};
    private static PathNode openList = new PathNode();
    private static PathNode closedList = new PathNode();

    public PathFinder(BattleScreen battle)
    {
        this.battle = battle;
    }

    public final int[] findPath(MoveableBlock actor, int targetX, int targetY)
    {
        // Pixel positions become cells by integer division, so any pixel inside a tile maps to
        // that tile's cell.
        int startX = actor.posX / TileMap.tileSize;
        int startY = actor.posY / TileMap.tileSize;
        int goalX = targetX / TileMap.tileSize;
        int goalY = targetY / TileMap.tileSize;

        cellX = goalX;
        cellY = goalY;
        openList.next = null;
        closedList.next = null;
        PathNode node = new PathNode(startX, startY, null);
        addToList(openList, node);

        while (openList.next != null) {
            node = openList.next;

            // pick the cheapest open node
            for (PathNode j = node.next; j != null; j = j.next) {
                // Strict comparison keeps the earliest-added node on ties.
                if (j.cost < node.cost) {
                    node = j;
                }
            }

            if (node.y == cellY && node.x == cellX) {
                break;
            }

            // The node goes on the closed list before it is unlinked; clearing its next pointer
            // below also ends the closed list, which would otherwise run on into the rest of the
            // open list.
            addToList(closedList, node);
            PathNode cur = openList;
            PathNode target = node;
            PathNode prev = cur;

            // unlink the chosen node from the open list
            for (cur = cur.next; cur != null; cur = cur.next) {
                if (cur == target) {
                    prev.next = cur.next;
                    cur.next = null;
                    break;
                }
                prev = cur;
            }

            for (int i = 0; i < 4; ++i) {
                int nx = node.x + dx[i];
                int ny = node.y + dy[i];
                // A cell already open keeps its first parent and is never re-costed; cells off the
                // map, already seen, or not walkable for this actor are skipped.
                if (nx >= 0 && nx < battle.map.cols && ny >= 0 && ny < battle.map.rows && !isInList(nx, ny, openList) && !isInList(nx, ny, closedList) && battle.map.isWalkable(actor, nx, ny)) {
                    addToList(openList, new PathNode(nx, ny, node));
                }
            }
        }

        int[] trace;
        // With the open list empty and the last node not the goal, no route exists; searching
        // from the goal's own cell still yields a one-cell path.
        if (openList.next == null && (node.x != cellX || node.y != cellY)) {
            actor.path = null;
        } else {
            trace = new int[512];
            int length = 0;

            // cells are packed as (y << 16) + x, collected from goal back to start
            for (PathNode node2 = node; node2 != null; node2 = node2.parent) {
                // The buffer takes at most 512 cells; for x=3, y=5 the packed value is (5 << 16) +
                // 3 = 327683.
                trace[length++] = (node2.y << 16) + node2.x;
            }

            actor.path = new int[length];

            for (int i = 0; i < length; ++i) {
                // Reversing puts the start cell at index 0 and the goal cell last.
                actor.path[length - i - 1] = trace[i];
            }

            actor.pathIndex = 0;
        }

        openList.next = null;
        closedList.next = null;
        trace = actor.path;
        return trace;
    }

    private static void addToList(PathNode head, PathNode node) {
        PathNode list = head;
        for (; list.next != null; list = list.next) {
        }
        list.next = node;
    }

    private static boolean isInList(int x, int y, PathNode head) {
        boolean match = false;
        for (PathNode list = head.next; list != null; list = list.next) {
            if (list.x == x && list.y == y) {
                match = true;
                break;
            }
        }
        return match;
    }
}
