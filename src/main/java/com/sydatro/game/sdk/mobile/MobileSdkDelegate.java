package com.sydatro.game.sdk.mobile;

import com.sydatro.game.sdk.third.BillingCallback;

/**
 * Pays a billing point through the carrier SDK (GameInterface.doBilling).
 */
public class MobileSdkDelegate {

	/**
	 * SDK billing indexes by point id 0-14 (ThirdSdkDelegate.registerItems). The carrier's real
	 * values are configuration that the project does not hold.
	 */
	static final String[] codes = { "000", "001", "002", "003", "004", "005", "006", "007", "008",
			"009", "010", "011", "012", "013", "014" };

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static MobileSdkDelegate instance = new MobileSdkDelegate();

	/**
	 * Private, so getInstance is the only way to reach it.
	 */
	private MobileSdkDelegate() {
	}

	public static MobileSdkDelegate getInstance() {
		return instance;
	}

	public void payByIndex(int pointId, BillingCallback callback) {
		new MobileSdkDelegate$1(this, callback, pointId).onHandle();
	}
}
