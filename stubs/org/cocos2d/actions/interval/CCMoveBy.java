// Stand-in for the cocos2d-android engine's CCMoveBy: moves the target by the given offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
	protected CCMoveBy(float d, CGPoint p) {
		super(d, p);
	}

	public static CCMoveBy action(float d, CGPoint p) {
		return new CCMoveBy(d, p);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		delta = CGPoint.ccp(endPosition.x, endPosition.y);
	}
}
