// Stand-in for the cocos2d-android engine's CCEaseAction: runs an inner action over the same
// duration with its progress t remapped by ease(t).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	private CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction action) {
		super(action.getDuration());
		other = action;
	}

	protected abstract float ease(float t);

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	@Override
	public void stop() {
		other.stop();
		super.stop();
	}

	@Override
	public CCEaseAction copy() {
		CCEaseAction a = (CCEaseAction) super.copy();
		a.other = other.copy();
		return a;
	}
}
