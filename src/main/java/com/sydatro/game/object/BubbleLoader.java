/*
 * Singleton that keeps a pool of bubble sprites on one sprite sheet and floats them upward in
 * staggered waves. init loads the frames, creates and attaches the sheet, and sets the default
 * pool size and timing ranges. scheduleLoad then waits a random interval, creates the pool if the
 * sheet is empty, and calls loadActions. loadActions launches the bubbles one at a time from the
 * last child down, each after a random delay, and schedules a new wave once poolIndex reaches
 * zero. Each bubble rises past the visible top and is then placed back at the bottom or removed,
 * depending on its user data.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class BubbleLoader{
	static private BubbleLoader instance = null;
	/**
	 * Bubbles spawn in two horizontal bands: one from the origin x to 296, and one from 483 to the
	 * design width. randomX never returns a value between 296 and 483.
	 */
	private static final float[][] spawnRanges = {
		{ScreenConfig.origin.x, 296f}, {483f, ScreenConfig.designSize.width}
	};	
	private CCNode parentNode;
	private CCSpriteFrameCache frameCache;
	private CCSpriteSheet sheet;
	private int poolSize;
	private int poolIndex;
	private float intervalMin;
	private float intervalMax;
	private float speedMin;
	private float driftMin;
	private float driftMax;
	private float speedMax;
	/**
	 * getTargetPosition returns this same object on each call, so its value is overwritten by the
	 * next call.
	 */
	private CGPoint tempPoint = CGPoint.zero();
	private String plistPath = "UI/bubble.plist";
	private String texturePath = "UI/bubble.png";
	private String[] frameNames = {"bubble_01.png", "bubble_02.png"};
	
	private BubbleLoader(){
		
	}
	
	static public BubbleLoader getInstance(){
		if(instance == null){
			instance = new BubbleLoader();
		}		
		
		return instance;
	}	
	
	public float randomX(CCSprite sprite){
		// Either band is picked with equal chance, whatever its width.
		int idx = MathUtils.random(0, spawnRanges.length-1);
		return MathUtils.random(spawnRanges[idx][0], spawnRanges[idx][1]);
	}	
	
	public CCSprite createBubble(Object userData) {
		CCSprite sprite = null;
		try {
			sprite = CCSprite.sprite(frameCache.getSpriteFrame(randomFrameName()));
			sprite.setPosition(randomX(sprite), getBottomOffset(sprite));
			sprite.setUserData(userData);
			addToSheet(sprite);		
		} catch (Exception e) {			
			e.printStackTrace();
			sprite = null;
		}
		
		return sprite;
	}
	
	public CGPoint getTargetPosition(CCSprite sprite) {
		// The target keeps the sprite's x and is one sprite height above the visible top, so a
		// 480-high view and a 40-high sprite give y = 520.
		tempPoint.set(sprite.getPositionRefX(), ScreenConfig.visibleSize.height + sprite.getContentSizeHeight());	
		return tempPoint;
	}

	public void setIntervalRange(float min, float max){
		intervalMin = min;
		intervalMax = max;
	}

	public void attachSheet(int zOrder) {
		if(parentNode != null)
			parentNode.addChild(sheet, zOrder);
	}

	public void setParentNode(CCNode parentNode) {
		this.parentNode = parentNode;
	}
	
	/**
	 * Frames must be cached before createBubble looks them up, and the sheet must exist before
	 * attachSheet adds it to the parent.
	 */
	public void init(CCNode parentNode, int zOrder) {
		setParentNode(parentNode);		
		loadFrames();
		createSheet();
		attachSheet(zOrder);
		initDefaults();	
	}
	
	public void shutdown(boolean removeResources) {
		// The parent, sheet and frame cache are always dropped. Only removeResources also clears
		// the paths and names and resets the instance, so the next getInstance builds a new
		// loader.
		clearState(removeResources);
		
		if (removeResources) {
			clearStatics();
		}
	}
	
	private void clearState(boolean removingResources) {
		frameCache = null;
		setParentNode(null);
		clearSheet();
	}	
	
	private void clearStatics() {	
		plistPath = null;
		texturePath = null;
		frameNames = null;	
		tempPoint = null;		
		
		instance = null;
	}	

	public float getBottomOffset(CCSprite sprite){
		// A 40-high sprite starts at y = -20, which keeps a center-anchored sprite just below the
		// bottom edge.
		return -sprite.getContentSizeHeight() * 0.5f;
	}	
		
	
	public void scheduleLoad() {
		// Does nothing before init or after the sheet has been cleared.
		if(sheet != null){
			CCSequence action = CCSequence.actions(
				CCDelayTime.action(randomInterval()),
				CCCallFunc.action(this, "callBack_selector_loadBubbles"),
				CCCallFunc.action(this, "callBack_selector_loadActions")
			);
			
			sheet.runAction(action);
		}		
	}
	
	public void setSpeedRange(float min, float max){
		speedMin = min;
		speedMax = max;
	}
	
	private void loadFrames() {
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();	
		frameCache.addSpriteFrames(plistPath);					
	}	
	
	private void createSheet() {
		sheet = CCSpriteSheet.spriteSheet(texturePath);
	}	
	
	private void addToSheet(CCSprite sprite) {
		if(sprite != null)
			sheet.addChild(sprite);
	}
	
	private void placeSprite(CCSprite sprite) {
		if(sprite != null){
			sprite.setPosition(randomX(sprite), getBottomOffset(sprite));	
		}		
	}	
	
	private void removeSprite(CCSprite sprite) {
		if(sprite != null){
			sprite.removeSelf();		
		}
	}		
	
	public void setPoolSize(int size) {
		poolSize = size;
		// The index starts at the size, so the first loadActions launches child size - 1.
		poolIndex = size;
	}
	
	public void updateBubble(Object sender) {
		try {
			CCSprite sprite = (CCSprite)sender;
			
			if(sprite == null) return;
						
			// User data must be a Boolean. Pool bubbles are created with false, so they are placed
			// back at the bottom rather than removed. A non-Boolean value throws here and the
			// error is printed.
			boolean destroyed = (Boolean)sprite.getUserData();	
			if(!destroyed){
				placeSprite(sprite);							
			} else{
				removeSprite(sprite);
			}		
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
	}
	
	public float randomInterval(){
		return MathUtils.random(intervalMin, intervalMax);
	}		
	
	public float randomSpeed(){
		return MathUtils.random(speedMin, speedMax);
	}		
	
	public float randomDrift(){		
		return MathUtils.random(driftMin, driftMax);
	}	
	
	public String randomFrameName(){
		int idx = MathUtils.random(0, frameNames.length-1);
		return frameNames[idx];
	}
	
	public void setDriftRange(float min, float max){
		driftMin = min;
		driftMax = max;
	}	
	
	//callback functions
	public void callBack_selector_destroyBubble(Object sender) {
		try {
			updateBubble(sender);
			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	public void callBack_selector_loadActions() {
		try {
			loadActions();
			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}	
	
	public void callBack_selector_loadBubbles() {
		try {
			loadBubbles();
			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}   
	
	public void initDefaults() {
		setPoolSize(60);
		// With scaleY 1, waves are 7 to 9.5 seconds apart, launches within a wave are 0.05 to 0.25
		// seconds apart (randomSpeed), and each rise lasts 2 to 4.5 seconds (randomDrift).
		setIntervalRange(7f * ScreenConfig.scaleY, 9.5f * ScreenConfig.scaleY);
		setSpeedRange(0.05f * ScreenConfig.scaleY, 0.25f * ScreenConfig.scaleY);
		setDriftRange(2f * ScreenConfig.scaleY, 4.5f * ScreenConfig.scaleY);
	}
	
	public void moveBubble(CCSprite sprite) {
		if(sprite != null){
			CCSequence action = CCSequence.actions(
					CCMoveTo.action(randomDrift(), getTargetPosition(sprite)),
					CCCallFuncND.action(this, "callBack_selector_destroyBubble", sprite)
			);
			
			sprite.runAction(action);
		}		
	}	
	
	public void clearSheet() {
		if(sheet != null){
			sheet.removeSelf();
			sheet = null;
		}
	}	
	
	public void loadBubbles() {
		// The pool is built only while the sheet has no children, so later waves reuse the sprites
		// that already exist.
		if (sheet.getChildren().isEmpty()) {
			for (int i = 0; i < poolSize; i++) {
				createBubble(false);
			}
		}
	}
	
	public void loadActions() {
		// With poolSize 60, children 59 down to 0 are launched one per delay. At index 0 the
		// counter resets to 60 and the next wave waits a random interval.
		if(poolIndex == 0) {
			poolIndex = poolSize;
			scheduleLoad();
		} else {
			int idx = poolIndex-1;
			poolIndex = idx;
			// Children are taken in the order createBubble added them.
			CCSprite sprite = (CCSprite)sheet.getChildren().get(idx);
			moveBubble(sprite);
			scheduleNextAction();
		}
	}
	
	public void scheduleNextAction() {
		// The delay and the next launch run as an action on the sheet, which chains loadActions
		// calls without a scheduler.
		sheet.runAction(CCSequence.actions(
			CCDelayTime.action(randomSpeed()),
			CCCallFunc.action(this, "callBack_selector_loadActions")
		));		
	}	
	
}
