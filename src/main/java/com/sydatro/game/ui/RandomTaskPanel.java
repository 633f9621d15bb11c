/*
 * Runs the collapsible random-task panel: it shows a task's stars, progress against a kill count,
 * reward and a per-second countdown, and pays gold when the task is finished in time. The
 * constructor binds the task, hands the panel to the task system and builds every sprite and both
 * animation sequences. Gameplay code calls addProgress, while a repeating action drives
 * callBack_selector_countdown; the first of the two to end the task sets completed, opens the
 * panel if it is collapsed and runs callBack_selector_activateMark. That method pulses the result
 * sprite, dismisses the panel and pays the reward only on success. Touches open the collapsed
 * panel or collapse the open one.
 */
package com.sydatro.game.ui;

import android.view.MotionEvent;

import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.StageInfo;
import com.sydatro.game.layer.RandomTaskSystem;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;
import com.sydatro.game.util.TouchConverter;

import java.util.ArrayList;
import java.util.Date;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.extensions.CCHideTargetSequence;
import org.cocos2d.actions.instant.extensions.CCShowTargetSequnce;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class RandomTaskPanel extends CCGameDialog {
	private int selectedIndex;
	private CGRect bounds;
	private CCSprite[] stars;
	private CCLabelAtlas progressLabel, countdownLabel, rewardLabel;
	private CCSprite taskIcon, resultSprite, rewardIcon;
	private StageInfo taskInfo;

	private ArrayList frames;
	private boolean shown, completed;
	/**
	 * Set when a press starts inside the open panel or the collapsed strip. A release only acts
	 * when this was set, and moving outside clears it, so a press must both start and end inside
	 * the same area.
	 */
	boolean touchDownOnPanel, touchDownOnButton;

	/**
	 * Remaining seconds last written by the countdown; -1 means no countdown value yet, so the
	 * label starts from taskInfo.getTaskTime() instead.
	 */
	private int remainingSeconds = -1;
	/*
	 * 当前完成的数量
	 */
	public int progress;

	/**
	 * Four-step open and close sequences built once in initLayers and replayed by show,
	 * playStartAnimation, playCancelAnimation and playCompleteAnimation.
	 */
	CCFiniteTimeAction[] showActions, hideActions;

	protected RandomTaskPanel(CCLayer parentLayer, int zOrder, StageInfo task) {
		super(parentLayer, zOrder);
		// Binds the task before registering, so applyState already sees taskInfo and
		// selectedIndex.
		bindTask(task);
		register();
		setIsTouchEnabled(false);
		initLayers();
	}

	/**
	 * Closing reverses the opening: frame 3 plays while the children are hidden, then frames 2 and
	 * 1 play.
	 */
	private void buildHideActions() {
		hideActions = new CCFiniteTimeAction[4];
		hideActions[0] = CCDelayTime.action(0.1f);
		hideActions[2] = CCAnimate.action(CCAnimation.animation("",
				0.1f, (CCSpriteFrame) frames.get(1)), false);
		hideActions[3] = CCAnimate.action(CCAnimation.animation("",
				0.1f, (CCSpriteFrame) frames.get(0)), false);
		hideActions[1] = CCSpawn.actions(
				CCHideTargetSequence.action(contentSprite.getChildren()),
				CCAnimate.action(CCAnimation.animation("", 0.1f,
						(CCSpriteFrame) frames.get(2)), false));
	}

	/**
	 * Steps through frames 1 and 2, then shows frame 3 while revealing contentSprite's children.
	 */
	private void buildShowActions() {
		showActions = new CCFiniteTimeAction[4];
		showActions[0] = CCDelayTime.action(0.1f);
		showActions[1] = CCAnimate.action(CCAnimation.animation("",
				0.1f, (CCSpriteFrame) frames.get(0)), false);
		showActions[2] = CCAnimate.action(CCAnimation.animation("",
				0.1f, (CCSpriteFrame) frames.get(1)), false);
		showActions[3] = CCSpawn.actions(CCAnimate.action(CCAnimation
				.animation("", 0.1f, (CCSpriteFrame) frames.get(2)),
				false), CCShowTargetSequnce.action(contentSprite.getChildren()));
	}

	private void loadFrames() {
		frames = loadSpriteFrames("random_tasks_box_frame_", ".png", 1, 3);
	}

	private void createStars() {
		CGPoint offset = CGPoint.ccp(138, 171);
		// One hidden star per star level, placed 17 points apart; a task with 3 stars fills x =
		// 138, 155 and 172.
		stars = new CCSprite[taskInfo.getStar()];
		for (int i = 0; i < taskInfo.getStar(); i++) {
			stars[i] = CCSprite.sprite(findSpriteFrame("random_tasks_star.png"));
			stars[i].setVisible(false);
			stars[i].setAnchorPoint(1, 1);
			stars[i].setPosition(offset.x + i * 17, offset.y);
			contentSprite.addChild(stars[i], 1);
		}
	}

	private void createProgressLabel() {
		progressLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x12.png", 10,
				12, '0');
		progressLabel.setVisible(false);
		updateProgressLabel();
		contentSprite.addChild(progressLabel, 2);
	}

	private void createTaskIcon() {
		taskIcon = CCSprite.sprite(findSpriteFrame(taskInfo.getHeadIcon()));
		taskIcon.setVisible(false);
		taskIcon.setAnchorPoint(0, 1);
		taskIcon.setPosition(173, 155);
		contentSprite.addChild(taskIcon, 2);
	}

	private void createRewardIcon() {
		rewardIcon = CCSprite.sprite(findSpriteFrame(taskInfo.getIcon()));
		rewardIcon.setVisible(false);
		rewardIcon.setAnchorPoint(0.5f, 0.5f);
		rewardIcon.setPosition(114, 113);
		contentSprite.addChild(rewardIcon, 3);
	}

	private void createRewardLabel() {
		rewardLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x12.png", 10, 12,
				'0');
		rewardLabel.setVisible(false);
		rewardLabel.setAnchorPoint(0, 0);
		rewardLabel.setPosition(150, 78);
		// Reward shown is the task reward times the current multiple, for example a reward of 50
		// with multiple 2 shows 100; it must match the gold paid in callBack_selector_activateMark.
		rewardLabel.setString(String.valueOf(taskInfo.getReward()
				* MultipleManager.getInstance().getMultiple()));
		contentSprite.addChild(rewardLabel, 4);
	}

	private void createCountdownLabel() {
		countdownLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x12.png", 10,
				12, '0');
		// Resumes from a stored countdown value if one exists; otherwise starts from the full task
		// time.
		countdownLabel.setUserData(remainingSeconds != -1 ? remainingSeconds : taskInfo
				.getTaskTime());
		countdownLabel.setVisible(false);
		updateCountdownLabel();
		contentSprite.addChild(countdownLabel, 5);
	}

	private void createResultSprite() {
		// Built only when the task ends, and at scale 0 so playResultPulse can grow it. The
		// maximum z-order keeps it above every other child.
		resultSprite = CCSprite.sprite(resultFrame());
		resultSprite.setScale(0);
		resultSprite.setAnchorPoint(0, 1);
		resultSprite.setPosition(0, 200);
		contentSprite.addChild(resultSprite, Integer.MAX_VALUE);
	}

	private CCSpriteFrame resultFrame() {
		return isFinished() ? findSpriteFrame("random_tasks_complete.png")
				: findSpriteFrame("random_tasks_failure.png");
	}

	public static RandomTaskPanel create(CCLayer parentLayer, int zOrder,
			StageInfo task) {
		return new RandomTaskPanel(parentLayer, zOrder, task);
	}

	private void bindTask(StageInfo task) {
		taskInfo = task;
		setSelectedIndex(RandomTaskCache.getInstance().indexOfTask(task));
	}

	/**
	 * Formats a second count as mm:ss, then swaps ':' for ';' to build the label text, whose atlas
	 * characters count from '0'. A time formatted as 01:30 is shown as 01;30.
	 */
	private String formatTime(int seconds) {
		Date date = SpriteHelper.parseDate(String.valueOf(seconds), "ss");
		String dateString = SpriteHelper.formatDateWith(date, "mm:ss");
		return dateString.replaceAll(":", ";");
	}

	/**
	 * Only the left 88-by-206 strip of the panel's box is kept as the tap area of the collapsed
	 * panel. It is computed once in loadSprite and is not updated afterwards.
	 */
	private void updateBounds() {
		CGRect contentBounds = getBoundingBox();
		bounds = CGRect.make(contentBounds.origin.x, contentBounds.origin.y,
				88, 206);
	}

	private void register() {
		RandomTaskSystem.getInstance().applyState(this);
	}

	@Override
	public void attachToParent() {
		parentNode.addChild(this, zOrder);
		playStartAnimation();
		SoundManager.playKeyEffect(278);
	}

	@Override
	protected void loadSprite(String frameName) {
		contentSprite = CCSprite.sprite(findSpriteFrame(frameName));
		contentSprite.setAnchorPoint(0, 0);
		contentSprite.setPosition(0, 0);
		addChild(contentSprite);
		setAnchorPoint(0, 0);
		// Places the panel at (0, 201) with a 228-by-206 size, and the button strip is taken from
		// this box.
		setPosition(0, 201);
		setContentSize(CGSize.make(228, 206));
		updateBounds();
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * The optional arguments are, in order: mark as shown, enable touch, run the result callback,
	 * and whether the result is a success. A call with no arguments opens the panel for a plain
	 * tap. It does nothing when the panel is already open or has no sprite.
	 */
	public void show(Object... param) {
		if (shown || contentSprite == null) return;
		boolean markShown = true;
		boolean enableTouch = true;
		boolean activateActions = false;
		boolean activate = false;
		if (param != null && param.length != 0) {
			markShown = param[0] instanceof Boolean ? (Boolean) param[0]
					: true;
			enableTouch = param[1] instanceof Boolean ? (Boolean) param[1] : true;
			activateActions = param[2] instanceof Boolean ? (Boolean) param[2]
					: false;
			activate = param[3] instanceof Boolean ? (Boolean) param[3] : false;
		}
		SoundManager.playKeyEffect(278);
		contentSprite.runAction(CCSequence.actions(
				showActions[0],
				showActions[1],
				showActions[2],
				showActions[3],
				CCCallFuncND.action(this, "callBack_selector_setShown",
						new Object[] { markShown }),
				CCCallFuncND.action(this, "callBack_selector_setIsTouchEnabled",
						new Object[] { enableTouch }),
				activateActions ? CCCallFuncND.action(this,
						"callBack_selector_activateMark", new Object[] { activate }) : null));
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setTouchDownOnPanel(boolean touchDownOnPanel) {
		this.touchDownOnPanel = touchDownOnPanel;
	}

	@Override
	protected void clearState() {
		removeSelf();
		parentLayer = null;
		parentNode = null;
	}

	public void setProgress(int progress) {
		this.progress = progress == -1 ? 0 : progress;
	}

	public void setTouchDownOnButton(boolean touchDownOnButton) {
		this.touchDownOnButton = touchDownOnButton;
	}

	/**
	 * sender holds a single Boolean success flag. The gold paid is the reward times the multiple,
	 * the same value as the reward label, and it is sent to the parent layer by a reflective
	 * method call.
	 */
	public void callBack_selector_activateMark(Object sender) {
		try {
			/*
			 * 显示结果
			 */
			createResultSprite();
			/*
			 * 播放结果动画
			 */
			playResultPulse();
			Object[] params = (Object[]) sender;
			if ((Boolean) params[0]) {
				int gold = taskInfo.getReward()
						* MultipleManager.getInstance().getMultiple();
				SpriteHelper.invokeMethod(parentLayer, "updateUserGold_CallBack", gold, true);
				showToast("恭喜完成任务,获得奖励" + gold);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void callBack_selector_activateTimeAction() {
		if (countdownLabel != null) {
			countdownLabel.runAction(CCRepeatForever.action(CCSequence.actions(
					CCDelayTime.action(1),
					CCCallFunc.action(this, "callBack_selector_countdown"))));
		}
	}

	public void callBack_selector_cancel() {
		try {
			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void callBack_selector_countdown() {
		try {
			// Counts down one second per tick and records it in remainingSeconds; at zero the task
			// ends as failed unless progress already reached the kill count.
			int remainSeconds = (Integer) countdownLabel.getUserData() - 1;
			countdownLabel.setUserData(remainSeconds);
			updateCountdownLabel();
			setRemainingSeconds(remainSeconds);
			if (remainSeconds == 0) {
				setCompleted(true);
				countdownLabel.stopAllActions();
				// The else belongs to the inner if. An unfinished task opens the collapsed panel
				// and shows a failure, or, if the panel is already open, shows the failure at
				// once. A finished task was already handled by addProgress.
				if (!isFinished()) if (!shown)
					show(false, false, true, false);
				else
					invokeCallback(this, "callBack_selector_activateMark",
							new Object[] { false });
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void callBack_selector_setIsTouchEnabled(Object sender) {
		try {
			Object[] params = (Object[]) sender;
			setIsTouchEnabled((Boolean) params[0]);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void callBack_selector_setShown(Object sender) {
		try {
			Object[] params = (Object[]) sender;
			setShown((Boolean) params[0]);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		TouchConverter tc = TouchConverter.getInstance();
		if (shown) {
			if (!touchDownOnPanel
					&& CGRect.containsPoint(getBoundingBox(),
							tc.convertTouchPoint(getParent(), event))) {
				setTouchDownOnPanel(true);
				return true;
			}
		} else {
			if (!touchDownOnButton
					&& CGRect.containsPoint(getBounds(),
							tc.convertTouchPoint(getParent(), event))) {
				setTouchDownOnButton(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		TouchConverter tc = TouchConverter.getInstance();
		if (shown) {
			if (touchDownOnPanel) {
				setTouchDownOnPanel(false);
				if (CGRect.containsPoint(getBoundingBox(),
						tc.convertTouchPoint(getParent(), event))) {
					// Touch is disabled while the panel collapses; playCompleteAnimation turns it
					// back on at the end so the strip can be tapped again.
					setIsTouchEnabled(false);
					playCompleteAnimation();
					return true;
				}
			}
		} else {
			if (touchDownOnButton) {
				setTouchDownOnButton(false);
				if (CGRect.containsPoint(getBounds(),
						tc.convertTouchPoint(getParent(), event))) {
					// Touch is disabled here; show re-enables it when its opening sequence ends.
					setIsTouchEnabled(false);
					show();
				}
			}
		}
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		TouchConverter tc = TouchConverter.getInstance();
		if (shown) {
			if (touchDownOnPanel) {
				if (!CGRect.containsPoint(getBoundingBox(),
						tc.convertTouchPoint(getParent(), event))) {
					setTouchDownOnPanel(false);
					return true;
				}
			}
		} else {
			if (touchDownOnButton) {
				if (!CGRect.containsPoint(getBounds(),
						tc.convertTouchPoint(getParent(), event))) {
					setTouchDownOnButton(false);
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/********************** 类型匹配 *****************************/
	public boolean matchesType(int type) {
		// Matches when the given type equals the task's zombie id.
		return taskInfo.getZombieId() == type;
	}

	/********************** 进度增加 *****************************/

	public synchronized void addProgress(int plus) {
		// Progress counts only while below the kill count; one add may go past it, which
		// isFinished also counts as done.
		if (progress < taskInfo.getKillCount()) {
			// With a kill count of 10, progress 9 plus 2 gives 11, which isFinished counts as
			// done. Further adds are then ignored.
			progress += plus;
			updateProgressLabel();
			// The isCompleted check makes sure the success path runs once, and it also blocks
			// success after the countdown has already ended the task.
			if (isFinished() && !isCompleted()) {
				setCompleted(true);
				countdownLabel.stopAllActions();
				if (!shown)
					show(false, false, true, true);
				else
					invokeCallback(this, "callBack_selector_activateMark",
							new Object[] { true });
			}
		}
	}

	public void setRemainingSeconds(int remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}

	/**
	 * Runs when the panel is attached. It opens the panel, enables touch and only then starts the
	 * countdown.
	 */
	protected void playStartAnimation() {
		if (contentSprite != null) {
			contentSprite.runAction(CCSequence.actions(
					showActions[0],
					showActions[1],
					showActions[2],
					showActions[3],
					CCCallFuncND.action(this, "callBack_selector_setShown",
							new Object[] { true }),
					CCCallFuncND.action(this, "callBack_selector_setIsTouchEnabled",
							new Object[] { true }),
					CCCallFunc.action(this, "callBack_selector_activateTimeAction")));
		}
	}

	@Override
	protected void playCancelAnimation() {
		if (contentSprite != null) {
			contentSprite.runAction(CCSequence.actions(
					hideActions[0],
					hideActions[1],
					hideActions[2],
					hideActions[3],
					CCCallFuncND.action(this, "callBack_selector_setShown",
							new Object[] { false }),
					CCCallFuncND.action(this, "callBack_selector_setIsTouchEnabled",
							new Object[] { false }),
					CCCallFunc.action(this, "callback_selector_showCancelAnimation")));
		}
	}

	@Override
	protected void ensureFrameCache() {
		super.ensureFrameCache();
		addFrames("UI/random_tasks.plist");
		loadFrames();
	}

	public StageInfo getTaskInfo() {
		return taskInfo;
	}

	public CGRect getBounds() {
		return bounds;
	}

	protected void initLayers() {
		// The order matters: frames must be cached before the sprites are looked up, contentSprite
		// must exist before children are added, and the action sequences are built last so the
		// child list passed to them already holds the labels and icons.
		ensureFrameCache();
		loadSprite("random_tasks_box_frame_1.png");
		createStars();
		createProgressLabel();
		createTaskIcon();
		createRewardIcon();
		createRewardLabel();
		createCountdownLabel();
		buildHideActions();
		buildShowActions();
	}

	/**
	 * Called from removeSelf. It detaches the child views and clears every reference and touch
	 * flag; progress, completed and remainingSeconds are kept.
	 */
	protected void reset() {
		if (countdownLabel != null) countdownLabel.removeSelf();
		if (progressLabel != null) progressLabel.removeSelf();
		if (taskIcon != null) taskIcon.removeSelf();
		if (rewardIcon != null) rewardIcon.removeSelf();
		if (frames != null) frames.clear();
		if (resultSprite != null) resultSprite.removeSelf();
		if (rewardLabel != null) rewardLabel.removeSelf();
		countdownLabel = null;
		progressLabel = null;
		taskIcon = null;
		rewardIcon = null;
		stars = null;
		frames = null;
		resultSprite = null;
		rewardLabel = null;
		showActions = null;
		hideActions = null;
		bounds = null;
		touchDownOnPanel = false;
		touchDownOnButton = false;
		shown = false;
		selectedIndex = 0;
	}

	/**
	 * Collapses an open panel back to the button strip and leaves touch enabled, unlike
	 * playCancelAnimation, which disables it.
	 */
	public void playCompleteAnimation() {
		if (shown && contentSprite != null) {
			SoundManager.playKeyEffect(278);
			contentSprite.runAction(CCSequence.actions(
					hideActions[0],
					hideActions[1],
					hideActions[2],
					hideActions[3],
					CCCallFuncND.action(this, "callBack_selector_setShown",
							new Object[] { false }),
					CCCallFuncND.action(this, "callBack_selector_setIsTouchEnabled",
							new Object[] { true })));
		}
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void registerWithTouchDispatcher() {
		// Registers just above Integer.MIN_VALUE and swallows touches, so this panel gets touches
		// ahead of delegates with higher priority values.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				-2147483647, true);
	}

	@Override
	public void removeSelf() {
		super.removeSelf();
		reset();
	}

	public synchronized boolean isFinished() {
		return progress >= taskInfo.getKillCount();
	}

	@Override
	public void setIsTouchEnabled(boolean enabled) {
		super.setIsTouchEnabled(enabled);
	}

	public void updateProgressLabel() {
		if (progressLabel != null) {
			// Shows progress and kill count joined by ':', for example "3:10".
			progressLabel.setString(new StringBuilder().append(progress)
					.append(":").append(taskInfo.getKillCount()).toString());
			progressLabel.setAnchorPoint(0, 0);
			progressLabel.setPosition(127, 133);
		}
	}

	public synchronized boolean isCompleted() {
		return completed;
	}

	public int getRemainingSeconds() {
		return this.remainingSeconds;
	}

	public void updateCountdownLabel() {
		if (countdownLabel != null) {
			countdownLabel.setString(formatTime((Integer) countdownLabel
					.getUserData()));
			countdownLabel.setAnchorPoint(0, 0);
			countdownLabel.setPosition(126, 55);
		}
	}

	/**
	 * Grows the result sprite to 3 times its size, settles it at 1, holds it for a second and then
	 * dismisses the panel.
	 */
	public void playResultPulse() {
		if (resultSprite != null) {
			resultSprite.runAction(CCSequence.actions(
					CCScaleTo.action(0.1f, 3),
					CCScaleTo.action(0.1f, 1),
					CCDelayTime.action(1.0f),
					CCCallFunc.action(this, "callBack_selector_cancel")));
		}
	}
}
