/*
 * Holds one city's map position, kind, owner, income and capacity, with the name looked up from a
 * fixed table. Income is kept in 10..999, and a tier of 0, 1 or 2 is derived from it. The tier
 * then sets how high capacity may go. The grow methods raise income or capacity by amounts that
 * depend on the kind, and they go through the same clamping as the setters.
 */
package unnamed;

public final class City {
	private byte nameIndex;
	private String name;
	private int x;
	private int y;
	private byte type;
	private byte tier;
	private int income;
	private int capacity;
	private byte owner;
	public static final String[] cityNames = new String[] {
		"洛阳", "长安", "成都", "汉中", "建业", "建安", "江夏", "幽州", "扬州", "安定", "涪陵", "辽东", "并州", "青州", "冀州", "西安",
		"凉州", "西平", "新野", "永晶", "云南", "衡阳", "郁林", "零陵", "长沙", "交州", "荆州", "徐州", "允州", "予州"
	};
	public static final String[] sizeNames = new String[] { "小型", "中型", "大型" };
	public static final String[] typeNames = new String[] { "商业", "要塞" };

	public City() {}

	/**
	 * Expects seven values in this order: name index, x, y, kind, income, capacity, owner. Income
	 * must be set before capacity, because the capacity cap is read from the tier that setIncome
	 * derives.
	 */
	public City(final int[] data) {
		this.nameIndex = (byte)data[0];
		this.x = data[1];
		this.y = data[2];
		this.type = (byte)data[3];
		this.setIncome(data[4]);
		this.setCapacity(data[5]);
		this.owner = (byte)data[6];
		// The name is fixed here, and the no-argument constructor leaves it null.
		this.name = cityNames[nameIndex];
	}

	public final byte getNameIndex() {
		return this.nameIndex;
	}

	public final String getName() {
		return this.name;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final byte getType() {
		return this.type;
	}

	public final byte getTier() {
		return this.tier;
	}

	public final int getIncome() {
		return this.income;
	}

	public final int getCapacity() {
		return this.capacity;
	}

	public final void setIncome(final int income) {
		this.income = income;
		this.updateTier();
	}

	public final void addIncome(final int amount) {
		this.income += amount;
		this.updateTier();
	}

	/**
	 * Clamps income first and then derives the tier. For example, income 190 plus 40 from
	 * growIncome gives 230, which is tier 1; an income of 5 becomes 10, which is tier 0.
	 */
	private void updateTier() {
		if (this.income < 10) {
			this.income = 10;
		} else if (this.income > 999) {
			this.income = 999;
		}
		if (this.income <= 200) {
			this.tier = 0;
			return;
		}
		if (this.income <= 300) {
			this.tier = 1;
			return;
		}
		this.tier = 2;
	}

	public final void setCapacity(final int capacity) {
		this.capacity = capacity;
		this.clampCapacity();
	}

	public final void addCapacity(final int amount) {
		this.capacity += amount;
		this.clampCapacity();
	}

	/**
	 * Caps capacity at 2000, 3000 or 5000 for tiers 0, 1 and 2. The cap is applied only when
	 * capacity changes, so a new tier takes effect on the next capacity update.
	 */
	private void clampCapacity() {
		if (this.capacity < 0) {
			this.capacity = 0;
		}
		if (this.tier == 0) {
			if (this.capacity > 2000) {
				this.capacity = 2000;
			}
		} else if (this.tier == 1) {
			if (this.capacity > 3000) {
				this.capacity = 3000;
			}
		} else if (this.tier == 2 && this.capacity > 5000) {
			this.capacity = 5000;
		}
	}

	public final int getOwner() {
		return this.owner;
	}

	public final void setOwner(final byte owner) {
		this.owner = owner;
	}

	/**
	 * Cities of any type but 0 and 1 do not grow.
	 */
	public final void growCapacity() {
		// A type 0 city at 1980 capacity and tier 0 grows to 2030, which is clamped back to 2000.
		if (this.type == 0) {
			this.addCapacity(50);
			return;
		}
		if (this.type == 1) {
			this.addCapacity(100);
		}
	}

	/**
	 * Commercial cities (type 0) gain more income per step than fortresses (type 1).
	 */
	public final void growIncome() {
		if (this.type == 0) {
			this.addIncome(40);
			return;
		}
		if (this.type == 1) {
			this.addIncome(20);
		}
	}
}
