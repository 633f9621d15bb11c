// Stand-in for the cocos2d-android engine's CCRotateTo: turns the target from its rotation at
// start to the given angle in degrees (1800 makes five full turns from 0).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
	private float angle;
	private float startAngle;

	protected CCRotateTo(float d, float a) {
		super(d);
		angle = a;
	}

	public static CCRotateTo action(float d, float a) {
		return new CCRotateTo(d, a);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle = aTarget.getRotation();
	}

	@Override
	public void update(float t) {
		// No wrap to the shorter turn, which cocos2d's CCRotateTo makes.
		target.setRotation(startAngle + (angle - startAngle) * t);
	}
}
