package com.sydatro.game.config;

/**
 * Plain slot data holder; scale defaults to 0 until set, and no field is validated.
 */
public class SlotInfo {

	private int index;
	private float scale;
	private int size;
	private int level;

	public int getIndex() {
		return index;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getScale() {
		return scale;
	}

}
