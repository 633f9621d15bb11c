/*
 * Shows a story image chosen by plot index, closed by an invisible button laid over it. The
 * constructor has no parent and builds nothing. onCallback must receive the index as an Integer;
 * it stores the index before registering the sheet, building the layout and attaching nodes.
 * Closing reports the index through the close callback.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;

public class CCZombiePlotDialog extends CCDialog {

	private CCMenuItemSprite plotButton;

	private int plotIndex;

	/**
	 * Index 3 gives ZombiePlot_Dialog_UI_Plot_3.png; the same name is used for both the frame and
	 * the button image.
	 */
	private String buildPlotFileName(int plotIndex) {

		return "ZombiePlot_Dialog_UI_Plot_" + plotIndex + ".png";
	}

	protected CCZombiePlotDialog() {
		// Has no parent layer, so the layout is built only when onCallback receives the index.
		super(null);
	}

	private void createPlotButton() {

		plotButton = CCMenuItemSprite.item(createSprite(buildPlotFileName(plotIndex)), this,
				"btnClose_CallBack");
		// Fully transparent, so only the frame image shows while the button still takes the
		// forwarded touches.
		plotButton.setOpacity(0);
		plotButton.setAnchorPoint(0.5f, 0.5f);
		plotButton.setPosition(SpriteHelper.scalePoint(this.getContentSize(), 0.5f));
		plotButton.setSafePressMode(true);
		plotButton.setSafeResponseTime(1.25f);
		plotButton.setPlaySoundEffect(274);
	}

	public void setPlotIndex(int plotIndex) {
		this.plotIndex = plotIndex;
	}

	@Override
	protected void onCallback(Object eventObject, Object... args) {
		// A null argument fails on unboxing; the index is stored before buildLayout because
		// buildPlotFileName reads it.
		setPlotIndex((Integer) eventObject);
		initFrameCache();
		buildLayout();
		attachNodes();
	}

	protected void initFrameCache() {

		addSpriteFrames("zombie/ZombiePlot_Dialog_UI.plist");
	}

	public void btnClose_CallBack(Object sender) {
		try {
			final CCMenuItemSprite button = (CCMenuItemSprite) sender;

			button.getVisible();
			dismiss();

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	protected void buildLayout() {

		loadFrameSprite(buildPlotFileName(plotIndex));
		createPlotButton();
	}

	/**
	 * 响应当前对话框的关闭
	 */
	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();
		// Reports which plot was shown, for example 3.
		fireCloseCallback(new Object[] { plotIndex });
	}

	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesBegan(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Forwarded by hand so the invisible button gets each touch phase before the layer's own
		// handling.
		CCMenuItem.ccTouchesBegan(plotButton, event);

		return super.ccTouchesBegan(event);
	}

	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesEnded(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItem.ccTouchesEnded(plotButton, event);

		return super.ccTouchesEnded(event);
	}

	/*
	 * (non-Javadoc)
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesMoved(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		CCMenuItem.ccTouchesMoved(plotButton, event);
		return super.ccTouchesMoved(event);
	}

	/**
	 * 将元素添加到主视图中
	 */
	protected void attachNodes() {
		frameSprite.addChild(plotButton);

	}

	/**
	 * 销毁当前对话框的资源
	 */
	@Override
	protected void onDismissed() {
		// Detaches the button if it exists, then forgets it.
		if (plotButton != null) {
			plotButton.removeSelf();
		}

		plotButton = null;
	}

	@Override
	public String getBannerName() {
		return "僵尸剧情提示框";
	}
}
