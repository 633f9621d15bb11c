package com.sydatro.game.config;

/**
 * Plain holder of per-player values with no validation; every field starts at zero until a setter
 * runs.
 */
public class PlayerStats {

	private int total;
	private int count;
	private int maxCount;
	private float speedX;
	private float speedY;
	private float rate;

	public int getTotal() {
		return total;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getSpeedX() {
		return speedX;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/** A rate of -1 means "unset" and is reported as 0. */
	public float getRate() {
		float real = 0;
		// The exact float -1 is the "unset" sentinel; any other negative value passes through
		// unchanged.
		if (rate != -1) {
			real = rate;
		}
		return real;
	}

}
