/*
 * Instant cocos2d action that, when started, hides a fixed list of other nodes rather than its own
 * target. Its reverse is the show action over the same nodes.
 */
package org.cocos2d.actions.instant.extensions;

import com.sydatro.game.util.LogUtil;

import java.util.List;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.nodes.CCNode;

public class CCHideTargetSequence extends CCInstantAction {
	private CCNode[] otherTargets;

	

	private CCHideTargetSequence(CCNode... mOtherTargets) {
		otherTargets = mOtherTargets;
	}

	/**
	 * A null list gives a null array, which start treats as nothing to hide.
	 */
	public static CCHideTargetSequence action(List l) {

		CCNode[] array = null;
		if (l != null) {
			array = (CCNode[]) l.toArray(new CCNode[0]);
		}

		return new CCHideTargetSequence(array);

	}

	public static CCHideTargetSequence action(CCNode... mOtherTargets) {
		return new CCHideTargetSequence(mOtherTargets);
	}

	@Override
	public CCFiniteTimeAction reverse() {
		return CCShowTargetSequnce.action(otherTargets);
	}

	@Override
	public void start(CCNode node) {
		try {
			super.start(node);

			if (otherTargets != null) {
				for (CCNode othernode : otherTargets) {
					// A null element throws here; the exception is logged and the nodes after it
					// keep their visibility.
					othernode.setVisible(false);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
