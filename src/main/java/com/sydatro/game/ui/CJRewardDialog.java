/*
 * Shows a reward dialog: a framed panel with a title, a zombie count and a gold count drawn from a
 * digit atlas, plus a back button. The constructor passes both counts through onCallback, which
 * stores them, registers the sprite frames, builds the views and attaches them to the frame. When
 * the show animation ends and the parent is a CCCJNewLayer, the gold reward goes to that layer's
 * callback and the event is logged. The back button dismisses the dialog, and the close callback
 * fires after the base cancel cleanup.
 */
package com.sydatro.game.ui;

import android.view.MotionEvent;

import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;

/**
 * 彩金模式（惊喜奖励）信息提示框<br>
 */
public class CJRewardDialog extends CCDialog {
	private void layoutTitle() {
		String imgName = "GameMode_Dialog_UI_Img_Title.png";
		titleSprite = createSprite(imgName);
		titleSprite.setAnchorPoint(0.5f, 0.5f);
		titleSprite.setPosition(202.0f, 227.0f);
	}

	private void layoutZombieSprite() {
		String spriteName = "GameMode_Dialog_UI_Box_Zombie.png";
		zombieSprite = createSprite(spriteName);
		zombieSprite.setAnchorPoint(0.5f, 0.5f);
		zombieSprite.setPosition(202.0f, 132.0f);
	}

	private void layoutGoldSprite() {
		String spriteName = "GameMode_Dialog_UI_Box_Gold.png";
		goldSprite = createSprite(spriteName);
		goldSprite.setAnchorPoint(0.5f, 0.5f);
		goldSprite.setPosition(202.0f, 84.0f);
	}

	private void layoutZombieLabel() {
		String imageName = "UI/New_Num_x_16x22.png";
		char startCharMap = '0';
		// The atlas holds 16×22 glyphs starting at '0', so a count of 125 draws glyphs 1, 2 and 5.
		zombieLabel = CCLabelAtlas.label("", imageName, 16, 22, startCharMap);
		zombieLabel.setAnchorPoint(0.5f, 0.5f);
		zombieLabel.setPosition(202.0f, 130.0f);
		// Reads zombieReward, so its setter must run before this layout step.
		zombieLabel.setString(String.valueOf(zombieReward));
	}

	private void layoutGoldLabel() {
		String imageName = "UI/New_Num_x_16x22.png";
		char startCharMap = '0';
		goldLabel = CCLabelAtlas.label("", imageName, 16, 22, startCharMap);
		goldLabel.setAnchorPoint(0.5f, 0.5f);
		goldLabel.setPosition(202.0f, 82.0f);
		goldLabel.setString(String.valueOf(goldReward));
	}

	public void setGoldReward(int goldReward) {
		this.goldReward = goldReward;
	}

	@Override
	protected void onCallback(Object sender, Object... args) {
		// The counts are unboxed from args; a missing or non-Integer entry throws here.
		int goldReward = (Integer) args[0];
		int zombieReward = (Integer) args[1];
		setGoldReward(goldReward);
		setZombieReward(zombieReward);
		// The frame sheets are loaded before buildViews creates sprites from their image names.
		initFrameCache();
		buildViews();
		attachChildren();
	}

	protected void initFrameCache() {
		addSpriteFrames("background/Bg_SharedDialog.plist");
		addSpriteFrames("UI/GameMode_Dialog_UI.plist");
	}

	public void btnBack_CallBack(Object sender) {
		try {
			CCMenuItemSprite item = (CCMenuItemSprite) sender;
			// The button and the dialog's touch are disabled before dismiss, so further taps
			// cannot trigger a second dismiss during the fade.
			item.setIsEnabled(false);
			setIsTouchEnabled(false);
			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	protected void buildViews() {
		loadFrameSprite("Bg_SharedDialog_Frame.png");
		createBackButton();
		layoutTitle();
		layoutZombieSprite();
		layoutGoldSprite();
		layoutZombieLabel();
		layoutGoldLabel();
	}

	public void setZombieReward(int zombieReward) {
		this.zombieReward = zombieReward;
	}

	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();
		// The close callback fires only after the base cancel handling has run.
		notifyCloseCallback();
	}

	@Override
	public void callback_selector_showStartAnimation() {
		super.callback_selector_showStartAnimation();
		if (parentLayer instanceof CCCJNewLayer) {
			final CCCJNewLayer parent = (CCCJNewLayer) parentLayer;
			// The layer receives the gold amount and then true; the zombie count is not passed.
			Object[] params = new Object[] { goldReward, true };
			parent.createCallBack(this, params).onHandle();
			String userEvent = "GETREWARD_";
			String extraInfo = "彩金模式奖励_奖励金币x" + goldReward;
			logBannerUpdate(userEvent, extraInfo);
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The back button sits inside frameSprite, so each touch phase is passed to it explicitly
		// before the base handler runs.
		CCMenuItem.ccTouchesBegan(backButton, event);
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItem.ccTouchesEnded(backButton, event);
		return super.ccTouchesEnded(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CCMenuItem.ccTouchesMoved(backButton, event);
		return super.ccTouchesMoved(event);
	}

	@Override
	public void showInParent() {
		super.showInParent();
		SoundManager.playKeyEffect(277);
	}

	protected void attachChildren() {
		// The title and button are on top, and the count labels at 10 draw over the box sprites at
		// 0. Each label sits two units below its box's position, 130 against 132 and 82 against
		// 84.
		frameSprite.addChild(titleSprite, Integer.MAX_VALUE);
		frameSprite.addChild(backButton, Integer.MAX_VALUE);
		frameSprite.addChild(zombieSprite, 0);
		frameSprite.addChild(goldSprite, 0);
		frameSprite.addChild(zombieLabel, 10);
		frameSprite.addChild(goldLabel, 10);
	}

	@Override
	protected void onDismissed() {
		// Each child is removed and its reference nulled, so a second dismissal finds nothing to
		// remove.
		if (backButton != null) {
			backButton.removeSelf();
		}
		if (titleSprite != null) {
			titleSprite.removeSelf();
		}
		if (zombieSprite != null) {
			zombieSprite.removeSelf();
		}
		if (goldSprite != null) {
			goldSprite.removeSelf();
		}
		if (zombieLabel != null) {
			zombieLabel.removeSelf();
		}
		if (goldLabel != null) {
			goldLabel.removeSelf();
		}
		backButton = null;
		titleSprite = null;
		zombieSprite = null;
		goldSprite = null;
		zombieLabel = null;
		goldLabel = null;
	}

	public void createBackButton() {
		String btnName = "GameMode_Dialog_UI_Btn_Back.png";
		CCSprite sprite = createSprite(btnName);
		backButton = CCMenuItemSprite.item(sprite, this,
				"btnBack_CallBack");
		backButton.setAnchorPoint(0.5f, 0.5f);
		backButton.setPosition(363.0f, 50.0f);
		// The button animates on press and uses safe-press mode with a 1.25 response time.
		backButton.setAnimPressMode(true);
		backButton.setSafePressMode(true);
		backButton.setSafeResponseTime(1.25f);
		backButton.setPlaySoundEffect(274);
	}

	/**
	 * The layout is built in the constructor through onCallback with the same argument order that
	 * onCallback reads.
	 */
	protected CJRewardDialog(CCLayer parent, int goldReward, int zombieReward) {
		super(parent);
		Object[] args = new Object[] { goldReward, zombieReward };
		onCallback(this, args);
	}

	public static CJRewardDialog create(CCLayer parent, int goldReward,
			int zombieReward) {
		return new CJRewardDialog(parent, goldReward,
				zombieReward);
	}

	@Override
	public String getBannerName() {
		return "彩金模式结算提示框";
	}

	private CCMenuItemSprite backButton;
	private CCSprite titleSprite;
	private CCSprite goldSprite;
	private CCSprite zombieSprite;
	private CCLabelAtlas goldLabel;
	private CCLabelAtlas zombieLabel;
	private int goldReward;
	private int zombieReward;
}
