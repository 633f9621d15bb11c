// Stand-in for the cocos2d-android engine's CCIntervalAction: an action that runs over `duration`
// seconds; each step advances the elapsed time and calls update(elapsed / duration).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
	protected float elapsed;

	protected CCIntervalAction(float d) {
		duration = d;
	}

	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
	}

	@Override
	public void step(float dt) {
		// Counts the first step's dt, which cocos2d's CCIntervalAction ignores.
		elapsed += dt;
		update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	@Override
	public CCIntervalAction copy() {
		return (CCIntervalAction) super.copy();
	}
}
