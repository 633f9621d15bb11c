/*
 * Instant action that calls removeSelf on the node it runs on. Exceptions are only printed, so the
 * surrounding action chain is not interrupted.
 */
package org.cocos2d.actions.instant.extensions;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;

public class CCRemoveSelf extends CCInstantAction {

	private CCRemoveSelf() {
	}

	public static CCRemoveSelf action() {
		return new CCRemoveSelf();
	}

	@Override
	public void start(CCNode node) {
		try {
			super.start(node);
			target.removeSelf();
		} catch (Exception e) {
			ccMacros.printStackTrace(e);

		}
	}
}
