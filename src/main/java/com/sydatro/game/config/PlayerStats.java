package com.sydatro.game.config;

/**
 * Plain holder of one capture_rate row (weapon/zombie rates) with no validation; every field
 * starts at zero until a setter runs.
 */
public class PlayerStats {

	private int zombieId;
	private int recordNo;
	private int weaponId;
	private float expectRate;
	private float weight;
	private float rate;

	public int getZombieId() {
		return zombieId;
	}

	public void setExpectRate(float expectRate) {
		this.expectRate = expectRate;
	}

	public void setRecordNo(int recordNo) {
		this.recordNo = recordNo;
	}

	public float getExpectRate() {
		return expectRate;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setWeaponId(int weaponId) {
		this.weaponId = weaponId;
	}

	public float getWeight() {
		return weight;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setZombieId(int zombieId) {
		this.zombieId = zombieId;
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
