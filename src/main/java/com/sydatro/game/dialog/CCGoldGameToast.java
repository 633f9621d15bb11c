/*
 * Shows a reward toast with the received gold amount on a background frame, then removes itself.
 * The constructor hands the amount to onCallback, which stores it, loads the sprite sheet, builds
 * the frame and number label and attaches the label above everything else. When the start
 * animation ends, a glow is added behind the frame and set spinning, and after blinkDelay seconds
 * the toast dismisses. onDismissed then detaches the glow and the label.
 */
package com.sydatro.game.dialog;

import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.util.LogUtil;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;

public class CCGoldGameToast extends CCDialog{

	private int amount;
	private CCSprite glowSprite;
	private CCLabelAtlas amountLabel;
		
	protected CCGoldGameToast(CCLayer parentLayer, int amount,int zOrder) {
		super(parentLayer, zOrder);
		// amount must be an Integer; onCallback casts it without a null check.
		onCallback(amount);
	}
	
	public static CCGoldGameToast create(CCLayer parentLayer, 
		int amount, int zOrder) {
		return new CCGoldGameToast(parentLayer, amount, zOrder);
	}

	private void initGlow() {
		glowSprite = createSprite("GameToast_Gold_UI_Img_Light.png");
		glowSprite.setAnchorPoint(0.5f, 0.5f);
		glowSprite.setPosition(228f, 96f);
		// Z order -1 draws the glow behind the frame image itself.
		frameSprite.addChild(glowSprite, -1);
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	protected void onCallback(Object eventObj, Object... args) {
		// amount is stored before initBackground, because initAmountLabel reads it when setting
		// the label text.
		setAmount((Integer)eventObj);
		initFrameCache();
		initBackground();
		addAmountLabel();
	}

	protected void initFrameCache() {
		addSpriteFrames("UI/GameToast_Gold.plist");
	}
	
	protected void initBackground() {
		loadFrameSprite("GameToast_Gold_UI_Bg.png");
		initAmountLabel();
	}

	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();
	};
	
	@Override
	public void callback_selector_showStartAnimation() {
		super.callback_selector_showStartAnimation();
		// startAnimation also schedules the dismissal, and the amount is appended to the logged
		// banner event.
		startAnimation();
		// 获取奖励金币
		logBannerUpdate("GETREWARD_", "使用大招_奖励金币x" + amount);
	}
	
	protected void addAmountLabel() {
		// Integer.MAX_VALUE keeps the number above every other child of the frame.
		frameSprite.addChild(amountLabel, Integer.MAX_VALUE);		
	}
	
	@Override
	protected void onDismissed() {
		if(glowSprite != null) {
			glowSprite.removeSelf();
		}
		if(amountLabel != null) {
			amountLabel.removeSelf();
		}
		// Clearing the fields makes light_CallBack's null check skip its work after dismissal.
		glowSprite = null;
		amountLabel = null;
	}
	
	public void initAmountLabel() {
		amountLabel = CCLabelAtlas.label(
			"", "UI/New_Num_x_16x22.png", 16, 22, '0');
		amountLabel.setAnchorPoint(0.5f, 0.5f);
		amountLabel.setPosition(247f, 49f);
		amountLabel.setString(String.valueOf(amount));
	}
	
	@Override
	public String getBannerName() {
		return "获取金币提示框";
	}
	
	/**
	 * Seconds between starting the glow and dismissing; 5f keeps the toast on screen about five
	 * seconds after its start animation.
	 */
	private float blinkDelay = 5f;
	public void startAnimation() {
		initGlow();		
		CCCallFunc lightCallFunc = CCCallFunc.action(this, "light_CallBack");
		CCCallFunc onCancelCallFunc = CCCallFunc.action(this, "onCancel_CallBack");
		CCDelayTime schLight = CCDelayTime.action(blinkDelay);
		// Runs the glow, waits blinkDelay and then dismisses, all on this node's own action.
		CCAction action = CCSequence.actions(lightCallFunc,  schLight, onCancelCallFunc);
		runAction(action);
	}
	
	public void light_CallBack(){
		try {
			if(glowSprite != null) {
				// Each 0.05s step turns 6 degrees with exponential-out easing, about 120 degrees
				// per second, repeating until the sprite is removed.
				CCRepeatForever forever = CCRepeatForever.action(
					CCEaseExponentialOut.action(CCRotateBy.action(0.05f, 6f)));
				glowSprite.runAction(forever);
			}
		} catch (Exception e) {
			LogUtil.logException(e);

		}
	}
	
	public void onCancel_CallBack(){
		try {
			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
}// class end
