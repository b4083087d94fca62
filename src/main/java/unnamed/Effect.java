/*
 * Plays one action of the shared "/effect" animation at a fixed point until the action finishes,
 * then stops updating and drawing. load must run before update or draw, and unload releases the
 * animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {

	private int posX, posY;
	private Animation animation;
	private byte effectId;
	
	private boolean finished = false;
	/**
	 * Updates to wait before animating; while positive, each update only counts it down.
	 */
	private int delay = 0;
	
	public static byte 
		TYPE_DEFAULT = 0,
		TYPE_ALT = 1;
	
	public Effect (byte type, int x, int y) {

		effectId = type;
		posX = x; posY = y;
		finished = false;
		
	}// end Effect
	
	public Effect () {}
	
	/**
	 * Releases any earlier animation before reloading, so repeated loads never hold two.
	 */
	public final void load() { 
		if (animation != null) {
			animation.dispose();
			animation = null;
		}
		animation = new Animation("/effect"); 
	}// end load
	
	public final void unload() { 
		if (animation != null) {
			animation.dispose();
			animation = null;
		}
	}// end unload
	
	public final boolean isFinished() {
		return finished;
	}// end isFinished
	
	public final void update () {
		
		if (delay > 0) { delay--; return; }
		if (!finished) {
		
			// The effect id picks the action, advanced one step per update.
			animation.advance(effectId, 1);
			if (animation.isFinished()) finished = true;
		
		}// end animating
		
	}// end update
	
	public final void draw (Graphics g) {

		if (!finished) animation.draw(g, posX, posY);
	
	}// end draw

}// end class
