package unnamed;

import java.util.Vector;

/**
 * A ruling side and the cities it holds. Gold stays in 0..99999 and the moves left in a round in 0..9.
 */
public final class Faction {
	private int gold;
	private int moves;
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

	public final int getMoves() {
		return this.moves;
	}

	public final void setMoves(int moves) {
		if (moves < 0) {
			moves = 0;
		} else if (moves > 9) {
			moves = 9;
		}
		this.moves = moves;
	}

	public final void spendMove() {
		--this.moves;
		if (this.moves < 0) {
			this.moves = 0;
		}
	}

	/**
	 * Moves are set from city count: 1 gives 3, 2 gives 4, 3-5 give 5, 6-8 give 6, 9-12 give 7,
	 * 13-16 give 8, 17 or more give 9. With no cities, the moves are left unchanged.
	 */
	public final void resetMoves() {
		final int size;
		if ((size = this.members.size()) == 1) {
			this.setMoves(3);
			return;
		}
		if (size == 2) {
			this.setMoves(4);
			return;
		}
		if (size >= 3 && size <= 5) {
			this.setMoves(5);
			return;
		}
		if (size >= 6 && size <= 8) {
			this.setMoves(6);
			return;
		}
		if (size >= 9 && size <= 12) {
			this.setMoves(7);
			return;
		}
		if (size >= 13 && size <= 16) {
			this.setMoves(8);
			return;
		}
		if (size >= 17) {
			this.setMoves(9);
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
