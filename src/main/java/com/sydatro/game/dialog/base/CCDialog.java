/*
 * Base class for cocos2d layer dialogs that attach to the scene-level ancestor of a given layer,
 * bounce a frame sprite into view, and fade it out before removing themselves. Construction
 * records the parent layer, the node just below the scene and the source page type. showInParent
 * adds the dialog at zOrder and disables touch on the parent layer. When the start animation ends,
 * touch is enabled, the mask is shown and the opening path is reported. dismiss fades the frame
 * and then closeDialog removes the dialog, restores parent touch and clears the references.
 * Subclasses must load a frame sprite first; without one neither animation runs, so the steps
 * chained after them never fire.
 */
package com.sydatro.game.dialog.base;

import android.os.Parcelable;
import android.view.MotionEvent;

import com.sydatro.game.action.FadeOutAction;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LayerType;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Layer弹出对话框基类
 * 
 */
public abstract class CCDialog extends CCLayer {

	// 来源页面类型
	protected LayerType sourcePage;

	// 前置页面
	protected CCLayer parentLayer;
	// 前置节点
	protected CCNode parentNode;
	// 对话框精灵帧缓存
	protected CCSpriteFrameCache frameCache;

	// ZOrder
	protected int zOrder = Integer.MAX_VALUE;

	// 对话框框体
	protected CCSprite frameSprite;
	// 框体背后的遮罩
	protected CCSprite maskSprite;

	protected boolean enabled = true;
	// 开启、关闭回调
	protected LogicalHandleCallBack openCallback, closeCallback;

	// 上报起始路径
	protected String startName;
	// 上报结束路径
	protected String endName;
	// 标识是否使用Banner上报方式
	protected boolean useBanner;
	// 当前对话框是否开启路径上报
	protected boolean reportEnabled;

	/**
	 * 构造函数
	 */
	protected CCDialog(CCLayer ccLayer) {
		super();

		// Touch stays off until callback_selector_showStartAnimation runs at the end of the
		// opening animation.
		setIsTouchEnabled(false);
		initFrameCache();
		attachToLayer(ccLayer);
		bindPageKind(ccLayer);
	}

	protected CCDialog(CCLayer ccLayer, int zOrder) {
		super();

		setIsTouchEnabled(false);
		initFrameCache();
		attachToLayer(ccLayer);
		// Overrides the Integer.MAX_VALUE default; showInParent reads this value when it adds the
		// dialog to the parent node.
		setDialogZOrder(zOrder);
		bindPageKind(ccLayer);
	}

	/**
	 * 寻找节点
	 * 
	 * @param baseNode
	 * @return
	 */
	private CCNode findSceneChild(CCNode baseNode) {
		// Walks up recursively until the parent is null or a CCScene, so the result is the
		// ancestor directly under the scene. For a layer inside a container inside a scene, it
		// returns the container. A null input returns null.
		if (baseNode != null) {
			CCNode parent = baseNode.getParent();
			if (parent != null && !(parent instanceof CCScene)) {
				return findSceneChild(parent);
			}
		}

		return baseNode;
	}

	/**
	 * 附加对话框到当前界面
	 * 
	 * @param ccLayer
	 */
	private void attachToLayer(CCLayer ccLayer) {
		parentLayer = ccLayer;
		parentNode = findSceneChild(ccLayer);
	}

	/**
	 * 派发给指定项
	 * 
	 * @param menuItem
	 * @param event
	 * @return
	 */
	private boolean dispatchTouchToItem(CCMenuItem menuItem, MotionEvent event) {
		boolean eatEvent = false;

		// Every item passed here must be a CCMenuItemSprite or null, or the cast throws. Items in
		// only-selected mode handle the whole gesture through ccTouchSelected. Other items are
		// routed by action, and any other action, such as cancel, returns false.
		CCMenuItemSprite menuItemSprite = (CCMenuItemSprite) menuItem;
		if (menuItemSprite != null && menuItemSprite.isOnlySelectedMode()) {
			eatEvent = menuItemSprite.ccTouchSelected(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				eatEvent = CCMenuItem.ccTouchesBegan(menuItem, event);
				break;
			case MotionEvent.ACTION_MOVE:
				eatEvent = CCMenuItem.ccTouchesMoved(menuItem, event);
				break;
			case MotionEvent.ACTION_UP:
				eatEvent = CCMenuItem.ccTouchesEnded(menuItem, event);
				break;
			}
		}

		return eatEvent;
	}

	/**
	 * 初始化精灵帧缓存器
	 */
	private void initFrameCache() {
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	/**
	 * 通知显示开始动画
	 */
	public void callback_selector_showStartAnimation() {
		// CCCallFunc finds this method by the name string in playStartAnimation, so the method
		// name and that string must change together.
		try {
			if (frameSprite != null) {
				frameSprite.setScale(1.0f);
			}
			if (maskSprite != null) {
				maskSprite.setVisible(true);
			}
			setIsTouchEnabled(true);
			reportStartPath();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 通知取消开始动画
	 */
	public void callback_selector_showCancelAnimation() {
		try {
			closeDialog();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 关闭对话框
	 */
	protected void closeDialog() {
		// removeSelf reports the end path and calls onDismissed before touch is given back to the
		// parent layer.
		removeSelf();
		if (parentLayer != null) {
			parentLayer.setIsTouchEnabled(true);
		}
		// With these cleared, a later showInParent takes the else branch and removes the dialog
		// instead of showing it again.
		parentLayer = null;
		parentNode = null;
	}

	/**
	 * 获取精灵帧列表
	 * 
	 * @param fileNames
	 * @return
	 */
	protected ArrayList loadSpriteFrames(String... fileNames) {
		return frameCache.getSpriteFrames(fileNames);
	}

	/**
	 * 发送数据给游戏Activity
	 * 
	 * @param parcelable
	 */
	protected void sendToActivity(Parcelable parcelable) {
		// Null parcelables are dropped. The send uses a fixed message code, and any failure,
		// including the activity cast, is only logged.
		if (parcelable != null) {
			try {
				((GameActivity) CCDirector.theApp).sendParcelable(40092,
						parcelable);
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	/**
	 * 回调处理，供子类覆盖
	 * 
	 * @param sender
	 * @param args
	 */
	protected void onCallback(Object sender, Object... args) {

	}

	/**
	 * 获取对话框编号
	 * 
	 * @return
	 */
	public LayerType getDialogKind() {
		// A LayerType constant must match the subclass's simple name exactly, or valueOf throws
		// IllegalArgumentException. For example, a subclass named ShopDialog needs
		// LayerType.ShopDialog.
		return LayerType.valueOf(getClass().getSimpleName());
	}

	/**
	 * 获取横幅上报名称
	 * 
	 * @return
	 */
	public abstract String getBannerName();

	/**
	 * 对话框是否打开路径上报
	 * 
	 * @return
	 */
	public boolean isReportEnabled() {
		return reportEnabled;
	}

	/**
	 * 对话框是否启用横幅上报
	 * 
	 * @return
	 */
	public boolean isUseBanner() {
		return useBanner;
	}

	/**
	 * 获取源页面
	 * 
	 * @return
	 */
	public LayerType getSourcePage() {
		return sourcePage;
	}

	/**
	 * 展示对话框
	 */
	public void showInParent() {
		try {
			// If the dialog is already a child, the call does nothing, so a second show is
			// ignored. If it fails partway, parent touch is restored and the dialog is removed so
			// the parent is not left locked.
			if (parentLayer != null && parentNode != null) {
				if (!parentNode.containsChild(this, false)) {
					parentLayer.setIsTouchEnabled(false);
					parentNode.addChild(this, zOrder);
					playStartAnimation();
				}
			} else {
				removeSelf();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			if (parentLayer != null) {
				try {
					parentLayer.setIsTouchEnabled(true);
					removeSelf();
				} catch (Exception e2) {
					LogUtil.logException(e2);
				}
			}
		}
	}

	/**
	 * 播放开始动画
	 */
	protected void playStartAnimation() {
		if (frameSprite != null) {
			// The frame starts at scale 0, set in loadFrameSprite. It steps through 0.5, 1, 1.25,
			// 1, 1.075 and back to 1 over 0.42 s (0.075+0.075+0.05+0.075+0.07+0.075), then calls
			// the start callback by name.
			frameSprite.runAction(CCSequence.actions(
					CCScaleTo.action(0.075f, 0.5f), CCScaleTo.action(0.075f,
							1.0f), CCScaleTo.action(0.05f, 1.25f),
					CCScaleTo.action(0.075f, 1.0f), CCScaleTo.action(0.07f,
							1.075f), CCScaleTo.action(0.075f, 1.0f),
					CCCallFunc.action(
							this,
							"callback_selector_showStartAnimation")));
		}
	}

	/**
	 * 对话框关闭
	 */
	protected abstract void onDismissed();

	/**
	 * 关闭对话框动画
	 */
	public void dismiss() {
		playCancelAnimation();
	}

	/**
	 * 触摸分发处理
	 * 
	 * @param event
	 * @param menuItems
	 * @return
	 */
	protected boolean dispatchTouchToItems(MotionEvent event,
			CCMenuItem... menuItems) {
		boolean eatEvent = false;

		// Stops at the first item that consumes the event, so later items never see it. An empty
		// argument list returns false.
		for (CCMenuItem menuItem : menuItems) {
			eatEvent = dispatchTouchToItem(menuItem, event);
			if (eatEvent) {
				break;
			}
		}

		return eatEvent;
	}

	/**
	 * 分发给子节点
	 * 
	 * @param node
	 * @param event
	 * @return
	 */
	protected boolean dispatchTouchToChildren(CCNode node, MotionEvent event) {
		boolean eatEvent = false;

		// Only direct children that are CCMenuItem are tried, in child order. Other nodes and
		// deeper descendants are skipped.
		List<CCNode> children = node.getChildren();
		for (CCNode child : children) {
			if (!(child instanceof CCMenuItem)) {
				continue;
			}

			CCMenuItem menuItem = (CCMenuItem) child;
			eatEvent = dispatchTouchToItem(menuItem, event);
			if (eatEvent) {
				break;
			}
		}

		return eatEvent;
	}

	/**
	 * 加载精灵帧
	 * 
	 * @param fileName
	 * @return
	 */
	protected Set addSpriteFrames(String fileName) {
		return frameCache.addSpriteFrames(fileName);
	}

	/**
	 * 空实现，供子类覆盖
	 */
	protected void onShown() {

	}

	/**
	 * 加载JPG格式精灵帧
	 * 
	 * @param fileName
	 * @return
	 */
	protected Set addJpgFrames(String fileName) {
		return frameCache.addSpriteFrames(fileName, ".jpg");
	}

	/**
	 * 查找精灵帧
	 * 
	 * @param frameName
	 * @return
	 */
	protected CCSpriteFrame findSpriteFrame(String frameName) {
		return frameCache.getSpriteFrame(frameName);
	}

	/**
	 * 显示游戏提示
	 * 
	 * @param message
	 */
	protected void showToast(String message) {
		SpriteHelper.showGameToast(message);
	}

	/**
	 * 创建精灵
	 * 
	 * @param frameName
	 * @return
	 */
	public CCSprite createSprite(String frameName) {
		return CCSprite.sprite(findSpriteFrame(frameName));
	}

	/**
	 * 加载一个精灵
	 * 
	 * @param fileName
	 */
	protected void loadFrameSprite(String fileName) {
		// Looks in the shared frame cache first and falls back to loading the name as an image
		// file. Scale 0 keeps the frame invisible until the opening animation grows it.
		CCSpriteFrame spriteFrame = frameCache.getSpriteFrame(fileName);
		if (spriteFrame != null) {
			frameSprite = CCSprite.sprite(spriteFrame);
		} else {
			frameSprite = CCSprite.sprite(fileName);
		}
		frameSprite.setScale(0.0f);

		addChild(frameSprite);

		// The dialog takes the frame's size and sits at half the design size, which the mask
		// placement in loadMaskedSprite relies on through getContentSize.
		setContentSize(frameSprite.getContentSize());
		setPosition(SpriteHelper.scalePoint(ScreenConfig.designSize, 0.5f));
	}

	/**
	 * 加载带有蒙层的图片
	 * 
	 * @param fileName
	 * @param alpha
	 */
	protected void loadMaskedSprite(String fileName, float alpha) {
		loadFrameSprite(fileName);

		// Builds a black sprite with the given alpha against the design size, centered on the
		// frame. It is parented to the frame at z -1 so it draws behind it, and stays hidden until
		// the opening animation finishes.
		maskSprite = SpriteHelper.createPointSprite(
				CGPoint.ccp(0.5f, 0.5f),
				SpriteHelper.scalePoint(getContentSize(), 0.5f),
				ScreenConfig.designSize, ccColor3B.ccBLACK, alpha);
		maskSprite.setVisible(false);
		frameSprite.addChild(maskSprite, -1);
	}

	/**
	 * 设置对话框ZOrder
	 * 
	 * @param zOrder
	 */
	public void setDialogZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	/**
	 * 绑定界面类型
	 * 
	 * @param ccLayer
	 */
	protected void bindPageKind(CCLayer ccLayer) {
		// Only BaseLayer parents supply a page type. For others, sourcePage stays null and is
		// passed on as null in path reports.
		if (ccLayer instanceof BaseLayer) {
			BaseLayer baseLayer = (BaseLayer) ccLayer;
			sourcePage = baseLayer.getPageType();
		}
	}

	/**
	 * Returns the configured value, which is what showInParent used, rather than the node's stored
	 * order.
	 */
	@Override
	public int getZOrder() {
		return zOrder;
	}

	/**
	 * 播放关闭动画
	 */
	protected void playCancelAnimation() {
		// The mask is hidden at once. The frame fades over 0.15 s, then
		// callback_selector_showCancelAnimation closes the dialog.
		if (maskSprite != null) {
			maskSprite.setVisible(false);
		}
		if (frameSprite != null) {
			FadeOutAction hideAction = FadeOutAction.create(0.15f);
			CCCallFunc callFunc = CCCallFunc.action(this,
					"callback_selector_showCancelAnimation");
			frameSprite.runAction(CCSequence.actions(hideAction, callFunc));
		}
	}

	/**
	 * 设置打开回调
	 * 
	 * @param openCallback
	 */
	public void setOpenCallback(LogicalHandleCallBack openCallback) {
		this.openCallback = openCallback;
	}

	/**
	 * 触发打开回调
	 * 
	 * @param args
	 */
	protected void fireOpenCallback(Object... args) {
		if (openCallback != null) {
			openCallback.handleWith(this, args);
		}
	}

	/**
	 * 触发关闭回调
	 * 
	 * @param args
	 */
	protected void fireCloseCallback(Object... args) {
		if (closeCallback != null) {
			closeCallback.handleWith(this, args);
		}
	}

	/**
	 * 对话框销毁
	 */
	@Override
	public void removeSelf() {
		// Detaches from the parent first, then reports the end path while the report fields are
		// still intact, and calls the subclass hook last.
		super.removeSelf();

		reportEndPath();
		if (frameSprite != null) {
			frameSprite.removeSelf();
		}
		if (maskSprite != null) {
			maskSprite.removeSelf();
		}

		// After this, every frame-cache helper throws NullPointerException, so a removed dialog
		// cannot load frames again.
		frameCache = null;

		frameSprite = null;
		maskSprite = null;

		onDismissed();
	}

	/**
	 * 关闭回调
	 */
	protected void notifyCloseCallback() {
		// Unlike fireCloseCallback, this calls onHandle directly and passes no arguments.
		if (closeCallback != null) {
			closeCallback.onHandle();
		}
	}

	/**
	 * 上报横幅更新
	 * 
	 * @param name
	 * @param state
	 */
	public void logBannerUpdate(String name, String state) {
		String bannerName = getBannerName();
		// Name and state are joined with no separator. Banner "Shop", name "buy" and state "1"
		// give "UpdateBanner: Shop_buy1". A null state logs nothing.
		if (state != null) {
			LogUtil.logInfo("UserAction", "UpdateBanner: " + bannerName + "_"
					+ name + state);
		}
	}

	/**
	 * 上报路径更新
	 * 
	 * @param sourceName
	 * @param targetName
	 */
	public void logUpdatePath(String sourceName, String targetName) {
		if (sourceName != null && targetName != null) {
			LogUtil.logInfo("UserAction", "UpdatePath: " + sourceName + "→→→"
					+ targetName);
		}
	}

	/**
	 * 上报路径更新
	 * 
	 * @param sourcePage
	 * @param targetPage
	 */
	protected void logPathUpdate(LayerType sourcePage, LayerType targetPage) {
		String sourceName = LayerFactory.getLayerTitle(sourcePage);
		String targetName = LayerFactory.getLayerTitle(targetPage);

		if (sourceName != null && targetName != null) {
			LogUtil.logInfo("UserAction", "UpdatePath: " + sourceName + "→→→"
					+ targetName);
		}
	}

	/**
	 * 展示时上报路径
	 */
	protected void reportStartPath() {
		// On open the report goes from source to dialog, for example Home→→→ShopDialog titles.
		// reportEndPath sends the reverse.
		if (isReportEnabled()) {
			if (!isUseBanner()) { // 采用对话框页面编号上报
				logPathUpdate(getSourcePage(), getDialogKind());
			} else { // 采用对话框Banner名称上报
				logUpdatePath(startName, endName);
			}
		}
	}

	/**
	 * 关闭时上报路径
	 */
	protected void reportEndPath() {
		if (isReportEnabled()) {
			if (!isUseBanner()) { // 采用对话框页面编号上报
				logPathUpdate(getDialogKind(), getSourcePage());
			} else { // 采用对话框Banner名称上报
				logUpdatePath(endName, startName);
			}
		}
	}

	/**
	 * 注册触摸代理
	 */
	@Override
	protected void registerWithTouchDispatcher() {
		// In cocos2d a lower priority value receives touches first, so this dialog is ahead of
		// nearly every other delegate. It swallows the touches it claims.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				Integer.MIN_VALUE + 1, true);
	}

	/**
	 * 设置关闭回调
	 * 
	 * @param closeCallback
	 */
	public void setCloseCallback(LogicalHandleCallBack closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * 获取框体精灵
	 * 
	 * @return
	 */
	public CCSprite getFrameSprite() {
		return frameSprite;
	}

}
