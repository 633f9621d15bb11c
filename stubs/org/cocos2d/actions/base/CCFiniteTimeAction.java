// Stand-in for the cocos2d-android engine's CCFiniteTimeAction: an action with a duration (0 for
// instant actions) whose progress is set through update(t), t from 0 to 1.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	/** Applies the action at progress t (0..1). */
	public void update(float t) {
	}

	/** Only the project's own actions define a reverse. */
	public CCFiniteTimeAction reverse() {
		throw new RuntimeException(getClass().getName() + " has no reverse");
	}

	@Override
	public CCFiniteTimeAction copy() {
		return (CCFiniteTimeAction) super.copy();
	}
}
