/*
 * Plain holder of one stage's title, kill target, reward, index, star count, zombie id, task time,
 * icon and head icon. It does no validation, so numbers default to 0 and strings to null until
 * set.
 */
package com.sydatro.game.config;

public class StageInfo {
	/**
	 * The title has a setter but no getter in this class.
	 */
	private String title;
	private int killCount;
	private int reward;
	private int index;
	private int star;
	private int zombieId;
	private int taskTime;
	private String icon;
	private String headIcon;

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

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getZombieId() {
		return zombieId;
	}

	public void setZombieId(int zombieId) {
		this.zombieId = zombieId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getKillCount() {
		return killCount;
	}

	public void setKillCount(int killCount) {
		this.killCount = killCount;
	}

	public int getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(int taskTime) {
		this.taskTime = taskTime;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getIcon() {
		return icon;
	}

}
