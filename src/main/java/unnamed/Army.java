package unnamed;

/**
 * A named army that starts with no soldiers, not ready, at strength 20.
 */
public final class Army {
	public String name;
	public int soldiers;
	public boolean ready;
	public int strength = 20;

	public Army(String name) {
		this.name = name;
		this.soldiers = 0;
		this.ready = false;
	}
}
