package com.sydatro.game.config;

/**
 * Plain per-stage data holder. Title is write-only here and has no getter, so any reader must come
 * from elsewhere.
 */
public class StageInfo {
	private String title;
	private int cost;
	private int limit;
	private int index;
	private int star;
	private int bonus;
	/**
	 * Compared against nothing in this class; setters accept any value without range checks.
	 */
	private int unlockLevel;
	private String icon;
	private String description;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getUnlockLevel() {
		return unlockLevel;
	}

	public void setUnlockLevel(int unlockLevel) {
		this.unlockLevel = unlockLevel;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

}
