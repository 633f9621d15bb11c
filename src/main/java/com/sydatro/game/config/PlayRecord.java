package com.sydatro.game.config;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Mutable play record; the add methods accumulate with no overflow check, and only coins are
 * floored at zero.
 */
public class PlayRecord {

	private int coins;
	private List tagsA;
	private List tagsB;
	private List tagsC;
	private int hits;
	private int misses;
	private int wins;
	private int losses;
	private String startTime;
	private String endTime;
	private long totalTime;
	private int rank;
	private int bonus;
	private int level;
	private int points;
	private int stars;
	private int lives;

	public int getCoins() {
		return coins;
	}

	/**
	 * Stored total plus time elapsed since start; a bad start time makes the elapsed part 0.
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

	public void setTagsA(String value) {
		try {
			// Null or empty input keeps the previous list rather than clearing it.
			if (value != null && !"".equals(value)) {
				// Arrays.asList gives a fixed-size list, so later add or remove on it throws.
				this.tagsA = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setTagsA(List tagsA) {
		this.tagsA = tagsA;
	}

	public long getMillisSinceStart(Date time) {
		long total = 0;
		try {
			Date start = SpriteHelper.parseDefaultDate(getStartTime());
			// Negative if the given time precedes the start.
			total = time.getTime() - start.getTime();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return total;
	}

	public String joinTagsA() {
		if (tagsA == null || tagsA.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : tagsA) {
			// Every item gets a trailing comma, e.g. [a, b] -> "a,b,"; split(",") later drops the
			// empty tail, so round trips hold.
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	/** Formats milliseconds as days/hours/minutes/seconds, skipping zero parts. */
	public String formatDuration(long duration) {
		String format = "";
		try {
			// Example: 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
			long d = (long) (duration / (24 * 60 * 60 * 1000));
			long h = (long) (duration / (60 * 60 * 1000) - d * 24);
			long m = (long) (duration / (60 * 1000) - d * 24 * 60 - h * 60);
			long s = (long) (duration / (1000) - d * 24 * 60 * 60 - h * 60
					* 60 - m * 60);
			String dl = d > 0 ? d + "天" : "";
			String hl = h > 0 ? h + "小时" : "";
			String ml = m > 0 ? m + "分钟" : "";
			String sl = s > 0 ? s + "秒" : "";
			// Zero or sub-second durations yield an empty string; negative parts are also dropped.
			format = dl + hl + ml + sl;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return format;
	}

	public void addCoins(int coins) {
		this.coins += coins;
		// Floors at zero, so overspending never leaves a negative balance.
		if (this.coins <= 0) {
			this.coins = 0;
		}
	}

	public void setTagsB(String value) {
		try {
			if (value != null && !"".equals(value)) {
				this.tagsB = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setTagsB(List tagsB) {
		this.tagsB = tagsB;
	}

	public String joinTagsB() {
		if (tagsB == null || tagsB.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : tagsB) {
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	public void setTagsC(String value) {
		try {
			if (value != null && !"".equals(value)) {
				this.tagsC = Arrays.asList(value.split(","));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public String joinTagsC() {
		if (tagsC == null || tagsC.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object object : tagsC) {
			builder.append(object).append(",");
		}
		return builder.toString();
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void addHits(int hits) {
		this.hits += hits;
	}

	public int getHits() {
		return hits;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setMisses(int misses) {
		this.misses = misses;
	}

	public int getMisses() {
		return misses;
	}

	public void addMisses(int misses) {
		this.misses += misses;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getLosses() {
		return losses;
	}

	public void addWins(int wins) {
		this.wins += wins;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public String getEndTime() {
		return endTime;
	}

	public void addLosses(int losses) {
		this.losses += losses;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getTotalDuration() {
		long total = 0;
		try {
			total = getTotalTime() + getDuration();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return total;
	}

	public void addRank(int rank) {
		this.rank += rank;
	}

	public long getDuration() {
		long duration = 0;
		try {
			Date start = SpriteHelper.parseDefaultDate(getStartTime());
			Date end = SpriteHelper.parseDefaultDate(getEndTime());
			// Returns 0 if either time is missing or unparsable.
			duration = end.getTime() - start.getTime();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return duration;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public int getRank() {
		return rank;
	}

	public void addBonus(int bonus) {
		this.bonus += bonus;
	}

	public int getBonus() {
		return bonus;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void addLevel(int level) {
		this.level += level;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getStars() {
		return stars;
	}

	public void addPoints(int points) {
		this.points += points;
	}

	public int getLives() {
		return lives;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public void addStars(int stars) {
		this.stars += stars;
	}

	/**
	 * Field order here is the serialised layout; changing it breaks anything reading by position.
	 */
	public String[] toStringArray() {
		List data = new ArrayList();
		data.add(String.valueOf(getCoins()));
		data.add(joinTagsA());
		data.add(joinTagsB());
		data.add(joinTagsC());
		data.add(String.valueOf(getHits()));
		data.add(String.valueOf(getMisses()));
		data.add(String.valueOf(getWins()));
		data.add(String.valueOf(getLosses()));
		// May add null entries when times are unset.
		data.add(getStartTime());
		data.add(getEndTime());
		data.add(String.valueOf(getTotalTime()));
		data.add(String.valueOf(getRank()));
		data.add(String.valueOf(getBonus()));
		data.add(String.valueOf(getLevel()));
		data.add(String.valueOf(getPoints()));
		data.add(String.valueOf(getStars()));
		data.add(String.valueOf(getLives()));
		String[] values = new String[] {};
		return (String[]) data.toArray(values);
	}

	public String getSummary() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getHits()).append(",").append(getMisses()).append(",")
				.append(formatDuration(getTotalTimeAt(new Date())));
		return buffer.toString();
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public void addLives(int lives) {
		this.lives += lives;
	}

}
