// Stand-in for the cocos2d-android engine's CCSpawn: runs its actions at the same time; it lasts
// as long as the longest of them.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private CCFiniteTimeAction[] actions;
	private int[] states; // 0 not started, 1 running, 2 finished

	protected CCSpawn(CCFiniteTimeAction[] list) {
		super(0);
		actions = list;
		for (CCFiniteTimeAction a : list)
			duration = Math.max(duration, a.getDuration());
	}

	public static CCSpawn actions(CCFiniteTimeAction... list) {
		return new CCSpawn(list);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		// Children start on the first update here; the engine's spawn starts them in start.
		states = new int[actions.length];
	}

	@Override
	public void update(float t) {
		float now = t * duration;
		for (int i = 0; i < actions.length; i++) {
			CCFiniteTimeAction a = actions[i];
			if (states[i] == 2)
				continue;
			if (states[i] == 0) {
				a.start(target);
				states[i] = 1;
			}
			float d = a.getDuration();
			float local = (d > 0 && t < 1) ? Math.min(1, now / d) : 1;
			a.update(local);
			if (local >= 1) {
				a.stop();
				states[i] = 2;
			}
		}
	}

	@Override
	public CCSpawn copy() {
		CCSpawn a = (CCSpawn) super.copy();
		a.actions = new CCFiniteTimeAction[actions.length];
		for (int i = 0; i < actions.length; i++)
			a.actions[i] = actions[i].copy();
		return a;
	}
}
