/*
 * Plain holder of one player's name, note, tag, score, kills, gold, level, combo and time. It does
 * no validation, and numbers start at 0. Only gold, time, combo and tag can be read back through
 * accessors here.
 */
package com.sydatro.game.config;

public class PlayerInfo {

	private String name;
	private String note;
	private String tag;
	private int score;
	private int kills;
	private int gold;
	private int level;
	private int combo;
	private int time;

	public int getGold() {
		return gold;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTime() {
		return time;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getCombo() {
		return combo;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTag() {
		return tag;
	}

	public void setKills(int kills) {
		this.kills = kills;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setCombo(int combo) {
		this.combo = combo;
	}

}
