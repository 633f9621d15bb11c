/*
 * Runs a timed random-task panel on a game layer. start() repeats a 1 s action on an indicator
 * sprite that calls callBack_selector_activate. Once the player's level is 3 or more, that either
 * reopens a saved panel at once (mode 1) or arms a 180 s timer that opens a new random one (mode
 * 0). saveState keeps the remaining seconds, progress and task data in the shared instance, so a
 * later create on another layer can restore them. onTaskTriggered feeds progress to the active
 * panel.
 */
package com.sydatro.game.layer;

import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config.StageInfo;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.ui.RandomTaskPanel;
import com.sydatro.game.util.LogUtil;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/**
 * 随机任务系统
 */

public class RandomTaskSystem {
	/**
	 * 实例
	 */
	private static RandomTaskSystem instance;
	/**
	 * 是否激活
	 */
	private boolean active;
	/**
	 * 随机任务面板
	 */
	private RandomTaskPanel panel;
	/**
	 * 指示精灵（脉冲）
	 */
	private CCNode indicator;
	/**
	 * 剩余秒数
	 */
	public int remainingSeconds = -1;
	/**
	 * 进度索引
	 */
	public int progress = -1;
	/**
	 * 层
	 */
	private CCLayer layer;
	/**
	 * 数据项
	 */
	private StageInfo taskData;
	/**
	 * 任务面板模式:新的任务面板为0;上一次退出的任务面板为1
	 */
	private int panelMode;
	/**
	 * 私有构造函数
	 */
	private RandomTaskSystem(){

		
	}
	/**
	 * 获取单例
	 * @return
	 */
	public static RandomTaskSystem getInstance(){
		
		return instance;
	}
	/**
	 * 创建对象
	 * @param layer
	 * @return
	 */
	public static RandomTaskSystem create(CCLayer layer){
		
		// The instance is reused across layers. Each create rebinds the layer and makes a new
		// indicator, while saved task fields carry over.
		if(instance == null){
			
			instance = new RandomTaskSystem();
		}
		instance.setLayer(layer);
		instance.init();
		return instance;
	}
	/**
	 * 创建指示精灵
	 */
	private void createIndicator(){
		
		indicator = CCSprite.sprite("point.png");
		// The indicator is the node that runs this system's timer actions.
		layer.addChild(indicator, -1);
	}
	/**
	 * 调度激活面板
	 */
	private void scheduleActivatePanel(){

		// Tag 0x999 marks a pending activation, so the 1 s polling does not stack several 180 s
		// timers while one is still running.
		if(indicator != null && indicator.getAction(0x999) == null){
			
			CCSequence callAction = CCSequence.actions(
					CCDelayTime.action(180f),//3分钟后激活
					CCCallFunc.action(RandomTaskSystem.this, "callBack_selector_activatePanel")
					);
			callAction.setTag(0x999);
			indicator.runAction(callAction);
		}
	}
	/**
	 * 刷新面板
	 */
	private void refreshPanel(){

		if(indicator != null){
			// Hands off to closePanel, but only while an indicator exists.
			closePanel();
		}
	}
	/**
	 * 显示面板
	 */
	private void showPanel(){
		
		// Mode 1 rebuilds the saved task, and mode 0 draws a new random one. Either way the panel
		// goes on the layer at z 1000 and the system becomes active.
		if(panel == null){
			
			if(panelMode == 1){
				panel = RandomTaskPanel.create(layer, 1000,taskData);
			}
			else if(panelMode == 0){
				panel = RandomTaskPanel.create(layer, 1000,
						RandomTaskCache.
						getInstance().randomTask());
			}
			panel.attachToParent();
			/*
			 * 激活面板
			 */
			setActive(true);
		}
	}
	/**
	 * 关闭面板
	 */
	private void closePanel(){

		if(panel != null){
			// While the panel is still attached, nothing happens. Once it has been removed from
			// its parent, the reference is dropped. In mode 1, reset also clears the saved state
			// so the next panel is new.
			if(panel.getParent() != null){
				return;
			}
			if(panelMode == 1){
				reset();
			}
			panel = null;
			/*
			 * 关闭面板
			 */
			setActive(false);
		}
	}
	/**
	 * 设置任务面板显示模式:0为新面板;1为上一次退出的面板
	 */
	public void setPanelMode(int mode){
		
		panelMode = mode;
	}
	/**
	 * 应用状态到面板
	 */
	public void applyState(RandomTaskPanel panel){

		// Gives a restored panel the saved values; these are −1 if nothing was saved.
		panel.setRemainingSeconds(remainingSeconds);
		panel.setProgress(progress);
	}
	/**
	 * 激活对象
	 * @param active
	 */
	public synchronized void setActive(boolean active) {
		// Synchronized on this object together with isActive.
		this.active = active;
	}
	/**
	 * 是否激活
	 * @return
	 */
	public synchronized boolean isActive() {
		
		return active;
	}
	/**
	 * 重置数据
	 */
	public void reset(){

		// −1 means no saved state, and mode 0 means the next panel will be a new random task.
		remainingSeconds = -1;
		progress = -1;
		taskData = null;
		setPanelMode(0);
	}
	/**
	 * 任务面板事件触发，参数为任务图标
	 */
	public void onTaskTriggered(int key){

		if(panel != null){
			// Progress counts only while active and only for a key matching the panel's type; each
			// call adds 1.
			if(isActive() && panel.matchesType(key)){
				panel.addProgress(1);
			}
		}
	}
	/**
	 * 设置父层
	 * @param parent
	 */
	public void setLayer(CCLayer parent){

		layer = parent;
	}
	/**
	 * 保存游戏状态
	 */
	public void saveState(){

		try{
			// With a panel open, this snapshot switches to mode 1, so the next activation restores
			// this task instead of drawing a new one.
			if(panel != null){
				/*
				 * 设置状态
				 */
				setPanelMode(1);
				remainingSeconds = panel.getRemainingSeconds();
				progress = panel.getProgress();
				taskData = panel.getTaskInfo();
			}
		}catch(Exception e){LogUtil.logException(e);}
	}
	/**
	 * 回掉函数(公共方法)
	 */
	public void callBack_selector_activate(){

		try{
			// Runs every second once started. With no panel and nothing active, it shows the saved
			// panel or arms the timer. With an active panel, it calls refreshPanel, which clears
			// the panel only after it has left the layer; a later tick then arms a new timer.
			int level = UserStateManager.getInstance().getLevel();
			
			if(level >= 3){
				if(panel == null){
					if(!isActive()){
						if(panelMode == 1){
							showPanel();
						}else if(panelMode == 0){
							scheduleActivatePanel();
						}
					}
				} 
				
				else {
					
					if(isActive()){
						
						refreshPanel();	
					}
				}
			}
		}catch(Exception e){LogUtil.logException(e);}
	}
	/**
	 * 回掉函数(私有方法)
	 */
	public void callBack_selector_activatePanel(){

		try{
			// Called when the 180 s activation timer ends.
			showPanel();
		}catch(Exception e){LogUtil.logException(e);}
	}
	/**
	 * 初始化对象
	 */
	public void init(){

		createIndicator();
	}
	/**
	 * 销毁对象
	 */
	public void destroy(){

		// State is saved before the panel reference is dropped. indicator must already exist,
		// which means init ran.
		saveState();
		indicator.removeSelf();
		indicator = null;
		panel = null;
		layer = null;
		active = false;
	}
	/**
	 * 开启随机任务系统
	 */
	public void start(){

		// Each call adds another repeating 1 s polling action to the indicator.
		if(indicator != null){
			indicator.runAction(CCRepeatForever.action(CCSequence.actions(
					CCDelayTime.action(1f),
					CCCallFunc.action(RandomTaskSystem.this, "callBack_selector_activate")
					)));
		}
	}
}
