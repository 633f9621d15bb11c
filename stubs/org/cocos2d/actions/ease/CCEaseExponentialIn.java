// Stand-in for the cocos2d-android engine's CCEaseExponentialIn: slow start, fast end
// (t -> 2^(10(t-1)), 0 at t = 0).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialIn extends CCEaseAction {
	protected CCEaseExponentialIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseExponentialIn action(CCIntervalAction action) {
		return new CCEaseExponentialIn(action);
	}

	@Override
	protected float ease(float t) {
		// cocos2d's version subtracts 0.001, ending at 0.999.
		return t <= 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
	}
}
