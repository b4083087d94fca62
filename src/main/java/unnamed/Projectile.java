/*
 * A projectile moving on the map under per-update speed and acceleration while playing one action
 * of its clip. draw turns map coordinates into screen ones by subtracting the view offset, reset
 * returns it to its spawn point and starting motion, and dispose releases the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Projectile extends Actor2 {

	private int speedX, speedY;
	private int accelX, accelY;
	public int originX, originY;
	
	private int initSpeedX, initSpeedY;
	private int initAccelX, initAccelY;

	public int stage;
	public int duration;
	public boolean active;
	public boolean reversed;
	public Animation animation;
	
	public Projectile () {}
	
	public Projectile (int posX, int posY, int sX, int sY, int acX, int acY, int tSpeedX, int tSpeedY, int time, boolean spawnTargeted, boolean flipBypass, Animation clip, int actId) {
		this.posX = posX; this.posY = posY;
		speedX = 0; speedY = 0;
		accelX = 0; accelY = 0;
		originX = posX; originY = posY;
		initSpeedX = 0; initSpeedY = 0;
		initAccelX = 0; initAccelY = 0;

		stage = 3;
		duration = time;
		active = true;
		reversed = false;
		animation = clip;
		action = actId;
	}
	
	public void update() {
		// Position moves by the old speed before acceleration is added: speed 2 with acceleration
		// 1 moves 2, then 3, then 4.
		this.posX += speedX; this.posY += speedY;
		speedX += accelX; speedY += accelY;
		// reversed plays the clip backwards one step per update.
		if (reversed) animation.advance(action, -1);
		else animation.advance(action, 1);
	}// end update

	public final void reset () { 
		posX = originX; posY = originY;
		// Restores the starting motion stored at construction, so a reset shot replays its path
		// from the origin.
		accelX = initAccelX; accelY = initAccelY;
		speedX = initSpeedX; speedY = initSpeedY;
	}// end reset
	
	public final void dispose () {
		animation.dispose();
		animation = null;
	}// end dispose
	
	public final void draw(Graphics g, int mapOfX, int mapOfY) {
		animation.draw(g, posX - mapOfX, posY - mapOfY);
	}// end draw
	
	public final int getY () { return posY; }
	
	/**
	 * Stops a moving shot; the battle then removes it once it leaves the map or its clip ends.
	 */
	public final void destroy () {
		active = false;
	}

	public final void onFinish () {
		
	}
	
}// end class
