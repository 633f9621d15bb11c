/*
 * Runs a prize-wheel mini game inside a dialog. Sixteen reward boxes sit round a rectangle, and
 * after the start button is pressed a highlight sprite hops from box to box: fast for a random
 * number of laps, then slowing for a random number of steps, until it stops on a prize.
 * buildLayout creates every sprite, and resetState rolls the start box, the direction, the lap
 * count and the final step count. itemMove_CallBack then reschedules itself on the point sheet
 * until stepCount equals targetStep, while activityPoints_CallBack chases a red-dot trail round
 * the border. closeDialog passes a copy of the landed box and the parent layer to the close
 * callback; onItemSelected takes that same pair, flies the copy to a CCNewGameLayer slot, and
 * dropItem_CallBack applies the reward.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.sydatro.game.action.FadeOutAction;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.object.GameWeaponLoader;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class CCFunnyGameDialog extends CCDialog {

	/**
	 * Ten trail dots, from faintest (index 0) to fully opaque (index 9); activityPoints_CallBack
	 * moves them along the corner points to form a fading tail.
	 */
	private Array pointSprites = new Array();

	private CCMenuItemSprite startButton = null;
	/**
	 * Offset of the board inside the 800 by 480 coordinates used below; every corner-point and
	 * item position adds it in.
	 */
	CGPoint margin = CGPoint.make(94.0f, 94.0f);

	@Override
	public String getBannerName() {
		return "小游戏";
	}
	private CCSprite currentSprite;
	private CCSprite highlightSprite;
	/**
	 * Twelve frames that animateBox cycles every 0.4s; the first is also the box's still image
	 * before the start.
	 */
	String[] boxImageNames = new String[] {
		"FunnyGame_Dialog_Box_Blue.png",
		"FunnyGame_Dialog_Box_Blue.png",
		"FunnyGame_Dialog_Box_Green.png",
		"FunnyGame_Dialog_Box_Green.png",
		"FunnyGame_Dialog_Box_Green.png",
		"FunnyGame_Dialog_Box_Yellow.png",
		"FunnyGame_Dialog_Box_Yellow.png",
		"FunnyGame_Dialog_Box_Yellow.png",
		"FunnyGame_Dialog_Box_Purple.png",
		"FunnyGame_Dialog_Box_Purple.png",
		"FunnyGame_Dialog_Box_Purple.png",
		"FunnyGame_Dialog_Box_Blue.png",
	};

	private Array starSprites;
	private CCSpriteSheet starSheet;
	private Array cornerPointSprites = new Array();
	private CCSpriteSheet pointSheet;
	private CCSprite boxSprite;
	private List itemDataList = new ArrayList();
	private Array itemSprites = new Array();

	/**
	 * Index of the trail's head in cornerPointSprites; it advances by 2 per trail tick and wraps
	 * to 0.
	 */
	private int pointOffset = 0;
	/**
	 * Delay for the slowing phase, divided by 0.9 on each step: 0.09 becomes 0.1, then 0.111, then
	 * 0.123 and so on.
	 */
	private float moveDelay = 0.09f;
	/**
	 * Box the highlight starts on; returns to this box are what count as laps.
	 */
	private int targetIndex;
	/**
	 * Index the next move lands on; once a move ends it has already stepped past currentSprite.
	 */
	private int currentIndex;
	/**
	 * Number of laps, 10 to 12, run at speed before the slowdown.
	 */
	private int maxHitCount;
	private int hitCount;
	/**
	 * 0 walks the indices upward, 1 downward; both wrap over the 16 boxes.
	 */
	private int direction;
	/**
	 * Number of slowing moves, 10 to 15.
	 */
	private int targetStep;
	private int stepCount;
	/**
	 * Fast-phase delay, shrinking by 10% per move from 0.5s.
	 */
	private float moveInterval = 0.5f;

	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();
	}

	/**
	 * Builds everything at once by calling onShown; attachToLayer is the public way to create the
	 * dialog.
	 */
	protected CCFunnyGameDialog(CCLayer parent) {
		super(parent);
		
		onShown();
	}

	@Override
	protected void onShown() {
		// Frames must be cached first because buildLayout looks sprites up by frame name, and the
		// sprites must exist before addLayerChildren parents them.
		initFrameCache();
		buildLayout();
		addLayerChildren();
	}

	private void initPointSheet() {
		CCSpriteFrame spriteFrame = findSpriteFrame("FunnyGame_Dialog_Img_RedPoint.png");
		// The trail dots and the corner points are made from this frame, and the sheet uses its
		// texture.
		pointSheet = CCSpriteSheet.spriteSheet(spriteFrame.getTexture());
		createPointSprites();
		// At this stage the corner points only supply positions for the trail; they are added to
		// pointSheet when the wheel lands.
		initCornerPoints();
	}

	/**
	 * Lays 108 dots (18 + 36 + 18 + 36) as a closed loop: down the left side from y 376 to 104,
	 * right along the bottom from x 122 to 682, up the right side at x 696, and left along the top
	 * back to x 118. List order matters because the trail follows it, and the even count lets
	 * pointOffset, stepping by 2, hit the size exactly and wrap.
	 */
	private void initCornerPoints() {
		cornerPointSprites = new Array();
		// Left
		fillSprites(
				cornerPointSprites,
				"FunnyGame_Dialog_Img_RedPoint.png",
				1,
				18,
				10 + margin.x,
				480 - margin.y - 10,
				16,
				0,
				1, 
				false);
		// Down
		fillSprites(
				cornerPointSprites,
				"FunnyGame_Dialog_Img_RedPoint.png",
				0,
				36,
				28 + margin.x,
				10 + margin.y,
				16,
				0,
				1,
				true);
		// Right
		fillSprites(
				cornerPointSprites,
				"FunnyGame_Dialog_Img_RedPoint.png",
				1,
				18,
				800 - margin.x - 10,
				10 + margin.y,
				16,
				0,
				1,
				true);
		// Up
		fillSprites(
				cornerPointSprites,
				"FunnyGame_Dialog_Img_RedPoint.png",
				0,
				36,
				800 - margin.x - 28,
				480 - margin.y - 10,
				16,
				0,
				1,
				false);
	}

	private void createPointSprites() {
		float inc = 0.1f;
		float opacity = 0.1f;
		int zorder = 10;
		// Each dot is 10% more opaque than the one before (0.1 up to 1.0) and one z level higher,
		// so the bright head draws over its tail.
		for (int i = 0; i < 10; ++i) {
			CCSprite pointSprite = createSprite("FunnyGame_Dialog_Img_RedPoint.png");
			pointSprite.setVisible(false);
			pointSprite.setAnchorPoint(0.5f, 0.5f);
			// The dots start hidden at the top-left corner; the trail callback shows and moves
			// them.
			pointSprite.setPosition(
					6 + margin.x,
					480 - margin.y - 6);
			pointSprite.setOpacity((int)(255 * opacity));
			pointSprites.add(pointSprite);
			pointSheet.addChild(pointSprite, Integer.MAX_VALUE - zorder);
			opacity += inc;
			--zorder;
		}
	}

	private void startPointAnimation() {
		if (pointSheet != null) {
			// A near-zero delay makes the repeated sequence rerun the trail update on almost every
			// tick while the sheet runs actions.
			CCDelayTime delay = CCDelayTime.action(0.001f);
			CCCallFunc callback = CCCallFunc.action(this, "activityPoints_CallBack");
			CCSequence sequence = CCSequence.actions(delay, callback);
			pointSheet.runAction(CCRepeatForever.action(sequence));
		}
	}

	private void initHighlightSprite() {
		highlightSprite = createSprite("FunnyGame_Dialog_Box_Hlt.png");
		highlightSprite.setAnchorPoint(0.5f, 0.5f);
		// Positioned in the local space of whichever box itemMove_CallBack parents it to.
		highlightSprite.setPosition(38.5f, 38.5f);
	}

	/**
	 * The order here is the order round the board; the start field picks the reward kind: 1 item
	 * card, 2 gold, 3 nothing.
	 */
	private void buildItemList() {
		itemDataList.add(createNothingData());
		// Indices 1 and 9 hold the 1000-gold entries that the landing code may slip past.
		itemDataList.add(createGoldData(1000, "Jbk_3"));
		itemDataList.add(createNothingData());
		itemDataList.add(createGoldData(100, "Jbk_1"));
		itemDataList.add(createItemData(10019, 40, "Xgtskp"));
		itemDataList.add(createGoldData(500, "Jbk_2"));
		itemDataList.add(createItemData(10020, 20, "Cgpkp"));
		itemDataList.add(createGoldData(200, "Jbk_1"));
		itemDataList.add(createNothingData());
		itemDataList.add(createGoldData(1000, "Jbk_3"));
		itemDataList.add(createNothingData());
		itemDataList.add(createItemData(10018, 60, "Dmgkp"));
		itemDataList.add(createGoldData(100, "Jbk_1"));
		itemDataList.add(createItemData(10017, 60, "Xrzckp"));
		itemDataList.add(createGoldData(50, "Jbk_1"));
		itemDataList.add(createItemData(10016, 60, "Jgpkp"));
	}

	private void initItemSprites() {
		try {
			buildItemList();
			for (Iterator iter = itemDataList.iterator(); iter.hasNext(); ) {
				FunnyGameConfig data = (FunnyGameConfig)iter.next();
				data.imageName = "FunnyGame_Dialog_Box_Item.png";
				CCSprite sprite = createItemSprite(data);
				itemSprites.add(sprite);
			}
			// resetState runs after the sprites are added because it draws targetIndex from 0 to
			// itemSprites.size - 1, here 0 to 15.
			resetState();
			// Indices 0-2 go down the left column (y 323, 239, 155), 3-7 along the bottom (x 239
			// to 573), 8-10 up the right column at x 659, and 11-15 back along the top, so index
			// order runs round the rectangle and direction 0 travels counterclockwise.
			arrangeNodes(itemSprites, 1, 0, 2, 59.5f + margin.x, 229.0f + margin.y, 84.0f, false);
			arrangeNodes(itemSprites, 0, 3, 7, 145.0f + margin.x, 61.0f + margin.y, 83.5f, true);
			arrangeNodes(itemSprites, 1, 8, 10, 565.0f + margin.x, 61.0f + margin.y, 84.0f, true);
			arrangeNodes(itemSprites, 0, 11, 15, 479.0f + margin.x, 229.0f + margin.y, 83.5f, false);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void randomizeDirection() {
		// MathUtils.random(int, int) includes both ends, so 0 and 1 are equally likely.
		direction = MathUtils.random(0, 1);
	}

	/**
	 * Wraps at both ends: with direction 1 and currentIndex 0, the next index is 15.
	 */
	private void advanceCurrentIndex() {
		switch (direction) {
		case 0:
			++currentIndex;
			if (currentIndex >= itemSprites.size) {
				currentIndex = 0;
			}
			break;
		case 1:
			--currentIndex;
			if (currentIndex < 0) {
				currentIndex = itemSprites.size - 1;
			}
			break;
		}
	}

	/**
	 * Because the walk starts on targetIndex, this fires once at the end of each full lap of 16
	 * moves.
	 */
	private void countHit() {
		if (currentIndex == targetIndex) {
			++hitCount;
		}
	}

	private void incrementStepCount() {
		++stepCount;
	}

	/**
	 * Uses != rather than <, so the slip branch in itemMove_CallBack can lower stepCount and keep
	 * the walk going.
	 */
	private boolean hasNotReachedTarget() {
		return stepCount != targetStep;
	}

	private void resetState() {
		moveInterval = 0.5f;
		moveDelay = 0.09f;
		hitCount = 0;
		stepCount = 0;
		pointOffset = 0;
		randomizeDirection();
		randomizeTargetIndex(0, itemSprites.size - 1);
		randomizeMaxHitCount(10, 12);
		randomizeTargetStep(10, 15);
	}

	private void addPointsToSheet() {
		pointSheet.addChildren(cornerPointSprites, 0);
	}

	public static CCFunnyGameDialog attachToLayer(CCLayer parent) {
		return new CCFunnyGameDialog(parent);
	}

	/**
	 * Builds a box with the reward icon centred inside at z 1 and, for gold and card entries, a
	 * caption at z 2. The config is stored as user data so later callbacks can read the reward
	 * from the sprite alone.
	 */
	private CCSprite createItemSprite(FunnyGameConfig data) {
		CCSprite root = createSprite(data.imageName);
		root.setAnchorPoint(0.5f, 0.5f);
		CCSprite rewardSprite = createSprite(data.iconName);
		rewardSprite.setAnchorPoint(0.5f, 0.5f);

		final CGPoint scalePoint = SpriteHelper.scalePoint(root.getContentSize(), 0.5f);
		rewardSprite.setPosition(scalePoint);
		// "Nothing" entries have no caption, so they get no title sprite and keep the icon at
		// full size.
		if (data.start != 3) {
			rewardSprite.setScale(0.6f);
		}
		root.addChild(rewardSprite, 1);
		if (data.start != 3) {
			CCSprite titleSprite = createSprite(data.captionName);
			titleSprite.setAnchorPoint(0.5f, 0.5f);
			titleSprite.setPosition(39, 23);
			root.addChild(titleSprite, 2);
		}
		root.setUserData(data);
		return root;
	}

	/**
	 * Each move is one delayed call on pointSheet that receives highlightSprite, and each call
	 * schedules at most one more, so only one move is pending at a time.
	 */
	private void scheduleItemMove(float interval) {
		if (pointSheet != null) {
			CCDelayTime delay = CCDelayTime.action(interval);
			CCCallFuncND itemMove = CCCallFuncND.action(this, "itemMove_CallBack", highlightSprite);
			pointSheet.runAction(CCSequence.actions(delay, itemMove));
		}
	}

	private void randomizeTargetIndex(int min, int max) {
		targetIndex = MathUtils.random(min, max);
		// The walk starts on the target box, which is what lets countHit count laps.
		currentIndex = targetIndex;
	}

	private void fillSprites(Array result, String frameName, int direction, int count, float x, float y, float gap, float rotation, float scale, boolean ascending) {
		// Sprites are laid out from (x, y) with spacing gap; a positive gap when ascending is
		// true, a negative one otherwise; direction 0 is horizontal, 1 vertical.
		int idx = 0;
		float step = 0.0f;
		if (ascending) {
			step = Math.abs(gap);
		} else {
			step = -Math.abs(gap);
		}
		for (int i = 0; i < count; ++i) {
			CCSprite sprite = createSprite(frameName);
			sprite.setAnchorPoint(0.5f, 0.5f);
			result.add(sprite);
			if (sprite.getRotation() != rotation) {
				sprite.setRotation(rotation);
			}
			if (sprite.getScale() != scale) {
				sprite.setScale(scale);
			}
			switch (direction) {
			// Example: the left corner column uses direction 1, gap 16 and ascending false, so
			// from y 376 its 18 dots step down to 104.
			case 0 :sprite.setPosition(x + step * idx, y); break;
			case 1 :sprite.setPosition(x, y + step * idx); break;
			}
			++idx;
		}
	}

	/**
	 * Repositions the existing sprites from minIndex to maxIndex inclusive, using fillSprites'
	 * stepping rule; the sprite at minIndex sits at (x, y) itself.
	 */
	private void arrangeNodes(Array sprites, int direction, int minIndex, int maxIndex, float x, float y, float gap, boolean ascending) {
		int idx = 0;
		float step = 0.0f;
		if (ascending) {
			step = Math.abs(gap);
		} else {
			step = -Math.abs(gap);
		}
		for (int i = minIndex; i <= maxIndex; ++i) {
			CCNode sprite = (CCNode)sprites.get(i);
			switch (direction) {
			case 0 :sprite.setPosition(x + step * idx, y); break;
			case 1 :sprite.setPosition(x, y + step * idx); break;
			}
			++idx;
		}
	}

	/**
	 * Counts the card won (get_total_card), then adds the card count to the stored weapon record
	 * or creates one, and copies the new counts to the weapon in use when the quote ids match.
	 */
	private void awardItem(final CCLayer parent, FunnyGameConfig data) {
		final UserWeaponDao weaponDao = UserWeaponDao.getInstance();
		UserDataManager.userData.addCardsCollected(1);
		LevelProgress userWeapon = null;

		boolean isExist = weaponDao.existsByQuoteId(data.reward);
		if (!isExist) {
			userWeapon = weaponDao.createWeapon(data.reward, data.count);
			boolean isOK = weaponDao.insertWeapon(userWeapon);
			SqlExecutor.logMessage("Insert data to [userweapons] is " + isOK);
		} else {
			int quoteId = data.reward;
			userWeapon = weaponDao.getByQuoteId(quoteId);
			// An existing record gains count times the weapon's wave count, while a new record is
			// created with count as given.
			userWeapon.addItemCount(data.count * userWeapon.getConfig().getWaveCount());
			boolean isOK = weaponDao.updateWeapon(userWeapon);
			SqlExecutor.logMessage("Update [userweapons] data is " + isOK);
		}
		SpriteHelper.invokeMethod(parent, "updateUserWqkItems_CallBack");
		GameWeaponLoader weaponLoader = GameWeaponLoader.getCurrentInstance();
		if (weaponLoader != null) {
			LevelProgress item = weaponLoader.getWeapon().getWeaponConfig();
			// Keeps the weapon in use in step with the stored record when both are the same
			// weapon.
			if (item.getQuoteId() == userWeapon.getQuoteId()) {
				item.setHoldCount(userWeapon.computeHoldCount());
				item.setItemCount(userWeapon.getItemCount());
			}
		}
		if (parent instanceof CCNewGameLayer) {
			CCNewGameLayer newGame = (CCNewGameLayer)parent;
			CardMenuItem item = newGame.findWeaponItemByType(data.reward);
			newGame.refreshWeaponItems();
			// createItemData divided count by 20, so multiplying back shows the printed amount:
			// for quote id 10019, 2 becomes 40.
			newGame.showWeaponFloatingNumber(item, data.count * 20, 101);
		}
	}

	/**
	 * Scales between 1.0 and 0.75, 0.1s each way, and repeats until the sprite's actions are
	 * stopped.
	 */
	private void pulseSprite(CCNode sprite) {
		if (sprite != null) {
			CCScaleTo scaleTo1 = CCScaleTo.action(0.1f, 1.0f);
			CCScaleTo scaleTo2 = CCScaleTo.action(0.1f, 0.75f);
			CCSequence sequence = CCSequence.actions(scaleTo1, scaleTo2);
			sprite.runAction(CCRepeatForever.action(sequence));
		}
	}

	/**
	 * With clear false the sprites are removed but the list keeps them.
	 */
	private void clearPoints(boolean clear) {
		removeChildren(pointSprites);
		if (clear) {
			pointSprites.clear();
		}
	}

	private void randomizeMaxHitCount(int min, int max) {
		maxHitCount = MathUtils.random(min, max);
	}

	private void grantGold(final CCLayer parent, FunnyGameConfig data) {
		// The gold amount is the entry's cost, passed with true to the parent's
		// updateUserGold_CallBack.
		SpriteHelper.invokeMethod(parent, "updateUserGold_CallBack", Integer.valueOf(data.cost), Boolean.valueOf(true));
	}

	private void randomizeTargetStep(int min, int max) {
		targetStep = MathUtils.random(min, max);
	}

	/**
	 * args are the sprite to fly, the CCNewGameLayer and the end point. The sprite goes on top of
	 * the parent with a looping effect animation behind it. It eases to the screen centre (400,
	 * 240), pauses 0.9s, eases to the end point, shrinks to nothing in 0.42s, then hands sprite
	 * and parent to dropItem_CallBack. Both legs use the duration scaleDistance gives for the
	 * start-to-centre distance.
	 */
	private void flyItemToTarget(Object... args) {
		final String imageName = "point.png";
		try {
			CCSprite sprite = (CCSprite)args[0];
			CCNewGameLayer parent = (CCNewGameLayer)args[1];

			String plistName = "effect/effect_1.plist";
			String prefix = "";
			float dt = 0.1f;
			ArrayList frames = SpriteHelper.getInstance().loadFrames(plistName);
			CCSprite effectSprite = CCSprite.sprite(imageName);
			effectSprite.setAnchorPoint(0.5f, 0.5f);

			final CGPoint scalePoint = SpriteHelper.scalePoint(sprite.getContentSize(), 0.5f);
			effectSprite.setPosition(scalePoint);
			// z -1 draws the effect under the box itself.
			sprite.addChild(effectSprite, -1);

			final CGPoint position = sprite.getPosition();
			final CGPoint endPoint = (CGPoint)args[2];

			final CGPoint center = CGPoint.make(400.0f, 240.0f);
			final float timeSpan = SpriteHelper.scaleDistance(position, center, 440.0f, 0.75f);
			SoundManager.playKeyEffect(290);
			parent.addChild(sprite, Integer.MAX_VALUE);
			CCAnimation animation = CCAnimation.animation(prefix, dt, frames);
			CCAnimate animate1 = CCAnimate.action(animation, true);
			effectSprite.runAction(CCRepeatForever.action(animate1));

			CCEaseExponentialOut easeOut1 = CCEaseExponentialOut.action(CCMoveTo.action(timeSpan, center));
			CCEaseExponentialOut easeOut2 = CCEaseExponentialOut.action(CCMoveTo.action(timeSpan, endPoint));

			CCDelayTime delay = CCDelayTime.action(0.9f);
			CCScaleTo scaleTo = CCScaleTo.action(0.42f, 0);

			CCCallFuncND dropCall = CCCallFuncND.action(this, "dropItem_CallBack", new Object[] {
				sprite, parent,
			});

			CCSequence sequence = CCSequence.actions(easeOut1, delay, easeOut2, scaleTo, dropCall);
			sprite.runAction(sequence);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void initStartButton() {
		CCNode root = createSprite("FunnyGame_Dialog_Btn_Start.png");
		startButton = CCMenuItemSprite.item(root, this, "btnStart_CallBack");
		startButton.setAnchorPoint(0.5f, 0.5f);
		startButton.setPosition(SpriteHelper.scalePoint(getContentSize(), 0.5f));
		startButton.setAnimPressMode(true);
		startButton.setSafePressMode(true);
		// The button is hidden by btnStart_CallBack on its first press, so the game runs once per
		// dialog.
		startButton.setSafeResponseTime(1.0f);
		startButton.setPlaySoundEffect(274);
	}

	private void initBoxSprite() {
		boxSprite = createSprite(boxImageNames[0]);
		boxSprite.setAnchorPoint(0.5f, 0.5f);
		boxSprite.setPosition(SpriteHelper.scalePoint(getContentSize(), 0.5f));
	}

	private void animateBox() {
		if (boxSprite != null) {
			CCAnimation animation = CCAnimation.animation("", 0.4f, loadSpriteFrames(boxImageNames));
			CCAction action = CCRepeatForever.action(CCAnimate.action(animation, true));
			boxSprite.runAction(action);
		}
	}

	private void initStarSheet() {
		CCSpriteFrame spriteFrame = findSpriteFrame("FunnyGame_Dialog_Img_BigStar.png");
		starSheet = CCSpriteSheet.spriteSheet(spriteFrame.getTexture());
		initStarSprites();
		// The stars go onto their own sheet now, unlike the corner points.
		starSheet.addChildren(starSprites, 0);
	}

	/**
	 * The start button is added straight to the frame sprite, not to a menu, so each touch phase
	 * is forwarded to it by hand before the base dialog handles it.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CCMenuItemSprite.ccTouchesBegan(startButton, event);
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItemSprite.ccTouchesEnded(startButton, event);
		return super.ccTouchesEnded(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CCMenuItemSprite.ccTouchesMoved(startButton, event);
		return super.ccTouchesMoved(event);
	}

	private void initStarSprites() {
		// Frames the board with 24 stars at 0.75 scale. Three run down each side at x 45 and 755
		// (y 318, 238, 158), and nine run along the top and bottom rows from x 76 in 80-pixel
		// steps, rotated 90 degrees.
		starSprites = new Array();
		// Left
		fillSprites(
				starSprites,
				"FunnyGame_Dialog_Img_BigStar.png",
				1,
				3,
				45,
				318,
				80,
				0,
				0.75f,
				false);
		// Right
		fillSprites(
				starSprites,
				"FunnyGame_Dialog_Img_BigStar.png",
				1,
				3,
				800 - 45,
				318,
				80,
				0,
				0.75f,
				false);
		// Top
		fillSprites(
				starSprites,
				"FunnyGame_Dialog_Img_BigStar.png",
				0,
				9,
				76,
				480 - 45,
				80,
				90,
				0.75f,
				true);
		// Bottom
		fillSprites(
				starSprites,
				"FunnyGame_Dialog_Img_BigStar.png",
				0,
				9,
				76,
				44,
				80,
				90,
				0.75f,
				true);
	}

	private void pulseStars() {
		if (starSprites != null) {
			for (Iterator iter = starSprites.iterator(); iter.hasNext(); ) {
				CCSprite starSprite = (CCSprite)iter.next();
				pulseSprite(starSprite);
			}
		}
	}

	/**
	 * node must be an Object[] holding the reward sprite and a CCNewGameLayer, the pair
	 * closeDialog builds. Cards fly to the matching weapon slot and gold to the gold position, and
	 * touch on the parent stays off until dropItem_CallBack turns it back on. Empty entries (start
	 * 3) match no case, so nothing happens. A failed cast is caught and logged.
	 */
	public void onItemSelected(Object node) {
		try {
			Object[] args = (Object[])node;
			CCSprite sprite = (CCSprite)args[0];
			CCNewGameLayer parent = (CCNewGameLayer)args[1];
			FunnyGameConfig data = (FunnyGameConfig)sprite.getUserData();
			switch (data.start) {
			case 1 :
				parent.setIsTouchEnabled(false);
				CardMenuItem item = parent.findWeaponItemByType(data.reward);
				flyItemToTarget(sprite, parent, item.getPosition());
				break;
			case 2 :
				parent.setIsTouchEnabled(false);
				CGPoint target = parent.getGoldTargetPosition();
				flyItemToTarget(sprite, parent, target);
				break;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void showInParent() {
		super.showInParent();
		SoundManager.playKeyEffect(277);
	}

	/**
	 * Each tick walks the ten dots from brightest (index 9) to faintest. The dot idx places behind
	 * the head sits on corner point pointOffset - idx while that is above 0. Otherwise, dots
	 * already shown are laid from the end of the loop backwards, so the tail wraps. Example:
	 * pointOffset 4 puts dots 9 to 6 on points 4 to 1, and dot 5, if visible, on point 107.
	 */
	public void activityPoints_CallBack() {
		try {
			int pointSize = pointSprites.size;
			int pointIndex = pointSprites.size - 1;
			int cornerPointIndex = cornerPointSprites.size - 1;
			for (int idx = 0; idx < pointSize; ++idx) {
				CCSprite pointSprite = (CCSprite)pointSprites.get(pointIndex);
				int diff = pointOffset - idx;
				if (diff > 0) {
					if (!pointSprite.getVisible()) { 
						pointSprite.setVisible(true);
					}
					CCSprite cornerPointSprite = (CCSprite)cornerPointSprites.get(diff);
					pointSprite.setPosition(cornerPointSprite.getPosition());
				} else {
					if (pointSprite.getVisible()) {
						CCSprite cornerPointSprite = (CCSprite)cornerPointSprites.get(cornerPointIndex);
						pointSprite.setPosition(cornerPointSprite.getPosition());
						--cornerPointIndex;
					}
				}
				--pointIndex;
			}
			// The head moves two points per tick; the equality test depends on the 108-point count
			// being even.
			pointOffset += 2;
			if (pointOffset == cornerPointSprites.size) {
				pointOffset = 0;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	protected void initFrameCache() {
		addSpriteFrames("UI/FunnyGame_Dialog_UI.plist");
		addJpgFrames("background/Bg_FunnyGame_Dailog.plist");
	}

	/**
	 * Hides the button and turns off dialog touch for the rest of the run, starts the box, star
	 * and trail animations, and schedules the first move 0.1s later.
	 */
	public void btnStart_CallBack(Object node) {
		try {
			CCNode button = (CCNode)node;
			button.setVisible(false);
			setIsTouchEnabled(false);
			animateBox();
			pulseStars();
			startPointAnimation();
			scheduleItemMove(1.0f * 0.1f);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	protected void buildLayout() {
		// Comes first because addLayerChildren hangs everything else off frameSprite.
		loadFrameSprite("Bg_FunnyGame_Dailog_Frame.jpg");
		initBoxSprite();
		initStarSheet();
		initPointSheet();
		initHighlightSprite();
		initItemSprites();
		initStartButton();
	}

	@Override
	protected void playCancelAnimation() {
		// Hides the mask at once and fades the frame over 2s; only then does
		// callback_selector_showCancelAnimation run the base cancel animation.
		if (maskSprite != null)
			maskSprite.setVisible(false);
		if (frameSprite != null) {
			FadeOutAction fadeOut = FadeOutAction.create(2.0f);
			CCCallFunc runCallBack = CCCallFunc.action(this,
					"callback_selector_showCancelAnimation");
			frameSprite.runAction(CCSequence.actions(fadeOut, runCallBack));
		}
	}

	@Override
	protected void closeDialog() {
		// currentSprite is the box the highlight stopped on. A fresh copy is built at its
		// position, so the close callback gets a sprite with no parent yet, and parentLayer is
		// read into a local before super.closeDialog runs.
		FunnyGameConfig data = (FunnyGameConfig)currentSprite.getUserData();
		CCSprite icon = createItemSprite(data);
		icon.setPosition(currentSprite.getPosition());
		CCLayer parent = parentLayer;
		super.closeDialog();
		fireCloseCallback(new Object[] { 
			icon, parent
		});
	}

	public void reward_CallBack(Object node) {
		try {
			// Reached after the landing blink; touch stays off while the dialog closes.
			setIsTouchEnabled(false);
			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Each call puts the highlight on itemSprites[currentIndex] and then advances currentIndex, so
	 * currentSprite always holds the box shown. With 16 boxes, the fast phase is exactly 16 ×
	 * maxHitCount moves and the slow phase is targetStep moves, so the highlight stops targetStep
	 * - 1 boxes past the start. Example: start 5, direction 0 and targetStep 10 land on box 14.
	 */
	public void itemMove_CallBack(Object node) {
		try {
			CCSprite highlightSprite = (CCSprite)node;
			if (hasNotReachedTarget()) {
				highlightSprite.removeSelf();
				currentSprite = (CCSprite)itemSprites.get(currentIndex);
				currentSprite.addChild(highlightSprite, 0);
				SoundManager.playKeyEffect(274);
				advanceCurrentIndex();
				if (hitCount < maxHitCount) {
					countHit();
					float delay = 0.0f;
					// The delay shrinks 10% per move from 0.5s; once it falls below 0.025s every
					// further fast move waits exactly 0.025s.
					if (moveInterval > 0.025f) {
						moveInterval *= 0.90f;
						delay = moveInterval;
					} else {
						delay = 0.025f;
					}
					scheduleItemMove(delay);
				} else if (stepCount < targetStep) {
					incrementStepCount();
					moveDelay = moveDelay / 0.90f;
					scheduleItemMove(moveDelay);
				}
			} else {
				FunnyGameConfig data = (FunnyGameConfig)currentSprite.getUserData();
				// Landing on the 1000 gold box may randomly slip one more step
				if (data.start == 2 && data.cost == 1000) {
					// The slip happens with chance 0.5 times the chance that one random value
					// beats another, about 0.25 overall. It lowers stepCount by one, so the next
					// call makes one more slow move and the wheel stops one box further on.
					if (Math.random() <= 0.5) {
						if (Math.random() > Math.random()) {
							--stepCount;
							moveDelay = moveDelay / 0.90f;
							scheduleItemMove(moveDelay);
						} else {
							// Landing: the trail dots are removed and all 108 corner points are
							// added to the sheet so the whole border shows. The highlight then
							// blinks 5 times over 2s, and 0.5s later reward_CallBack closes the
							// dialog.
							clearPoints(false);
							addPointsToSheet();
							CCBlink blink = CCBlink.action(2.0f, 5);
							CCDelayTime delay = CCDelayTime.action(0.5f);
							CCCallFuncND rewardCall = CCCallFuncND.action(this, "reward_CallBack", currentSprite);
							CCSequence sequence = CCSequence.actions(blink, delay, rewardCall);
							highlightSprite.runAction(sequence);
						}
					} else {
						clearPoints(false);
						addPointsToSheet();
						CCBlink blink = CCBlink.action(2.0f, 5);
						CCDelayTime delay = CCDelayTime.action(0.5f);
						CCCallFuncND rewardCall = CCCallFuncND.action(this, "reward_CallBack", currentSprite);
						CCSequence sequence = CCSequence.actions(blink, delay, rewardCall);
						highlightSprite.runAction(sequence);
					}
				} else {
					clearPoints(false);
					addPointsToSheet();
					CCBlink blink = CCBlink.action(2.0f, 5);
					CCDelayTime delay = CCDelayTime.action(0.5f);
					CCCallFuncND rewardCall = CCCallFuncND.action(this, "reward_CallBack", currentSprite);
					CCSequence sequence = CCSequence.actions(blink, delay, rewardCall);
					highlightSprite.runAction(sequence);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Runs after the flight, handing a LogicalHandleCallBack to sendToActivity. Its body removes
	 * the flown sprite, grants the card or gold, logs it under the entry's title, and turns touch
	 * on the parent back on, ending the lock set in onItemSelected.
	 */
	public void dropItem_CallBack(Object node) {
		try {
			final Object[] args = (Object[])node;
			this.sendToActivity(new LogicalHandleCallBack() {
				@Override
				public void onHandle() {
					CCSprite sprite = (CCSprite)args[0];
					CCLayer parent = (CCLayer)args[1];
					sprite.removeSelf();
					FunnyGameConfig data = (FunnyGameConfig)sprite.getUserData();
					switch (data.start) {
					case 1 :
						awardItem(parent, data);
						logBannerUpdate("GETREWARD_", "小游戏奖励武器卡_" + data.title);
						break;
					case 2 :
						grantGold(parent, data);
						logBannerUpdate("GETREWARD_", "小游戏奖励金币_" + data.title);
						break;
					}
					parent.setIsTouchEnabled(true);
				}
			});
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * start 3 marks an empty box; it has no caption, cost or reward.
	 */
	FunnyGameConfig createNothingData() {
		FunnyGameConfig result = new FunnyGameConfig(this);
		result.start = 3;
		result.iconName = "FunnyGame_Dialog_Img_Nothing.png";
		return result;
	}

	FunnyGameConfig createGoldData(int cost, String imageId) {
		FunnyGameConfig result = new FunnyGameConfig(this);
		result.start = 2;
		result.cost = cost;
		// Frame names come from the amount: cost 500 with Jbk_2 uses
		// FunnyGame_Dialog_Img_Gold_x500.png and StoreUI_Item_Icon_Jbk_2.png.
		result.captionName = "FunnyGame_Dialog_Img_Gold_x" + cost + ".png";
		result.iconName = "StoreUI_Item_Icon_" + imageId + ".png";
		result.title = "金币x" + cost;
		return result;
	}

	FunnyGameConfig createItemData(int quoteId, int count, String imageId) {
		FunnyGameConfig result = new FunnyGameConfig(this);
		result.start = 1;
		result.reward = quoteId;
		// Integer division keeps the printed amount over 20 (40 becomes 2, 60 becomes 3), while
		// the caption and title keep the printed amount.
		result.count = count / 20;
		result.captionName = "FunnyGame_Dialog_Img_Bullet_" + "+" + count + ".png";
		result.iconName = "StoreUI_Item_Icon_" + imageId + ".png";
		WeaponDao weaponDao = WeaponDao.getInstance();
		// The weapon is looked up by quote id when the board is built, to put its name into the
		// reward log title.
		result.title = String.valueOf(weaponDao.getWeapon(quoteId).getName()) + "+" + count;
		return result;
	}

	/**
	 * Z orders stack the box and the trail sheet at 90, the reward boxes at 100, the stars at 1000
	 * and the start button above everything.
	 */
	protected void addLayerChildren() {
		frameSprite.addChild(boxSprite, 90);
		frameSprite.addChild(pointSheet, 90);
		frameSprite.addChildren(itemSprites, 100);
		frameSprite.addChild(starSheet, 1000);
		frameSprite.addChild(startButton, Integer.MAX_VALUE);
	}

	@Override
	protected void onDismissed() {
		// Empties each list and drops every sprite and list reference, then returns the counters
		// to the starting values set in the field initializers and resetState.
		if (pointSprites != null) {
			pointSprites.clear();
		}
		if (starSprites != null) {
			starSprites.clear();
		}
		if (cornerPointSprites != null) {
			cornerPointSprites.clear();
		}
		if (itemDataList != null) {
			itemDataList.clear();
		}
		if (itemSprites != null) {
			itemSprites.clear();
		}

		pointSprites = null;
		starSheet = null;
		starSprites = null;
		startButton = null;
		margin = null;
		cornerPointSprites = null;
		currentSprite = null;
		boxSprite = null;
		boxImageNames = null;
		itemDataList = null;
		itemSprites = null;
		pointSheet = null;
		highlightSprite = null;
		pointOffset = 0;
		moveDelay = 0.09f;
		targetIndex = 0;
		currentIndex = 0;
		maxHitCount = 0;
		hitCount = 0;
		direction = 0;
		targetStep = 0;
		stepCount = 0;
		moveInterval = 0.5f;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
