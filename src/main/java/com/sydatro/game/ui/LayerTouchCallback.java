/*
 * Deferred touch toggle: onHandle sets the stored layer's touch flag to the value fixed at
 * construction, so the choice is made when the callback is created.
 */
package com.sydatro.game.ui;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

class LayerTouchCallback extends LogicalHandleCallBack {
	final BaseLayer baseLayer;
	private final CCLayer layer;
	private final boolean enabled;

	LayerTouchCallback(BaseLayer baseLayer, CCLayer layer,
			boolean enabled) {
		this.baseLayer = baseLayer;
		this.layer = layer;
		this.enabled = enabled;
	}

	@Override
	public void onHandle() {
		layer.setIsTouchEnabled(enabled);
	}
}
