// Stand-in for the cocos2d-android engine's CCBlink: toggles the target's visibility `times` times
// (each blink hides it for the first half of its slice) and leaves it as visible as it started.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCIntervalAction {
	private int times;
	private boolean startVisible;

	protected CCBlink(float d, int blinks) {
		super(d);
		times = blinks;
	}

	public static CCBlink action(float d, int blinks) {
		return new CCBlink(d, blinks);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startVisible = aTarget.getVisible();
	}

	@Override
	public void update(float t) {
		float slice = 1f / times;
		boolean toggled = t < 1 && (t % slice) < slice / 2;
		target.setVisible(toggled ? !startVisible : startVisible);
	}
}
