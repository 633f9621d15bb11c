/*
 * Base for modal game dialogs built on a content sprite. The constructor records the parent layer
 * and climbs to its topmost node below the scene. attachToParent switches off touch along the
 * parent's chain, adds the dialog at that node and plays a bouncing scale-in. dismiss fades the
 * sprite out, and the fade's end callback removes the dialog, restores touch and clears the parent
 * references. The end of the show animation and each removal log a user path, either between
 * LayerType titles or between the pathFrom and pathTo strings.
 */
package com.sydatro.game.ui;

import com.sydatro.game.action.FadeOutAction;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LayerType;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

/**
 * 游戏基础对话框<br>
 */
public abstract class CCGameDialog extends CCLayer {
	/**
	 * Walks from node up to the root. At each step a parent layer and every layer nested through
	 * layers under it get the flag; if the parent is not a layer, only node's own nested layers
	 * do. With containsChild false, node itself is also set first.
	 */
	private void setTouchEnabledUpwards(CCNode node, boolean enabled,
			boolean containsChild) {
		if (node != null) {
			if (!containsChild) {
				if (node instanceof CCLayer) {
					final CCLayer layer = (CCLayer) node;
					layer.setIsTouchEnabled(enabled);
					setTouchEnabledRecursive(layer, enabled);
				}
			}
			if (node.getParent() != null) {
				if (node.getParent() instanceof CCLayer) {
					final CCLayer layer = (CCLayer) node.getParent();
					layer.setIsTouchEnabled(enabled);
					setTouchEnabledRecursive(layer, enabled);
				} else {
					setTouchEnabledRecursive(node, enabled);
				}
				setTouchEnabledUpwards(node.getParent(), enabled, containsChild);
			}
		}
	}

	/**
	 * Descends only through CCLayer children, so a layer that sits under a plain node or sprite is
	 * not reached.
	 */
	private void setTouchEnabledRecursive(CCNode node, boolean enabled) {
		if (node != null) {
			if (node instanceof CCLayer) {
				((CCLayer) node).setIsTouchEnabled(enabled);
			}
			List<CCNode> children = node.getChildren();
			for (CCNode child : children) {
				if (child instanceof CCLayer) {
					final CCLayer layer = (CCLayer) child;
					layer.setIsTouchEnabled(enabled);
					setTouchEnabledRecursive(layer, enabled);
				}
			}
		}
	}

	private void attachLayer(CCLayer layer) {
		this.parentLayer = layer;
		parentNode = findRootNode(layer);
	}

	/**
	 * Returns the highest ancestor whose parent is a scene or absent; for scene > A > B > layer it
	 * returns A, and a null node gives null.
	 */
	private CCNode findRootNode(CCNode node) {
		if (node != null) {
			CCNode parent = node.getParent();
			if (parent != null && !(parent instanceof CCScene)) {
				node = findRootNode(parent);
			}
		}
		return node;
	}

	private void initFrameCache() {
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	protected ArrayList loadSpriteFrames(String rectPrefix, String rectSuffix,
			int from, int to) {
		return frameCache.getSpriteFrames(rectPrefix, rectSuffix, from, to);
	}

	protected boolean reportEnabled;
	protected boolean named;
	protected String pathFrom;
	protected String pathTo;

	public boolean isReportEnabled() {
		return reportEnabled;
	}

	public boolean isNamed() {
		return named;
	}

	public LayerType getPreviousPage() {
		return previousPage;
	}

	public void attachToParent() {
		if (parentLayer != null && parentNode != null) {
			// Touch is disabled before the dialog is added, so the walk up from parentLayer does
			// not also switch off the dialog under the root.
			if (!parentNode.containsChild(this, false)) {
				setTouchEnabledUpwards(parentLayer, false, true);
				parentNode.addChild(this, zOrder);
				playShowAnimation();
			}
		} else {
			// Without a parent layer or root there is nowhere to attach, so the dialog removes
			// itself.
			removeSelf();
		}
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	protected void logDialogPath(LayerType from, LayerType to) {
		String previous = LayerFactory.getLayerTitle(from);
		String current = LayerFactory.getLayerTitle(to);
		if (previous != null && current != null) {
			LogUtil.logInfo("UserAction", "UpdatePath: " + previous + "→→→" + current);
		}
	}

	protected void invokeCallback(Object delegate, String selector,
			Object... args) {
		try {
			Method method = null;
			if (delegate != null && selector != null) {
				// The delegate needs a public method with this name that takes one Object; all
				// args reach it together as a single Object array.
				method = delegate.getClass().getMethod(selector, Object.class);
			}
			if ((method != null) & (delegate != null)) {
				Object[] arguments = null;
				if (args != null) {
					final List<Object> list = Arrays.asList(args);
					arguments = list.toArray(new Object[0]);
				}
				method.invoke(delegate, new Object[] { arguments });
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void dismiss() {
		playCancelAnimation();
	}

	protected void loadSprite(String spriteName) {
		CCSpriteFrame spriteFrame = findSpriteFrame(spriteName);
		if (spriteFrame != null) {
			contentSprite = CCSprite.sprite(spriteFrame);
		} else {
			contentSprite = CCSprite.sprite(spriteName);
		}
		// Scale 0 hides the sprite until playShowAnimation grows it.
		contentSprite.setScale(0.0f);
		addChild(contentSprite);
		setContentSize(contentSprite.getContentSize());
		float[][] offsetDatas = new float[][] { { 13.0f,
				0 } };
		setLayoutTo(ScreenConfig.origin, ScreenConfig.designSize, offsetDatas);
	}

	protected void logPath(String pathFrom, String pathTo) {
		if (pathFrom != null && pathTo != null) {
			LogUtil.logInfo("UserAction", "UpdatePath: " + pathFrom + "→→→" + pathTo);
		}
	}

	protected void initFromLayer(CCLayer parent) {
		if (parent instanceof BaseLayer) {
			previousPage = ((BaseLayer) parent).getPageType();
		}
	}

	protected Set addFrames(String framesPath) {
		return frameCache.addSpriteFrames(framesPath);
	}

	protected CCSpriteFrame findSpriteFrame(String spriteName) {
		return frameCache.getSpriteFrame(spriteName);
	}

	protected void clearState() {
		removeSelf();
		if (parentLayer != null) {
			// Removal comes first, so re-enabling touch along the former parent's chain no longer
			// reaches this dialog.
			setTouchEnabledUpwards(parentLayer, true, true);
		}
		parentLayer = null;
		parentNode = null;
	}

	public void callback_selector_showCancelAnimation() {
		try {
			clearState();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void callback_selector_showStartAnimation() {
		try {
			// Ends the show sequence: the scale is set to exactly 1 and the show path is logged.
			if (contentSprite != null) {
				contentSprite.setScale(1.0f);
			}
			trackShow();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public LayerType getDialogId() {
		// Needs a LayerType constant named exactly like the runtime class, or valueOf throws. This
		// call is only reached when reporting is on and the dialog is not named.
		return LayerType.valueOf(getClass().getSimpleName());
	}

	protected void showToast(String info) {
		SpriteHelper.showGameToast(info);
	}

	protected CCSpriteFrameCache frameCache;
	protected CCSprite contentSprite;
	protected LayerType previousPage;// 上一个界面ID；
	protected CCLayer parentLayer;// 要附着的父类（attachLayer与parentNode不要泄漏！）；
	protected CCNode parentNode;
	protected int zOrder = Integer.MAX_VALUE;

	protected CCGameDialog(CCLayer parent, int zOrder) {
		initFrameCache();
		attachLayer(parent);
		setZOrder(zOrder);
		initFromLayer(parent);
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}

	/**
	 * Logs only when reportEnabled is set; named dialogs log their own path strings instead of
	 * LayerType titles.
	 */
	protected void trackShow() {
		if (isReportEnabled()) {
			if (!isNamed()) {
				logDialogPath(getPreviousPage(), getDialogId());
			} else {
				logPath(pathFrom, pathTo);
			}
		}
	}

	protected void trackHide() {
		if (isReportEnabled()) {
			if (!isNamed()) {
				// Reverses the direction used by trackShow: from this dialog back to the previous
				// page, or from pathTo back to pathFrom.
				logDialogPath(getDialogId(), getPreviousPage());
			} else {
				logPath(pathTo, pathFrom);
			}
		}
	}

	protected void playShowAnimation() {
		if (contentSprite != null) {
			// The scale runs 0 → 0.5 → 1.0 → 1.25 → 1.0 → 1.075 → 1.0 over 0.42 s, then the start
			// callback fires. With no contentSprite nothing plays and the show is never logged.
			CCScaleTo scale1 = CCScaleTo.action(0.075f, 0.5f);
			CCScaleTo scale2 = CCScaleTo.action(0.075f, 1.0f);
			CCScaleTo scale3 = CCScaleTo.action(0.05f, 1.25f);
			CCScaleTo scale4 = CCScaleTo.action(0.075f, 1.0f);
			CCScaleTo scale5 = CCScaleTo.action(0.07f, 1.075f);
			CCScaleTo scale6 = CCScaleTo.action(0.075f, 1.0f);
			CCCallFunc callback = CCCallFunc.action(this,
					"callback_selector_showStartAnimation");
			CCSequence sequence = CCSequence.actions(scale1,
					scale2, scale3, scale4,
					scale5, scale6, callback);
			contentSprite.runAction(sequence);
		}
	}

	protected void playCancelAnimation() {
		// With no contentSprite neither the fade nor the cleanup callback runs, so dismiss leaves
		// the dialog attached.
		if (contentSprite != null) {
			FadeOutAction action = FadeOutAction.create(0.15f);
			CCCallFunc callback = CCCallFunc.action(this,
					"callback_selector_showCancelAnimation");
			CCSequence sequence = CCSequence.actions(action, callback);
			contentSprite.runAction(sequence);
		}
	}

	/**
	 * Reacquires the shared cache after removeSelf has cleared it.
	 */
	protected void ensureFrameCache() {
		if (frameCache == null) {
			initFrameCache();
		}
	}

	@Override
	public void removeSelf() {
		super.removeSelf();
		// The hide path is logged on every removal, including the one attachToParent makes when no
		// parent was found.
		trackHide();
		if (contentSprite != null) {
			contentSprite.removeSelf();
		}
		frameCache = null;
		contentSprite = null;
	}
}
