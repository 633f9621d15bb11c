// Stand-in for the cocos2d-android engine's CCAction: the base of all actions; the action manager
// starts it on a target, steps it each frame and removes it when it is done.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction implements Cloneable {
	protected CCNode target;
	private int tag = -1;

	/** Binds the action to its target; the action manager calls it when the action is added. */
	public void start(CCNode aTarget) {
		target = aTarget;
	}

	/**
	 * Leaves target set; cocos2d's stop() clears it to null.
	 */
	public void stop() {
	}

	public abstract void step(float dt);

	public abstract boolean isDone();

	public int getTag() {
		return tag;
	}

	public void setTag(int t) {
		tag = t;
	}

	public CCNode getTarget() {
		return target;
	}

	/** A fresh, unstarted equivalent; actions holding other actions copy those too. */
	public CCAction copy() {
		try {
			CCAction a = (CCAction) clone();
			a.target = null;
			return a;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
