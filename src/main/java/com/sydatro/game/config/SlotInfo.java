/*
 * Plain holder of a slot's index, display scale, experience cap and gold reward. It does no
 * validation, and every number starts at 0 until its setter runs.
 */
package com.sydatro.game.config;

public class SlotInfo {

	private int index;
	private float scale;
	private int maxExp;
	private int rewardGold;

	public int getIndex() {
		return index;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMaxExp() {
		return maxExp;
	}

	public void setMaxExp(int maxExp) {
		this.maxExp = maxExp;
	}

	public int getRewardGold() {
		return rewardGold;
	}

	public void setRewardGold(int rewardGold) {
		this.rewardGold = rewardGold;
	}

	public float getScale() {
		return scale;
	}

}
