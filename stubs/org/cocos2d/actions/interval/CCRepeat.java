// Stand-in for the cocos2d-android engine's CCRepeat: runs its action `times` times in a row.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeat extends CCIntervalAction {
	private CCFiniteTimeAction other;
	private int times;
	private int count;
	private boolean otherStarted;

	protected CCRepeat(CCFiniteTimeAction action, int n) {
		super(action.getDuration() * n);
		other = action;
		times = n;
	}

	public static CCRepeat action(CCFiniteTimeAction action, int times) {
		return new CCRepeat(action, times);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		count = 0;
		otherStarted = false;
	}

	@Override
	public void update(float t) {
		float pos = t * times;
		int finished = t >= 1 ? times : Math.min((int) pos, times);
		while (count < times) {
			if (!otherStarted) {
				other.start(target);
				otherStarted = true;
			}
			if (count >= finished) {
				other.update(pos - count);
				return;
			}
			other.update(1);
			other.stop();
			otherStarted = false;
			count++;
		}
	}

	@Override
	public CCRepeat copy() {
		CCRepeat a = (CCRepeat) super.copy();
		a.other = other.copy();
		return a;
	}
}
