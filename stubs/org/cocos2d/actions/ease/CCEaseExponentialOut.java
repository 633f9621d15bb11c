// Stand-in for the cocos2d-android engine's CCEaseExponentialOut: fast start, slow end
// (t -> 1 - 2^(-10t)).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialOut extends CCEaseAction {
	protected CCEaseExponentialOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseExponentialOut action(CCIntervalAction action) {
		return new CCEaseExponentialOut(action);
	}

	@Override
	protected float ease(float t) {
		return t >= 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
	}
}
