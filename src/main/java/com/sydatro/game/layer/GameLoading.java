/*
 * Builds and animates a loading overlay on a parent layer: a black background, a spinner sprite
 * with three light children, and a point sprite with two fading children. The expected order is
 * create(parent), load(), startAnimations(), then stopAnimations() and unload(). Both animations
 * are repeating action sequences whose CCCallFuncND steps call callBack_selector_loadingAnimate
 * with an Object[], whose first element picks visibility mode (1) or opacity/position mode (2).
 * startLoadingThread runs a GameLoadingTask on a new thread, passing this object. One shared
 * instance is kept until unload clears it.
 */
package com.sydatro.game.layer;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * 游戏加载渲染
 */

public class GameLoading {
	/**
	 * 实例
	 */
	private static GameLoading instance;
	/**
	 * 父级层
	 */
	CCLayer parentLayer;
	/**
	 * 帧缓存（缓存精灵帧）
	 */
	private CCSpriteFrameCache frameCache;
	/**
	 * 背景
	 */
	private CCSprite background;
	/**
	 * 点精灵
	 */
	private CCSprite pointSprite;
	/**
	 * 旋转精灵
	 */
	private CCSprite spinner;
	/**
	 * 加载游戏名称
	 */
	private String loadingName;
	/**
	 * 动画帧
	 */
	private ArrayList animFrames;
	/**
	 * 私有构造函数
	 */
	private GameLoading(CCLayer layer){

		// Nodes are added to this layer later, in addNodesToLayer.
		parentLayer = layer;
	}
	/**
	 * 获取单例对象
	 * @return
	 */
	public static GameLoading getInstance(){
	
		// Returns null before create and after unload.
		return instance;
	}
	/**
	 * 创建对象
	 * @param parent
	 * @return
	 */
	public static GameLoading create(CCLayer parent){

		// Only the first call's parent is kept; later calls return the existing object with its
		// original layer.
		if(instance == null){
			
			instance = new GameLoading(parent);
		}
		return instance;
	}
	/**
	 * 执行闪动动画
	 * @param selector
	 */
	private void runFlashAnimation(String selector){

		// Loops forever: it shows frame 0, puts child 0 at (0,197) fully opaque, then fades it in
		// 0.1 s steps to 0.7, 0.5, 0.3 and 0, each step moving it by (−2,+2). Child 1 follows from
		// (0,209). Since every pass resets the position with posType 1, drift stops at (−8,+8) per
		// cycle and does not build up. It needs at least two loaded frames and both children.
		if(pointSprite != null){
			
			/*
			 * 执行闪动动画
			 */
			pointSprite.runAction(CCRepeatForever.action(CCSequence.actions (
	            	
	            	CCAnimate.action(CCAnimation.animation("", 0.1f,(CCSpriteFrame)animFrames.get(0)),
	            						false),
					
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(0), 1f, 1, CGPoint.ccp(0f, 197f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(0), 0.7f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(0), 0.5f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(0), 0.3f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(0), 0.0f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.25f),
					
					/*
					 * 执行第二个动画
					 */
					CCAnimate.action(CCAnimation.animation("", 0.1f,(CCSpriteFrame)animFrames.get(1)),
										false),
					CCAnimate.action(CCAnimation.animation("", 0.1f,(CCSpriteFrame)animFrames.get(0)),
										false),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(1), 1f, 1, CGPoint.ccp(0f, 209f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(1), 0.7f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(1), 0.5f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					/*
					 * 执行第二个动画
					 */
					CCAnimate.action(CCAnimation.animation("", 0.1f,(CCSpriteFrame)animFrames.get(1)),
										false),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(1), 0.3f, 2, CGPoint.ccp(-2f, 2f)}),
					CCDelayTime.action(0.1f),
					CCCallFuncND.action(this, selector, new Object[]{ 2, 
							pointSprite.getChildren().get(1), 0.0f, 2, CGPoint.ccp(-2f, 2f)})
		
					)));
		}
	}
	/**
	 * 执行旋转动画
	 * @param selector
	 */
	private void runSpinAnimation(String selector){

		/**
		 * 灯环
		 */
		if(spinner != null){
			
			// Every 0.15 s it shows light 0, 1 and 2 in turn, then 0.1 s later hides all of the
			// spinner's children. That makes a 0.55 s repeating cycle.
			spinner.runAction(CCRepeatForever.action(CCSequence.actions(
				
				CCDelayTime.action(0.15f),
				
				CCCallFuncND.action(this, selector, new Object[]{1, 1, spinner.getChildren().get(0), true}),
				CCDelayTime.action(0.15f),
				CCCallFuncND.action(this, selector, new Object[]{1, 1, spinner.getChildren().get(1), true}),
				CCDelayTime.action(0.15f),
				CCCallFuncND.action(this, selector, new Object[]{1, 1, spinner.getChildren().get(2), true}),
				CCDelayTime.action(0.1f),
				CCCallFuncND.action(this, selector, new Object[]{1, 2, spinner, false})
			)));
		}
	}
	/**
	 * 获取精灵帧路径
	 * @return
	 */
	public static String getPlistPath(){
		
		// The same path loads the frames and later removes them and releases the texture in
		// unload.
		return "loading/loading.plist";
	}
	/**
	 * 添加节点到层
	 */
	private void addNodesToLayer(){

		// The high z-orders keep the overlay above the layer's ordinary children. The spinner and
		// point share z 100001, so the point, added later, draws on top.
		parentLayer.addChild(background, 100000);
		parentLayer.addChild(spinner, 100001);
		parentLayer.addChild(pointSprite, 100001);
	}
	/**
	 * 加载帧缓存
	 */
	private void loadFrameCache(){

		// frameCache must be set before createPointSprite and createSpinner, which look frames up
		// through it.
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		animFrames = SpriteHelper.getInstance().
				loadFrames(getPlistPath());
	}
	/**
	 * 创建背景
	 */
	private void createBackground(){

		background = SpriteHelper.getInstance().
		createColorSprite(ccColor3B.ccBLACK, 1f);
		// Anchored at its top-left corner and placed at y 480.
		background.setAnchorPoint(0.0f, 1.0f);
		background.setPosition(0f, 480f);
	}
	/**
	 * 创建点精灵
	 */
	private void createPointSprite(){

		// The two children start fully transparent and are revealed by the flash animation. Their
		// add order matters, because the animation reaches them as child 0 (top) and child 1
		// (bottom).
		pointSprite = CCSprite.sprite("point.png");
		pointSprite.setAnchorPoint(0.5f, 0.5f);
		pointSprite.setPosition(693f, 142f);
		
		/*
		 * 头顶
		 */
		CCSprite topSprite = CCSprite.sprite(frameCache.
				getSpriteFrame("loading_5.png"));
		topSprite.setOpacity(0);
		topSprite.setAnchorPoint(1.0f,1.0f);
		topSprite.setPosition(0.0f,197f);
		/*
		 * 脚尖
		 */
		CCSprite bottomSprite = CCSprite.sprite(frameCache.
				getSpriteFrame("loading_6.png"));
		bottomSprite.setOpacity(0);
		bottomSprite.setAnchorPoint(1.0f,1.0f);
		bottomSprite.setPosition(0.0f,209f);
		pointSprite.addChild(topSprite);
		pointSprite.addChild(bottomSprite);
	}
	/**
	 * 创建旋转精灵
	 */
	private void createSpinner( ){
	
		spinner = CCSprite.sprite(frameCache.getSpriteFrame("loading_3.png"));
		spinner.setAnchorPoint(0.5f, 0.5f);
		spinner.setPosition(400f, 240f);
		
		CCSprite[] lights = new CCSprite[3];
		for(int i = 0; i < 3; i++){
			// The lights sit at x 131, 140 and 149 (131 + i×9), start hidden, and are switched on
			// in order by the spin animation.
			lights[i] = CCSprite.sprite(frameCache.getSpriteFrame("loading_4.png"));
			lights[i].setVisible(false);
			lights[i].setAnchorPoint(0.f, 1.f);
			lights[i].setPosition(131 + (i*9f), 6f);
			spinner.addChild(lights[i]);
		}
	}
	public void setLoadingName(String loadingName) {
		
		this.loadingName = loadingName;
	}
	
	public void load() {
		/*
		 * 1.加载帧缓存
		 */
		loadFrameCache();
		/*
		 * 2.创建背景
		 */
		createBackground();
		/*
		 * 3.创建点精灵
		 */
		createPointSprite();
		/*
		 * 4.创建旋转精灵
		 */
		createSpinner();
		/*
		 * 添加节点
		 */
		addNodesToLayer();
	}
	/**
	 * 释放所有数据
	 */
	public void unload() {

		// Frames are removed only if load ran. Clearing instance lets the next create build a
		// fresh object.
		if(animFrames != null){
			
			frameCache.removeSpriteFrames(getPlistPath());	
			animFrames.clear();
		}
		frameCache = null;
		parentLayer = null;
		spinner = null;
		pointSprite = null;
		background = null;
		animFrames = null;
		loadingName = null;
		instance = null;
		CCTextureCache.sharedTextureCache().
		releaseTexture(getPlistPath());
	}
	/**
	 * 动画回掉函数（私有方法）
	 * @param data
	 */
	public void callBack_selector_loadingAnimate(Object data){

		try{
			// param[0] selects the mode. In mode 1, setType 1 sets one node's visibility and
			// setType 2 sets it on all of that node's children. Mode 2 sets opacity as a fraction
			// of 255 (0.7 gives 178), then places the sprite at the point (posType 1) or moves it
			// by the point as an offset. A malformed array throws, and the exception is logged.
			Object[] param  = (Object[])data;
			switch((Integer)param[0])
			{
				case 1:
				{
					int setType = (Integer)param[1];
					
					if(setType == 1)
					{
						((CCNode)param[2]).setVisible((Boolean)param[3]);
					}
					else if(setType == 2)
					{
						CCNode node = ((CCNode)param[2]);
						Boolean visible = (Boolean)param[3];
						List<CCNode> children = node.getChildren();
						for(CCNode item : children){
							item.setVisible(visible);
						}
					}
					break;
				}
				case 2:
				{
					CCSprite sprite = ((CCSprite)param[1]);
					float opacity = (Float)param[2];
					int posType = (Integer)param[3];
					CGPoint offset = (CGPoint)param[4];
					sprite.setOpacity((int)(255 * opacity));
					if(posType==1)
					{
						sprite.setPosition(offset);
					}
					else
					{
						float x = sprite.getPosition().x+offset.x;
						float y = sprite.getPosition().y;
						sprite.setPosition(x, y+offset.y);
					}
					break;
				}
			}
		}catch(Exception e){LogUtil.logException(e);}
	}

	public void startAnimations() {
		/*
		 * 执行动画(旋转动画)
		 */
		runSpinAnimation("callBack_selector_loadingAnimate");
		/*
		 * 1.执行闪动动画
		 */
		runFlashAnimation("callBack_selector_loadingAnimate");
		/*
		 * 隐藏加载菊花
		 */
		hideLoading();
	}

	public void stopAnimations() {
		
		try{
			/*
			 * 1.停止所有动画
			 */
			spinner.setVisible(false);
			spinner.stopAllActions();
			pointSprite.setVisible(false);
			pointSprite.stopAllActions();
			/*
			 * 2.释放对象
			 */
			spinner.removeSelf();
			pointSprite.removeSelf();
			background.removeSelf();
		} catch(Exception e){
			LogUtil.logException(e);
		}
	}

	public String getLoadingName() {

		return loadingName;
	}
	/**
	 * 开启加载线程
	 */
	public void startLoadingThread(){

		try{
			/*
			 * 1.启动游戏加载线程
			 */
			GameLoadingTask loadingTask = new GameLoadingTask(this);
			(new Thread(loadingTask)).start();
		}catch(Exception e){LogUtil.logException(e);}
	}
	/**
	 * 隐藏加载菊花
	 */
	public void hideLoading(){
		
		try{
			// Sends a message to the running GameActivity; if the app is not one, the cast fails
			// and the exception is logged.
			GameActivity activity = (GameActivity)CCDirector.theApp;
			activity.sendObject(-4, "");
		} catch(Exception e){
			LogUtil.logException(e);
		}
	}
}
