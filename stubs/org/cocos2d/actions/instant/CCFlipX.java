// Stand-in for the cocos2d-android engine's CCFlipX: sets the target sprite's horizontal flip.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCFlipX extends CCInstantAction {
	private boolean flipX;

	protected CCFlipX(boolean x) {
		flipX = x;
	}

	public static CCFlipX action(boolean x) {
		return new CCFlipX(x);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		((CCSprite) aTarget).setFlipX(flipX);
	}
}
