/*
 * Interval action that, on the first update after each start, hands its actions to a different
 * node to run. After that it only waits out its own duration. The other node runs those actions on
 * its own schedule, independent of this action's progress.
 */
package org.cocos2d.actions.interval.custom;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;

public class CCRunTargetAction extends CCIntervalAction {
	CCNode otherTarget;
	CCAction[] targetActions;
	boolean targetActionsStarted;

	

	protected CCRunTargetAction(float d, CCNode otherTarget,
			CCAction... targetActions) {
		super(d);
		this.otherTarget = otherTarget;
		this.targetActions = targetActions;
	}

	public static CCRunTargetAction action(float d, CCNode otherTarget,
			CCAction... targetActions) {
		return new CCRunTargetAction(d, otherTarget, targetActions);
	}

	public static CCRunTargetAction action(CCNode otherTarget,
			CCAction... targetActions) {
		// Zero-duration form.
		return new CCRunTargetAction(0.0f, otherTarget, targetActions);
	}

	@Override
	public CCIntervalAction copy() {
		// The copy shares the same other node and the same action instances, not new ones.
		return new CCRunTargetAction(duration, otherTarget, targetActions);
	}

	@Override
	public void start(CCNode mTarget) {

		super.start(mTarget);
		// Resetting the flag lets a restarted or copied action launch the actions again.
		targetActionsStarted = false;
	}

	/**
	 * The first update of each run starts the actions; later updates leave them playing.
	 */
	@Override
	public void update(float t) {
		if (targetActionsStarted) return;
		targetActionsStarted = true;
		try {
			for (CCAction action : targetActions) {
				// A failure part-way through is printed, and the actions after it are not started.
				otherTarget.runAction(action);
			}

		} catch (Exception e) {
			ccMacros.printStackTrace(e);
		}

	}
}
