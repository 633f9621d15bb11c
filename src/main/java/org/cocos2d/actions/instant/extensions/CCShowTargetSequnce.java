/*
 * Instant action that, when started, makes a fixed list of other nodes visible. Its reverse is the
 * hide action over the same nodes, so the pair can undo each other.
 */
package org.cocos2d.actions.instant.extensions;

import com.sydatro.game.util.LogUtil;

import java.util.List;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.nodes.CCNode;

public class CCShowTargetSequnce extends CCInstantAction {
	private CCNode[] otherTargets;

	

	private CCShowTargetSequnce(CCNode... mOtherTargets) {
		otherTargets = mOtherTargets;
	}

	/**
	 * A null list gives a null array, which start skips.
	 */
	public static CCShowTargetSequnce action(List l) {

		CCNode[] array = null;
		if (l != null) {
			array = (CCNode[]) l.toArray(new CCNode[0]);
		}

		return new CCShowTargetSequnce(array);

	}

	public static CCShowTargetSequnce action(CCNode... mOtherTargets) {
		return new CCShowTargetSequnce(mOtherTargets);
	}

	@Override
	public CCFiniteTimeAction reverse() {
		return CCHideTargetSequence.action(otherTargets);
	}

	@Override
	public void start(CCNode node) {
		try {
			super.start(node);

			if (otherTargets != null) {
				for (CCNode othernode : otherTargets) {
					// A null element throws here; it is logged and the remaining nodes are not
					// shown.
					othernode.setVisible(true);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
