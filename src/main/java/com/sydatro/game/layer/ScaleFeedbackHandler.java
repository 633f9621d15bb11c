/*
 * Menu-item handler that gives tap feedback only while the layer's takeGoldIcon exists and is
 * visible: the item scales to 1.2 over 0.1 s and back to 1 over 0.1 s, and true is returned;
 * otherwise nothing runs and it returns false.
 */
package com.sydatro.game.layer;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenuItemSprite;

/**
 * 点击放大事件处理
 */
class ScaleFeedbackHandler extends CCMenuItemSprite.OnSelectedLogicalHandle {
	final CCNewGameLayer layer;

	ScaleFeedbackHandler(CCNewGameLayer layer, CCMenuItemSprite target) {
		super(target);
		this.layer = layer;
	}

	@Override
	public boolean handleLogical(CCMenuItemSprite item) {
		if (layer.takeGoldIcon != null && layer.takeGoldIcon.getVisible()) {
			CCAction action = CCSequence.actions(
					CCScaleTo.action(0.1f, 1.2f),
					CCScaleTo.action(0.1f, 1f));
			item.runAction(action);
			return true;
		}
		return false;
	}
}
