// Stand-in for the cocos2d-android engine's CCFadeIn: raises the target's opacity from 0 to 255;
// the target must implement CCRGBAProtocol.
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

public class CCFadeIn extends CCIntervalAction {
	protected CCFadeIn(float d) {
		super(d);
	}

	/** The project's engine build names this factory action_3. */
	public static CCFadeIn action_3(float d) {
		return new CCFadeIn(d);
	}

	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * t));
	}
}
