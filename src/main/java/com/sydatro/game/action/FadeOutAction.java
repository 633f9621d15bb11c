/*
 * The mirror of FadeInAction: opacity falls from 255 to 0 as progress goes from 0 to 1. It is
 * written to the target and to every CCRGBAProtocol node beneath it. create is the public factory,
 * and reverse hands back a FadeInAction of the same duration.
 */
package com.sydatro.game.action;

import java.util.List;

import com.sydatro.game.util.LogUtil;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

public class FadeOutAction extends CCIntervalAction {

	protected FadeOutAction(float d) {
		super(d);
	}
	
	public static FadeOutAction create(float duration) {
		return new FadeOutAction(duration);
	}
	
	/**
	 * Same walk as in FadeInAction, but with 1 - f; a child with children is written in the loop
	 * and again by the recursive call.
	 */
	private void applyOpacity(CCNode node, float f) {
		if (node != null) {
			if (node instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) node).setOpacity((int) (255 * (1 - f)));
			}
			List<?> list = node.getChildren();
			if (list != null) {
				for (Object obj : list) {
					if (obj instanceof CCRGBAProtocol) {
						((CCRGBAProtocol) obj).setOpacity((int) (255 * (1 - f)));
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
	public FadeOutAction copy() {
		return new FadeOutAction(duration);
	}

	public FadeInAction toFadeIn() {
		return new FadeInAction(duration);
	}

	@Override
	public CCIntervalAction reverse() {
		return toFadeIn();
	}

	@Override
	public void update(float time) {
		try {
			// Example: time 0.25 gives (int) (255 * 0.75) = (int) 191.25 = 191; at time 1 the
			// opacity is 0, fully transparent.
			applyOpacity(target, time);
			((CCRGBAProtocol)target).setOpacity((int) (255 * (1 - time)));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
}
