// Stand-in for the cocos2d-android engine's CCMoveTo: moves the target in a straight line from
// where it is at start to the given position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	protected CGPoint endPosition;
	protected CGPoint startPosition;
	protected CGPoint delta;

	protected CCMoveTo(float d, CGPoint p) {
		super(d);
		endPosition = CGPoint.ccp(p.x, p.y);
	}

	public static CCMoveTo action(float d, CGPoint p) {
		return new CCMoveTo(d, p);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		CGPoint p = aTarget.getPosition();
		startPosition = CGPoint.ccp(p.x, p.y);
		delta = CGPoint.ccp(endPosition.x - p.x, endPosition.y - p.y);
	}

	@Override
	public void update(float t) {
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + delta.y * t);
	}
}
