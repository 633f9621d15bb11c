// Stand-in for the cocos2d-android engine's CCInstantAction: an action of zero duration that does
// its work in start() and is done after its first step.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public abstract class CCInstantAction extends CCFiniteTimeAction {
	protected CCInstantAction() {
	}

	@Override
	public void step(float dt) {
		update(1);
	}

	@Override
	public boolean isDone() {
		return true;
	}
}
