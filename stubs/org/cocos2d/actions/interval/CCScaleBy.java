// Stand-in for the cocos2d-android engine's CCScaleBy: multiplies the target's scale at start by
// the given factor.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleBy extends CCScaleTo {
	protected CCScaleBy(float d, float s) {
		super(d, s);
	}

	public static CCScaleBy action(float d, float s) {
		return new CCScaleBy(d, s);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		endScaleX = startScaleX * endScale;
		endScaleY = startScaleY * endScale;
	}
}
