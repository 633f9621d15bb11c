/*
 * An instant action that, when started, removes its target from the parent and then removes each
 * non-null node held in nodes. Failures during removal are logged, not thrown.
 */
package com.sydatro.game.action;

import com.sydatro.game.util.LogUtil;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.nodes.CCNode;

public class RemoveNodesAction extends CCInstantAction {
	private CCNode[] nodes;

	private RemoveNodesAction() {
		super();
	}

	public static RemoveNodesAction create() {
		return new RemoveNodesAction();
	}
	
	private void removeTarget() {
		if (target != null) {
			target.removeSelf();
		}
	}
	
	private void removeNodes() {
		if (nodes != null) {
			for (CCNode node : nodes) {
				if (node != null) {
					node.removeSelf();
				}
			}
		}
		// Dropping the array releases the references, so a later start removes only the target.
		nodes = null;
	}

	@Override
	public void start(CCNode target) {
		try {
			super.start(target);
			removeTarget();
			removeNodes();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

}
