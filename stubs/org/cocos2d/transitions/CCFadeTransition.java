// Stand-in for the cocos2d-android engine's CCFadeTransition: no fade; the director unwraps it and
// replaces the running scene with the wrapped scene at once.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCFadeTransition extends CCScene {
	private final CCScene inScene;

	/**
	 * duration is ignored; the engine fades over it before showing the scene.
	 */
	protected CCFadeTransition(float duration, CCScene scene) {
		inScene = scene;
	}

	public static CCFadeTransition transition(float duration, CCScene scene) {
		return new CCFadeTransition(duration, scene);
	}

	public CCScene getInScene() {
		return inScene;
	}
}
