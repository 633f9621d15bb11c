/*
 * Drives tutorial popups in numbered groups, tracked as "true"/"false" strings in the private
 * "new_man" preferences. trigger shows one group's popup on a layer and registers its nodes in
 * pendingGroups. onTouch hit-tests the oldest pending group's nodes, unregisters that group, then
 * runs the tapped button's callback, which either triggers the next group or leaves the tutorial.
 * The singleton's constructor seeds the preferences and ends by running completeAll, and while
 * completed is set isSeen returns true and trigger shows nothing.
 */
package com.sydatro.game.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class NewManSystem {
	/**
	 * Opened during class initialisation, so CCDirector.theApp must already hold a GameActivity
	 * when NewManSystem is first used, or the cast fails.
	 */
	private static SharedPreferences prefs = openPrefs();
	private static NewManSystem instance = null;
	/**
	 * Raw map from Integer group to the list of nodes shown for it; insertion order makes the
	 * first key the oldest popup, which onTouch serves first.
	 */
	LinkedHashMap pendingGroups = new LinkedHashMap();
	/**
	 * Set true by register and false by completeAll; unregister does not reset it.
	 */
	private boolean active = false;
	private boolean completed = false;

	private NewManSystem() {
		// Seeding must come first so the reads below find keys 1 to 5 on a fresh install.
		this.initPrefs();
		// When group 1 is already seen this runs completeAll early; the allMarked result on the
		// next line then replaces the completed flag it set.
		this.completeIfNeeded();
		this.setCompleted(this.allMarked());
		// 无论之前的状态如何，最终都标记为完成
		this.completeAll();
	}

	/**
	 * Lazy, unsynchronised singleton; the first call runs the constructor, which reads and writes
	 * preferences.
	 */
	public static NewManSystem getInstance() {
		if(instance == null) {
			instance = new NewManSystem();
		}

		return instance;
	}

	/**
	 * With isNextStage false onHandle does nothing, so tapping just closes the popup; with true it
	 * drops the tutorial sprite frames and asks GlobalProcessManager for level select, which needs
	 * layer to be a PowerUIBaseLayer.
	 */
	private LogicalHandleCallBack createExitCallback(final boolean isNextStage, final CCLayer layer) {
		return new LogicalHandleCallBack() {
			@Override
			public void onHandle() {
				if(isNextStage) {
					// 释放加载的贴图
					CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFramesFromFile("freshman/NewMan_System_UI.plist");
					GlobalProcessManager.getInstance().setNeedShowLevelSelect();
					GlobalProcessManager.getInstance().buildShowLevelSelectScene((PowerUIBaseLayer) layer);
				}
			}
		};
	}

	/**
	 * Clears active, sets completed, then writes "true" under keys 1 through 4; since the flags
	 * change before the write, an exception leaves them set with only a log entry.
	 */
	final void completeAll() {
		try {
			this.setActive(false);
			this.setCompleted(true);
			SharedPreferences.Editor editor = prefs.edit();

			for (int i = 1; i < 5; ++i) {
				editor.putString(String.valueOf(i), "true");
			}

			editor.commit();
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

	}

	private void setCompleted(boolean completed) {
		this.completed = completed;
	}

	private void completeIfNeeded() {
		if(this.isSeen(1)) {
			this.completeAll();
		}
	}

	/**
	 * True only if every stored value reads as true; Boolean.valueOf treats null or any text but
	 * "true" (case ignored) as false. With no stored keys the loop is skipped and the result is
	 * true; an exception gives false.
	 */
	private boolean allMarked() {
		boolean marked = false;

		try {
			String[] keys = prefs.getAll().keySet().toArray(new String[0]);

			for (int i = 0; i < keys.length; ++i) {
				String group = keys[i];
				if (!Boolean.valueOf(prefs.getString(group, null)).booleanValue()) {
					return false;
				}
			}

			marked = true;
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

		return marked;
	}

	private void initPrefs() {
		// Seeds keys 1 to 5 as "false" only when the file holds no entries at all; a partly filled
		// file is left as it is.
		if(prefs.getAll().isEmpty()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(String.valueOf(1), "false");
			editor.putString(String.valueOf(2), "false");
			editor.putString(String.valueOf(3), "false");
			editor.putString(String.valueOf(4), "false");
			editor.putString(String.valueOf(5), "false");
			editor.commit();
		}

	}

	private static SharedPreferences openPrefs() {
		GameActivity app = (GameActivity) CCDirector.theApp;
		return app.getSharedPreferences("new_man", Context.MODE_PRIVATE);
	}

	/**
	 * Writes "true" only when the key already holds a non-true value; a group with no key stays
	 * unwritten.
	 */
	public void markSeen(int group) {
		try {
			String value = prefs.getString(String.valueOf(group), null);
			if(value != null && !Boolean.valueOf(value).booleanValue()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(String.valueOf(group), "true");
				editor.commit();
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

	}

	/**
	 * Once completed is set every group counts as seen; otherwise a missing key, a non-true value
	 * or an exception counts as unseen.
	 */
	public boolean isSeen(int group) {
		boolean seen = false;

		try {
			if(this.completed) {
				seen = true;
			} else {
				String value = prefs.getString(String.valueOf(group), null);
				if(value != null) {
					seen = Boolean.valueOf(value).booleanValue();
				}
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

		return seen;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public void loadFrames(CCLayer layer) {
		try {
			if(!this.completed) {
				CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
				// 装载新手系统的plist和图片
				cache.addSpriteFrames("freshman/NewMan_System_UI.plist");
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	public void trigger(int group, CCLayer layer) {
		try {
			// -1 means no group; a null layer, a completed tutorial or an already seen group also
			// shows nothing.
			if(group != -1 && layer != null && !this.completed && !this.isSeen(group)) {
				// 如果等待中，我是不会再插队的
				if(pendingGroups.isEmpty()) {
					// Marked seen before the popup is built, so a failure inside showPopup still
					// leaves the group seen.
					this.markSeen(group);
					ArrayList uiItems = new ArrayList();
					switch (group) {
						case 1:
							this.showPopup(group, -1, 1, layer, uiItems, this.createExitCallback(false, layer));
							break;
						case 2:
							// Groups 2 to 4 pass group + 1 and no callback, so showPopup's default
							// tap callback triggers the next group; for 2 that is 3.
							this.showPopup(group, group + 1, 1, layer, uiItems, null);
							break;
						case 3:
							this.showPopup(group, group + 1, 1, layer, uiItems, null);
							break;
						case 4:
							this.showPopup(group, group + 1, 1, layer, uiItems, null);
							break;
						case 5:
							// Group 5 is last: mode 2 gives the Start button, and its callback
							// leaves for level select.
							this.showPopup(group, -1, 2, layer, uiItems, this.createExitCallback(true, layer));
							break;
						default:
							break;
					}
				}

			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	/**
	 * Builds the box centred at (400, 240) on the layer, with the group's image and an OK button
	 * inside it, adds a blinking highlight for groups 2 to 4, and registers every node under the
	 * group.
	 */
	private void showPopup(int group, int nextGroup, int mode, CCLayer layer, List uiItems, LogicalHandleCallBack clickOkCall) {
		try {
			CCSprite box = this.loadSprite("NewMan_System_UI_Box.png");
			box.setAnchorPoint(0.5F, 0.5F);
			box.setPosition(400.0F, 240.0F);
			// The highlight boxes use z 2147483548, one above this, so they draw over the box.
			layer.addChild(box, 2147483547);
			CCSprite icon = this.loadSprite("NewMan_System_UI_Img_Study_" + group + ".png");
			box.addChild(icon);
			icon.setAnchorPoint(0.5F, 0.5F);
			icon.setPositionWithCcso(97.0F, -33.0F);
			// mode 1 gives "Confirm" at x 208, any other mode "Start" at x 189, both at y -143 in
			// the box's own coordinates.
			String btnOkImage = mode == 1?"Confirm":"Start";
			CGPoint position = CGPoint.ccp(mode == 1?208.0F:189.0F, -143.0F);
			CCSprite btnOk = this.loadSprite("NewMan_System_UI_Btn_" + btnOkImage + ".png");
			box.addChild(btnOk);
			btnOk.setAnchorPoint(0.5F, 0.5F);
			btnOk.setPositionWithCcso(position);
			// 如果没有定义回调，创建默认回调
			if(clickOkCall == null) {
				clickOkCall = this.createTapCallback(nextGroup, layer);
			}

			// The callback stored as user data is what makes a node a tap target for onTouch; the
			// box and highlights carry none.
			btnOk.setUserData(clickOkCall);
			// The button goes first so onTouch reaches it before the box.
			uiItems.add(btnOk);
			uiItems.add(box);
			CCSprite highlight;
			switch (group) {
				case 1:
					break;
				case 2:
					highlight = this.loadSprite("NewMan_System_UI_HltBox_2.png");
					layer.addChild(highlight, 2147483548);
					highlight.setAnchorPoint(0.5F, 0.5F);
					highlight.setPosition(636.0F, 39.0F);
					// One blink every 0.8 seconds, repeated until unregister removes the node.
					highlight.runAction(CCRepeatForever.action(CCBlink.action(0.8F, 1)));
					uiItems.add(highlight);
					break;
				case 3:
					highlight = this.loadSprite("NewMan_System_UI_HltBox_3.png");
					layer.addChild(highlight, 2147483548);
					highlight.setAnchorPoint(0.5F, 0.5F);
					highlight.setPosition(120.0F, 40.0F);
					highlight.runAction(CCRepeatForever.action(CCBlink.action(0.8F, 1)));
					uiItems.add(highlight);
					break;
				case 4:
					highlight = this.loadSprite("NewMan_System_UI_HltBox_4.png");
					layer.addChild(highlight, 2147483548);
					highlight.setAnchorPoint(0.5F, 0.5F);
					highlight.setPosition(400.0F, 17.5F);
					highlight.runAction(CCRepeatForever.action(CCBlink.action(0.8F, 1)));
					uiItems.add(highlight);
			}

			this.register(group, uiItems);
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

	}

	/**
	 * Reads from the shared frame cache, so loadFrames must have added the tutorial plist first.
	 */
	protected CCSprite loadSprite(String name) {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(name);
		return CCSprite.sprite(frame);
	}

	/**
	 * Keeps the first list for a group and ignores a later register for the same group; the int
	 * key is autoboxed to Integer, matching the cast in onTouch.
	 */
	public void register(int group, List uiItems) {
		try {
			if(this.pendingGroups.get(group) == null) {
				this.setActive(true);
				this.pendingGroups.put(group, uiItems);
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	/**
	 * Drops the group's entry and removes its nodes from their parents.
	 */
	public void unregister(int group) {
		try {
			synchronized (this.pendingGroups) {
				List uiItems = (List)this.pendingGroups.remove(group);
				CCNode.removeChildren(uiItems);
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

	}

	/**
	 * Any touch while a popup is pending plays the key sound; only a tap inside a node carrying a
	 * callback acts.
	 */
	public void onTouch(MotionEvent event) {
		try {
			if(!this.pendingGroups.isEmpty()) {
				// 新手指导期间，触屏提示音
				SoundManager.playKeyEffect(274);
				Integer group = (Integer)this.pendingGroups.keySet().iterator().next();
				Iterator iterator = ((List)this.pendingGroups.get(group)).iterator();

				while (iterator.hasNext()) {
					CCNode item = (CCNode)iterator.next();
					Object data = item.getUserData();
					// The touch is converted into the parent's node space because the bounding box
					// is in parent coordinates; the OK button's parent is the box.
					if(data instanceof LogicalHandleCallBack && CGRect.containsPoint(item.getBoundingBox(), item.getParent().convertTouchToNodeSpace(event))) {
						// Unregistering before onHandle empties pendingGroups, so a callback that
						// triggers the next group is not refused; tapping group 2's Confirm
						// removes 2, then trigger(3) finds the map empty.
						this.unregister(group.intValue());
						((LogicalHandleCallBack)data).onHandle();
						// One tap handles at most one item.
						return;
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}

	}

	/**
	 * Callback that triggers group on the same layer; with -1 trigger does nothing.
	 */
	public LogicalHandleCallBack createTapCallback(final int group, final CCLayer layer) {
		return new LogicalHandleCallBack() {
			@Override
			public void onHandle() {
				NewManSystem.this.trigger(group, layer);
			}
		};
	}
}
