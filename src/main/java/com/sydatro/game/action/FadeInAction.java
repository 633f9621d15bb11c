/*
 * An interval action that fades a node and its whole subtree in together. Each update maps
 * progress 0..1 to opacity 0..255 and writes it to every node beneath the target that implements
 * CCRGBAProtocol, recursing through children, then to the target itself. reverse returns a
 * FadeOutAction of the same duration.
 */
package com.sydatro.game.action;

import java.util.List;

import com.sydatro.game.util.LogUtil;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

public class FadeInAction extends CCIntervalAction {

	protected FadeInAction(float d) {
		super(d);
	}
	
	/**
	 * Sets the node, then each child in the loop; a child that has children is set again, to the
	 * same value, at the top of the recursive call. Every child must be a CCNode or the cast
	 * throws.
	 */
	private void applyOpacity(CCNode node, float f) {
		if (node != null) {
			if (node instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) node).setOpacity((int) (255 * f));
			}
			List<?> list = node.getChildren();
			if (list != null) {
				for (Object obj : list) {
					if (obj instanceof CCRGBAProtocol) {
						((CCRGBAProtocol) obj).setOpacity((int) (255 * f));
					}
					CCNode child = (CCNode) obj;
					if (child.getChildren() != null && !child.getChildren().isEmpty()) {
						applyOpacity(child, f);
					}
				}
			}
		}
	}

	@Override
	public FadeInAction copy() {
		return new FadeInAction(duration);
	}

	public FadeOutAction toFadeOut() {
		return new FadeOutAction(duration);
	}

	@Override
	public CCIntervalAction reverse() {
		return toFadeOut();
	}

	@Override
	public void update(float time) {
		try {
			// Example: time 0.5 gives (int) 127.5 = 127. The target cast below throws when the
			// target lacks CCRGBAProtocol; the subtree is already set by then and the exception is
			// logged.
			applyOpacity(target, time);
			((CCRGBAProtocol)target).setOpacity((int) (255 * time));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

}
