/*
 * Search node for path finding, scored by steps from the start plus Manhattan distance to
 * PathFinder's target cell.
 */
package unnamed;

public final class PathNode {
	
	public PathNode () {}
	
	public PathNode (int posX, int posY, PathNode linked) {
		
		x = posX; y = posY;
		parent = linked;
		// Node (2,3) under a depth-1 parent with target (5,7): heuristic 7, depth 2, cost 9.
		heuristic = Math.abs(PathFinder.cellY - y) + Math.abs(PathFinder.cellX - x);
		if (parent != null ) depth = parent.depth + 1;
		else depth = 0;
		cost = depth + heuristic;
		
	}// end PathNode
	
	public int x;
	public int y;
	private int depth;
	private int heuristic;
	public int cost;
	
	public PathNode parent;
	public PathNode next;
	
}// end class
