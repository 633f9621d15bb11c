// Stand-in for the cocos2d-android engine's CCSequence: runs its actions one after another; an
// instant action runs when it is reached. Null entries (a trailing null is passed) are skipped.
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private CCFiniteTimeAction[] actions;
	private int current;
	private float currentBegin;
	private boolean currentStarted;

	protected CCSequence(CCFiniteTimeAction[] list) {
		super(0);
		ArrayList<CCFiniteTimeAction> kept = new ArrayList<CCFiniteTimeAction>();
		for (CCFiniteTimeAction a : list) {
			if (a != null) {
				kept.add(a);
				duration += a.getDuration();
			}
		}
		actions = kept.toArray(new CCFiniteTimeAction[0]);
	}

	public static CCSequence actions(CCFiniteTimeAction... list) {
		return new CCSequence(list);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		current = 0;
		currentBegin = 0;
		currentStarted = false;
	}

	@Override
	public void update(float t) {
		float now = t * duration;
		while (current < actions.length) {
			CCFiniteTimeAction a = actions[current];
			float d = a.getDuration();
			if (!currentStarted) {
				a.start(target);
				currentStarted = true;
			}
			if (now < currentBegin + d && t < 1) {
				a.update((now - currentBegin) / d);
				return;
			}
			a.update(1);
			a.stop();
			currentBegin += d;
			current++;
			currentStarted = false;
		}
	}

	@Override
	public CCSequence copy() {
		CCSequence a = (CCSequence) super.copy();
		a.actions = new CCFiniteTimeAction[actions.length];
		for (int i = 0; i < actions.length; i++)
			a.actions[i] = actions[i].copy();
		return a;
	}
}
