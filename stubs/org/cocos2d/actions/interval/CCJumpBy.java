// Stand-in for the cocos2d-android engine's CCJumpBy: moves the target by an offset while making
// `jumps` parabolic hops of the given height (a negative height hops downward).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCJumpBy extends CCIntervalAction {
	private CGPoint delta;
	private float height;
	private int jumps;
	private CGPoint startPosition;

	protected CCJumpBy(float d, CGPoint p, float h, int j) {
		super(d);
		delta = CGPoint.ccp(p.x, p.y);
		height = h;
		jumps = j;
	}

	public static CCJumpBy action(float d, CGPoint p, float h, int j) {
		return new CCJumpBy(d, p, h, j);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		CGPoint p = aTarget.getPosition();
		startPosition = CGPoint.ccp(p.x, p.y);
	}

	@Override
	public void update(float t) {
		float frac = (t * jumps) % 1f;
		float y = height * 4 * frac * (1 - frac) + delta.y * t;
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + y);
	}
}
