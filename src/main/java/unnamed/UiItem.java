package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image that drifts across its owning map, drawn behind or over the tiles.
 */
public final class UiItem {
	
	public TileMap owner;
	public int worldY;
	public int periodX;
	public int periodY;
	public int tickX;
	public int worldX;
	public int tickY;
	public String imageName;
	public boolean behind;
	
	public Image image;
	
	public UiItem (TileMap parent) {
		owner = parent;
	}

}// end UiItem
