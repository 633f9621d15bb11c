// Stand-in for the cocos2d-android engine's CCRepeatForever: restarts its action each time it
// finishes and is never done. It finishes at most once per frame, so an action shorter than a
// frame (or of zero duration) runs once per frame.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private CCFiniteTimeAction other;

	protected CCRepeatForever(CCFiniteTimeAction action) {
		other = action;
	}

	public static CCRepeatForever action(CCFiniteTimeAction action) {
		return new CCRepeatForever(action);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	@Override
	public void step(float dt) {
		other.step(dt);
		if (other.isDone()) {
			other.stop();
			float over = other instanceof CCIntervalAction
					? ((CCIntervalAction) other).getElapsed() - other.getDuration() : 0;
			other.start(target);
			// the time past the end counts toward the next round, which still ends in a later frame
			if (over > 0 && over < other.getDuration())
				other.step(over);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public CCRepeatForever copy() {
		CCRepeatForever a = (CCRepeatForever) super.copy();
		a.other = other.copy();
		return a;
	}
}
