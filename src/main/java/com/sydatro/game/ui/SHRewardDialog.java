/*
 * Shows the reward dialog for the guard mode result, with the kill count and the gold earned. The
 * constructor routes its two numbers through onCallback, which stores them, loads both plists,
 * builds the views and attaches them to frameSprite, in that order. When the opening animation
 * finishes, the reward is paid through the parent layer if it is a CCSHNewLayer, and the event is
 * logged. The back button dismisses the dialog. The closing animation then notifies the close
 * callback, and onDismissed detaches and clears the views.
 */
package com.sydatro.game.ui;

import android.view.MotionEvent;

import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.layer.CCSHNewLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;

/**
 * 守护模式结算提示框
 */

public class SHRewardDialog extends CCDialog
{
	private CCMenuItemSprite backButton;
	private CCSprite titleSprite, zombieBox, goldBox;
	private CCLabelAtlas killCountLabel, rewardLabel;
	private int reward, killCount;

	protected SHRewardDialog(CCLayer parentLayer, int reward, int killCount)
	{
		super(parentLayer);
		try
		{
			// Setup goes through onCallback; a failure is logged, and the dialog may then be left
			// without its views.
			onCallback(this, Integer.valueOf(reward), Integer.valueOf(killCount));
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	public static SHRewardDialog create(CCLayer parentLayer, int reward,
			int killCount)
	{
		return new SHRewardDialog(parentLayer, reward, killCount);
	}

	private void createTitle()
	{
		titleSprite = createSprite("GameMode_Dialog_UI_Img_Title.png");
		titleSprite.setAnchorPoint(0.5f, 0.5f);
		titleSprite.setPosition(202, 227);
	}

	private void createZombieBox()
	{
		zombieBox = createSprite("GameMode_Dialog_UI_Box_Zombie.png");
		zombieBox.setAnchorPoint(0.5f, 0.5f);
		zombieBox.setPosition(202, 132);
	}

	private void createGoldBox()
	{
		goldBox = createSprite("GameMode_Dialog_UI_Box_Gold.png");
		goldBox.setAnchorPoint(0.5f, 0.5f);
		goldBox.setPosition(202, 84);
	}

	private void createKillCountLabel()
	{
		killCountLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png", 16,
				22, '0');
		killCountLabel.setAnchorPoint(0.5f, 0.5f);
		killCountLabel.setPosition(202, 130);
		killCountLabel.setString(String.valueOf(killCount));
	}

	private void createRewardLabel()
	{
		rewardLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png", 16, 22,
				'0');
		rewardLabel.setAnchorPoint(0.5f, 0.5f);
		rewardLabel.setPosition(202, 82);
		rewardLabel.setString(String.valueOf(reward));
	}

	public void setReward(int reward)
	{
		this.reward = reward;
	}

	@Override
	protected void onCallback(Object sender, Object... param)
	{
		// param must hold two Integers, in the order reward then kill count, as the constructor
		// passes them.
		int reward = (Integer) param[0];
		int killCount = (Integer) param[1];
		setReward(reward);
		setKillCount(killCount);
		initFrameCache();
		initViews();
		// Must run after initViews, because it adds the sprites that initViews created to
		// frameSprite.
		addSprites();
	}

	protected void initFrameCache()
	{
		addSpriteFrames("background/Bg_SharedDialog.plist");
		addSpriteFrames("UI/GameMode_Dialog_UI.plist");
	}

	public void btnBack_CallBack(Object sender)
	{
		try
		{
			((CCMenuItemSprite) sender).setIsEnabled(false);
			// Turns off the button and the dialog's touch before dismissing, so further taps
			// during the close animation do nothing.
			setIsTouchEnabled(false);
			dismiss();
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	protected void initViews()
	{
		loadFrameSprite("Bg_SharedDialog_Frame.png");
		createBackButton();
		createTitle();
		createZombieBox();
		createGoldBox();
		createKillCountLabel();
		createRewardLabel();
	}

	public void setKillCount(int killCount)
	{
		this.killCount = killCount;
	}

	@Override
	public void callback_selector_showCancelAnimation()
	{
		try
		{
			super.callback_selector_showCancelAnimation();
			notifyCloseCallback();
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	@Override
	public void callback_selector_showStartAnimation()
	{
		try
		{
			super.callback_selector_showStartAnimation();
			// Gold is only paid when the parent is a CCSHNewLayer. With any other parent, the
			// dialog just shows the numbers.
			if (parentLayer instanceof CCSHNewLayer)
			{
				((CCSHNewLayer) parentLayer).createCallBack(
						this, Integer.valueOf(reward), true).onHandle();
				logBannerUpdate("GETREWARD_", "守护模式奖励_奖励金币x" + reward);
			}
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		try
		{
			// Gives the back button the touch first. An error there is logged, and the base dialog
			// still gets the event.
			CCMenuItem.ccTouchesBegan(backButton, event);
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		try
		{
			CCMenuItem.ccTouchesEnded(backButton, event);
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		return super.ccTouchesEnded(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{
		try
		{
			CCMenuItem.ccTouchesMoved(backButton, event);
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		return super.ccTouchesMoved(event);
	}

	@Override
	public void showInParent()
	{
		try
		{
			super.showInParent();
			SoundManager.playKeyEffect(277);
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	protected void addSprites()
	{
		// The title and button sit above everything, the number labels (z 10) sit above their
		// boxes (z 0).
		frameSprite.addChild(titleSprite, Integer.MAX_VALUE);
		frameSprite.addChild(backButton, Integer.MAX_VALUE);
		frameSprite.addChild(zombieBox, 0);
		frameSprite.addChild(goldBox, 0);
		frameSprite.addChild(killCountLabel, 10);
		frameSprite.addChild(rewardLabel, 10);
	}

	@Override
	protected void onDismissed()
	{
		// Views are removed and set to null one by one; the null checks allow for views that were
		// never created.
		if (backButton != null)
			backButton.removeSelf();
		if (titleSprite != null) titleSprite.removeSelf();
		if (zombieBox != null) zombieBox.removeSelf();
		if (goldBox != null) goldBox.removeSelf();
		if (killCountLabel != null) killCountLabel.removeSelf();
		if (rewardLabel != null) rewardLabel.removeSelf();
		backButton = null;
		titleSprite = null;
		zombieBox = null;
		goldBox = null;
		killCountLabel = null;
		rewardLabel = null;
	}

	public void createBackButton()
	{
		backButton = CCMenuItemSprite.item(
				createSprite("GameMode_Dialog_UI_Btn_Back.png"), this,
				"btnBack_CallBack");
		backButton.setAnchorPoint(0.5f, 0.5f);
		backButton.setPosition(363, 50);
		backButton.setAnimPressMode(true);
		backButton.setSafePressMode(true);
		// Safe press mode uses a 1.25 response time, which spaces out repeated presses of the back
		// button.
		backButton.setSafeResponseTime(1.25f);
		backButton.setPlaySoundEffect(274);
	}

	@Override
	public String getBannerName()
	{
		return "守护模式结算提示框";
	}
}
