package unnamed;

import java.util.Vector;

/**
 * A ruling side and the cities it holds. Gold stays in 0..99999 and rank in 0..9.
 */
public final class Faction {
	private int gold;
	private int rank;
	private int factionKind;
	private boolean defeated;
	private Vector members;
	public static final String[] commanderNames = new String[] {
		"曹操", "董卓", "袁绍", "孙坚", ""
	};
	public static final String[] actionNames = new String[] {
		"发展", "巩固", "搜索", "道具", "武器", "征税", "征宝", "计略", "攻城", "奇袭"
	};

	public Faction(final int factionKind) {
		this.factionKind = factionKind;
		this.defeated = false;
		this.members = new Vector(2, 2);
	}

	public final int getGold() {
		return this.gold;
	}

	public final void setGold(int gold) {
		if (gold < 0) {
			gold = 0;
		} else if (gold > 99999) {
			gold = 99999;
		}
		this.gold = gold;
	}

	public final void addGold(final int amount) {
		// The sum may exceed the cap for a moment; setGold clamps it back.
		this.gold += amount;
		this.setGold(this.gold);
	}

	public final int getRank() {
		return this.rank;
	}

	public final void setRank(int rank) {
		if (rank < 0) {
			rank = 0;
		} else if (rank > 9) {
			rank = 9;
		}
		this.rank = rank;
	}

	public final void decayRank() {
		--this.rank;
		if (this.rank < 0) {
			this.rank = 0;
		}
	}

	/**
	 * Rank is set from city count: 1 gives 3, 2 gives 4, 3-5 give 5, 6-8 give 6, 9-12 give 7,
	 * 13-16 give 8, 17 or more give 9. With no cities, the rank is left unchanged.
	 */
	public final void updateRank() {
		final int size;
		if ((size = this.members.size()) == 1) {
			this.setRank(3);
			return;
		}
		if (size == 2) {
			this.setRank(4);
			return;
		}
		if (size >= 3 && size <= 5) {
			this.setRank(5);
			return;
		}
		if (size >= 6 && size <= 8) {
			this.setRank(6);
			return;
		}
		if (size >= 9 && size <= 12) {
			this.setRank(7);
			return;
		}
		if (size >= 13 && size <= 16) {
			this.setRank(8);
			return;
		}
		if (size >= 17) {
			this.setRank(9);
		}
	}

	public final void collectIncome() {
		final int size = this.members.size();
		int total = 0;
		for (int j = 0; j < size; ++j) {
			total += ((City)this.members.elementAt(j)).getIncome();
		}
		this.addGold(total);
	}

	public final int getFactionKind() {
		return this.factionKind;
	}

	public final void addMember(final City city) {
		// The city is retagged with this faction's kind. Removing it later leaves the tag in
		// place.
		city.setOwner((byte)this.factionKind);
		this.members.addElement(city);
	}

	public final void removeMember(final City city) {
		if (this.members.contains(city)) {
			this.members.removeElement(city);
		}
	}

	public final void clearMembers() {
		this.members.removeAllElements();
	}

	public final City getMember(final int index) {
		return (City)this.members.elementAt(index);
	}

	public final int getMemberCount() {
		return this.members.size();
	}

	public final boolean isDefeated() {
		return this.defeated;
	}

	public final void setDefeated(final boolean defeated) {
		this.defeated = defeated;
	}
}
