// Stand-in for the cocos2d-android engine's CCTouchDispatcher: hands each MotionEvent, on the
// calling (main) thread, to the registered layers' ccTouchesBegan/Moved/Ended.
// Targeted delegates go first, by priority (lower first, then registration order): a began that a
// swallowing delegate claims (returns true) makes the rest of that touch (moves, end) go to that
// delegate only. Otherwise every targeted delegate sees the event (a swallowing one that returns
// true stops it there), then every standard delegate, by priority.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
	private static CCTouchDispatcher instance;

	private static class Handler {
		final CCLayer delegate;
		final int priority;
		final boolean swallows;

		Handler(CCLayer delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private final List<Handler> targeted = new ArrayList<Handler>();
	private final List<Handler> standard = new ArrayList<Handler>();
	private Handler claimer;

	public static synchronized CCTouchDispatcher sharedDispatcher() {
		if (instance == null) {
			instance = new CCTouchDispatcher();
		}
		return instance;
	}

	public synchronized void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		removeDelegate(delegate);
		insert(targeted, new Handler(delegate, priority, swallowsTouches));
	}

	public synchronized void addDelegate(CCLayer delegate, int priority) {
		removeDelegate(delegate);
		insert(standard, new Handler(delegate, priority, false));
	}

	private static void insert(List<Handler> list, Handler h) {
		int i = list.size();
		while (i > 0 && list.get(i - 1).priority > h.priority) {
			i--;
		}
		list.add(i, h);
	}

	public synchronized void removeDelegate(CCLayer delegate) {
		remove(targeted, delegate);
		remove(standard, delegate);
		if (claimer != null && claimer.delegate == delegate) {
			claimer = null;
		}
	}

	private static void remove(List<Handler> list, CCLayer delegate) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).delegate == delegate) {
				list.remove(i);
			}
		}
	}

	/** 0 began, 1 moved, 2 ended; -1 for other actions (cancel ends the claim only). */
	private static int phase(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			return 0;
		case MotionEvent.ACTION_MOVE:
			return 1;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			return 2;
		default:
			return -1;
		}
	}

	private static boolean send(CCLayer d, int phase, MotionEvent event) {
		switch (phase) {
		case 0:
			return d.ccTouchesBegan(event);
		case 1:
			return d.ccTouchesMoved(event);
		default:
			return d.ccTouchesEnded(event);
		}
	}

	/** Delegates removed while an event is being handed out do not get it. */
	private synchronized boolean registered(List<Handler> list, Handler h) {
		return list.contains(h);
	}

	public void dispatch(MotionEvent event) {
		int phase = phase(event);
		List<Handler> targets, standards;
		Handler owner;
		synchronized (this) {
			if (phase == 0 || phase == -1) {
				claimer = null;
			}
			owner = claimer;
			if (phase == 2) {
				claimer = null;
			}
			targets = new ArrayList<Handler>(targeted);
			standards = new ArrayList<Handler>(standard);
		}
		// Cancels reach no delegate here; the engine calls ccTouchesCancelled.
		if (phase < 0) {
			return;
		}
		if (owner != null) {
			send(owner.delegate, phase, event);
			return;
		}
		for (Handler h : targets) {
			if (registered(targeted, h) && send(h.delegate, phase, event) && h.swallows) {
				if (phase == 0) {
					synchronized (this) {
						claimer = h;
					}
				}
				return;
			}
		}
		for (Handler h : standards) {
			if (registered(standard, h)) {
				send(h.delegate, phase, event);
			}
		}
	}
}
