/*
 * Holds a map name, an area, an entry point, a city index and a facing value that the constructor
 * chooses from a side number.
 */
package unnamed;

public final class Unit {
	public String mapName;
	public int cityIndex;
	public int facing;
	public FrameInfo area;
	public int entryX;
	public int entryY;

	/**
	 * side picks the facing that passes the exit; any other side keeps facing 0.
	 */
	public Unit(final String mapName, final FrameInfo area, final int entryX, final int entryY, final int cityIndex, final int side) {
		this.mapName = mapName;
		this.area = area;
		this.entryX = entryX;
		this.entryY = entryY;
		this.cityIndex = cityIndex;
		// The four facing values are steps of 18: sides 1, 0, 3 and 2 give 0, 18, 36 and 54.
		switch (side) {
		case 0:
			this.facing = 18;
			return;
		case 1:
			this.facing = 0;
			return;
		case 2:
			this.facing = 54;
			return;
		case 3:
			this.facing = 36;
			return;
		default:
			return;
		}
	}
}
