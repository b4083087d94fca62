/*
 * Wraps one animation with an int pair that screens pass to the animation as action and step, plus
 * visibility flags.
 */
package unnamed;

public final class Actor {

	public Animation sprite;
	public int posX, posY;
	public boolean visible, flipped;
	
	public Actor (String filename, int premade, boolean flip) {
		
		sprite = new Animation(filename, false);
		
	}// end Actor
	
	public final void setPosition (int x, int y) {
		
		posX = x; posY = y;
		
	}// end setPosition

}// end Actor
