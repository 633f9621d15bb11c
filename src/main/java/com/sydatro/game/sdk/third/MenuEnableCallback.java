/*
 * Billing callback that runs a follow-up action on success. On failure or cancel, it re-enables
 * the menu item and the layer's touch input.
 */
package com.sydatro.game.sdk.third;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;

class MenuEnableCallback implements BillingCallback {

	final ThirdSdkDelegate owner;
	
	private final LogicalHandleCallBack callback;
	
	private final CCMenuItemSprite sprite;
	
	private final CCLayer layer;
	
	MenuEnableCallback(ThirdSdkDelegate owner, LogicalHandleCallBack callback, CCMenuItemSprite sprite, CCLayer layer) {
		this.owner = owner;
		this.callback = callback;
		this.sprite = sprite;
		this.layer = layer;
	}

	@Override
	public void onSuccess() {
		// Exceptions from the follow-up action are logged rather than passed back to the code that
		// reported success.
		try {
			callback.onHandle();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	@Override
	public void onFailure() {
		// Failure is handled exactly like a cancel, so both restore the menu.
		onCancel();
	}

	@Override
	public void onCancel() {
		try {
			sprite.setIsEnabled(true);
			layer.setIsTouchEnabled(true);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
