package unnamed;

public final class Unit {
	public String name;
	public int level;
	public int frameOffset;
	public FrameInfo unitType;
	public int posX;
	public int posY;

	/**
	 * Variant picks the starting frame block in steps of 18; any other variant keeps offset 0.
	 */
	public Unit(final String name, final FrameInfo frameInfo, final int posX, final int posY, final int level, final int variant) {
		this.name = name;
		this.unitType = frameInfo;
		this.posX = posX;
		this.posY = posY;
		this.level = level;
		switch (variant) {
		case 0:
			this.frameOffset = 18;
			return;
		case 1:
			this.frameOffset = 0;
			return;
		case 2:
			this.frameOffset = 54;
			return;
		case 3:
			this.frameOffset = 36;
			return;
		default:
			return;
		}
	}
}
