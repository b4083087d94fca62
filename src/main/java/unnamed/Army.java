package unnamed;

/**
 * A reward line shown in battle: it starts at 0 ticks, not expired, and lives 20 frames.
 */
public final class Army {
	public String text;
	public int ticks;
	public boolean expired;
	public int lifetime = 20;

	public Army(String text) {
		this.text = text;
		this.ticks = 0;
		this.expired = false;
	}
}
