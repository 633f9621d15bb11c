/*
 * Mutable record of one player's coins, holdings, gold totals, kill and card counts, play times
 * and per-kind use counts. Lists cross string storage as comma-joined text, with join* writing it
 * and the String setters splitting it back. Times are date strings parsed by SpriteHelper, and
 * elapsed spans are in milliseconds. toStringArray flattens everything into a fixed-order array.
 */
package com.sydatro.game.config;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PlayRecord {

	private int coins;
	private List holdWeapons;
	private List holdItems;
	private List finishedAchievements;
	private int goldEarned;
	private int goldSpent;
	private int zombieKills;
	private int cardsCollected;
	private String startTime;
	private String endTime;
	/**
	 * This is added to millisecond differences, so it is kept in milliseconds.
	 */
	private long totalTime;
	private int wdssUses;
	private int jgpUses;
	private int xrzcUses;
	private int dmgUses;
	private int xgtsUses;
	private int cgpUses;

	public int getCoins() {
		return coins;
	}

	/**
	 * Stored total plus time from startTime to the given moment. An unparseable start adds 0.
	 */
	public long getTotalTimeAt(Date time) {
		long total = 0;
		try {
			total = getTotalTime() + getMillisSinceStart(time);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return total;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * A null or empty string leaves the list unchanged. The result is a fixed-size list. split
	 * drops trailing empty strings, so "a,b," from joinHoldWeapons reads back as [a, b].
	 */
	public void setHoldWeapons(String value) {
		try {
			if (value != null && !"".equals(value)) {
				this.holdWeapons = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setHoldWeapons(List holdWeapons) {
		this.holdWeapons = holdWeapons;
	}

	/**
	 * Negative when time is before the start. Returns 0 if startTime is missing or cannot be
	 * parsed.
	 */
	public long getMillisSinceStart(Date time) {
		long total = 0;
		try {
			Date start = SpriteHelper.parseDefaultDate(getStartTime());
			total = time.getTime() - start.getTime();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return total;
	}

	/**
	 * Every element is followed by a comma, the last included: [a, b] gives "a,b,".
	 */
	public String joinHoldWeapons() {
		if (holdWeapons == null || holdWeapons.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : holdWeapons) {
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	/** Formats milliseconds as days/hours/minutes/seconds, skipping zero parts. */
	public String formatDuration(long duration) {
		String format = "";
		try {
			long d = duration / (24 * 60 * 60 * 1000);
			long h = duration / (60 * 60 * 1000) - d * 24;
			long m = duration / (60 * 1000) - d * 24 * 60 - h * 60;
			long s = duration / (1000) - d * 24 * 60 * 60 - h * 60
					* 60 - m * 60;
			String dl = d > 0 ? d + "天" : "";
			String hl = h > 0 ? h + "小时" : "";
			String ml = m > 0 ? m + "分钟" : "";
			String sl = s > 0 ? s + "秒" : "";
			format = dl + hl + ml + sl;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return format;
	}

	/**
	 * A negative argument spends coins. Any result at or below 0 is clamped to 0, which the gold
	 * adders do not do.
	 */
	public void addCoins(int coins) {
		this.coins += coins;
		if (this.coins <= 0) {
			this.coins = 0;
		}
	}

	public void setHoldItems(String value) {
		try {
			if (value != null && !"".equals(value)) {
				this.holdItems = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setHoldItems(List holdItems) {
		this.holdItems = holdItems;
	}

	public String joinHoldItems() {
		if (holdItems == null || holdItems.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : holdItems) {
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	public void setFinishedAchievements(String value) {
		try {
			if (value != null && !"".equals(value)) {
				this.finishedAchievements = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setGoldEarned(int goldEarned) {
		this.goldEarned = goldEarned;
	}

	public String joinFinishedAchievements() {
		if (finishedAchievements == null || finishedAchievements.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : finishedAchievements) {
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void addGoldEarned(int goldEarned) {
		this.goldEarned += goldEarned;
	}

	public int getGoldEarned() {
		return goldEarned;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setGoldSpent(int goldSpent) {
		this.goldSpent = goldSpent;
	}

	public int getGoldSpent() {
		return goldSpent;
	}

	public void addGoldSpent(int goldSpent) {
		this.goldSpent += goldSpent;
	}

	public int getZombieKills() {
		return zombieKills;
	}

	public void setZombieKills(int zombieKills) {
		this.zombieKills = zombieKills;
	}

	public int getCardsCollected() {
		return cardsCollected;
	}

	public void addZombieKills(int zombieKills) {
		this.zombieKills += zombieKills;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setCardsCollected(int cardsCollected) {
		this.cardsCollected = cardsCollected;
	}

	public String getEndTime() {
		return endTime;
	}

	public void addCardsCollected(int cardsCollected) {
		this.cardsCollected += cardsCollected;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setWdssUses(int wdssUses) {
		this.wdssUses = wdssUses;
	}

	/**
	 * Uses the stored endTime, whereas getTotalTimeAt measures to a caller-supplied moment.
	 */
	public long getTotalDuration() {
		long total = 0;
		try {
			total = getTotalTime() + getDuration();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return total;
	}

	public void addWdssUses(int wdssUses) {
		this.wdssUses += wdssUses;
	}

	/**
	 * Returns 0 if either time string is missing or cannot be parsed.
	 */
	public long getDuration() {
		long duration = 0;
		try {
			Date start = SpriteHelper.parseDefaultDate(getStartTime());
			Date end = SpriteHelper.parseDefaultDate(getEndTime());
			duration = end.getTime() - start.getTime();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return duration;
	}

	public void setJgpUses(int jgpUses) {
		this.jgpUses = jgpUses;
	}

	public int getWdssUses() {
		return wdssUses;
	}

	public void addJgpUses(int jgpUses) {
		this.jgpUses += jgpUses;
	}

	public int getJgpUses() {
		return jgpUses;
	}

	public void setXrzcUses(int xrzcUses) {
		this.xrzcUses = xrzcUses;
	}

	public int getXrzcUses() {
		return xrzcUses;
	}

	public void addXrzcUses(int xrzcUses) {
		this.xrzcUses += xrzcUses;
	}

	public int getDmgUses() {
		return dmgUses;
	}

	public void setDmgUses(int dmgUses) {
		this.dmgUses = dmgUses;
	}

	public int getXgtsUses() {
		return xgtsUses;
	}

	public void addDmgUses(int dmgUses) {
		this.dmgUses += dmgUses;
	}

	public int getCgpUses() {
		return cgpUses;
	}

	public void setXgtsUses(int xgtsUses) {
		this.xgtsUses = xgtsUses;
	}

	public void addXgtsUses(int xgtsUses) {
		this.xgtsUses += xgtsUses;
	}

	/**
	 * Returns 17 entries in fixed positions. The lists become comma-joined strings, and a null
	 * start or end time becomes a null element.
	 */
	public String[] toStringArray() {
		List data = new ArrayList();
		data.add(String.valueOf(getCoins()));
		data.add(joinHoldWeapons());
		data.add(joinHoldItems());
		data.add(joinFinishedAchievements());
		data.add(String.valueOf(getGoldEarned()));
		data.add(String.valueOf(getGoldSpent()));
		data.add(String.valueOf(getZombieKills()));
		data.add(String.valueOf(getCardsCollected()));
		data.add(getStartTime());
		data.add(getEndTime());
		data.add(String.valueOf(getTotalTime()));
		data.add(String.valueOf(getWdssUses()));
		data.add(String.valueOf(getJgpUses()));
		data.add(String.valueOf(getXrzcUses()));
		data.add(String.valueOf(getDmgUses()));
		data.add(String.valueOf(getXgtsUses()));
		data.add(String.valueOf(getCgpUses()));
		return (String[]) data.toArray(new String[] {});
	}

	/**
	 * Gives "earned,spent,duration", with the duration measured up to now.
	 */
	public String getSummary() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getGoldEarned()).append(",").append(getGoldSpent()).append(",")
				.append(formatDuration(getTotalTimeAt(new Date())));
		return buffer.toString();
	}

	public void setCgpUses(int cgpUses) {
		this.cgpUses = cgpUses;
	}

	public void addCgpUses(int cgpUses) {
		this.cgpUses += cgpUses;
	}

}
