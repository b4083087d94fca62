package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder for one menu entry drawn by its owning map.
 */
public final class UiItem {
	
	public TileMap owner;
	public int x;
	public int y;
	public int width;
	public int height;
	public int color;
	public int padding;
	public String text;
	public boolean selected;
	
	public Image icon;
	
	public UiItem (TileMap parent) {
		owner = parent;
	}

}// end UiItem
