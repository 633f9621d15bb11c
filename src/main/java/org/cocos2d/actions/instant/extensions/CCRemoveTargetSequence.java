/*
 * Instant action that, when started, calls removeSelf on each non-null node in a fixed list,
 * leaving its own target in place.
 */
package org.cocos2d.actions.instant.extensions;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;

public class CCRemoveTargetSequence extends CCInstantAction {
	private CCNode[] otherTargets;

	private CCRemoveTargetSequence(CCNode... mOtherTargets) {
		otherTargets = mOtherTargets;
	}

	public static CCRemoveTargetSequence action(CCNode... mOtherTargets) {

		return new CCRemoveTargetSequence(mOtherTargets);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		try {
			for (CCNode otherNode : otherTargets) {
				if (otherNode != null) {
					otherNode.removeSelf();
				}
			}
			// Dropping the array releases the references. A second start then throws on the null
			// array, and the trace is only printed.
			otherTargets = null;
		} catch (Exception e) {
			ccMacros.printStackTrace(e);
		}
	}
}
