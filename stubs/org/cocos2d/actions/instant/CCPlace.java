// Stand-in for the cocos2d-android engine's CCPlace: puts the target at the given position.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCPlace extends CCInstantAction {
	private CGPoint position;

	protected CCPlace(CGPoint p) {
		position = CGPoint.ccp(p.x, p.y);
	}

	public static CCPlace action(CGPoint p) {
		return new CCPlace(p);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		aTarget.setPosition(position.x, position.y);
	}
}
