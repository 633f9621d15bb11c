// Stand-in for the cocos2d-android engine's CCScaleTo: scales the target from its scale at start
// to the given scale.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	protected float endScale;
	protected float startScaleX;
	protected float startScaleY;
	protected float endScaleX;
	protected float endScaleY;

	protected CCScaleTo(float d, float s) {
		super(d);
		endScale = s;
	}

	public static CCScaleTo action(float d, float s) {
		return new CCScaleTo(d, s);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startScaleX = aTarget.getScaleX();
		startScaleY = aTarget.getScaleY();
		endScaleX = endScale;
		endScaleY = endScale;
	}

	@Override
	public void update(float t) {
		target.setScaleX(startScaleX + (endScaleX - startScaleX) * t);
		target.setScaleY(startScaleY + (endScaleY - startScaleY) * t);
	}
}
