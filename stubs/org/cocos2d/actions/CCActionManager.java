// Stand-in for the cocos2d-android engine's CCActionManager: keeps the running actions per target
// node, each target with a paused flag; update(dt) steps them and removes those that are done.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCActionManager {
	private static CCActionManager sharedManager;

	private static class Entry {
		final ArrayList<CCAction> actions = new ArrayList<CCAction>();
		boolean paused;
	}

	private final LinkedHashMap<CCNode, Entry> targets = new LinkedHashMap<CCNode, Entry>();

	public static synchronized CCActionManager sharedManager() {
		if (sharedManager == null)
			sharedManager = new CCActionManager();
		return sharedManager;
	}

	/** The paused flag applies when the target has no running actions yet. */
	public void addAction(CCAction action, CCNode target, boolean paused) {
		synchronized (this) {
			Entry e = targets.get(target);
			if (e == null) {
				e = new Entry();
				e.paused = paused;
				targets.put(target, e);
			}
			e.actions.add(action);
		}
		action.start(target);
	}

	public synchronized void removeAllActions(CCNode target) {
		Entry e = targets.remove(target);
		if (e != null)
			e.actions.clear();
	}

	public synchronized void removeAllActions() {
		for (Entry e : targets.values())
			e.actions.clear();
		targets.clear();
	}

	public synchronized void removeAction(CCAction action) {
		for (Entry e : targets.values())
			if (e.actions.remove(action))
				return;
	}

	public synchronized void removeAction(int tag, CCNode target) {
		CCAction a = getAction(tag, target);
		if (a != null)
			targets.get(target).actions.remove(a);
	}

	public synchronized CCAction getAction(int tag, CCNode target) {
		Entry e = targets.get(target);
		if (e != null)
			for (CCAction a : e.actions)
				if (a.getTag() == tag)
					return a;
		return null;
	}

	public synchronized int numberOfRunningActions(CCNode target) {
		Entry e = targets.get(target);
		return e == null ? 0 : e.actions.size();
	}

	public synchronized void pause(CCNode target) {
		Entry e = targets.get(target);
		if (e != null)
			e.paused = true;
	}

	public synchronized void resume(CCNode target) {
		Entry e = targets.get(target);
		if (e != null)
			e.paused = false;
	}

	/**
	 * Steps a snapshot of the actions outside the lock, so actions added or removed by callbacks
	 * (or other threads) during the step are safe: a removed action is not stepped again, an added
	 * one waits for the next update.
	 */
	public void update(float dt) {
		ArrayList<Entry> entries;
		synchronized (this) {
			entries = new ArrayList<Entry>(targets.values());
		}
		for (Entry e : entries) {
			ArrayList<CCAction> list;
			synchronized (this) {
				list = new ArrayList<CCAction>(e.actions);
			}
			for (CCAction a : list) {
				synchronized (this) {
					if (e.paused || !e.actions.contains(a))
						continue;
				}
				a.step(dt);
				boolean done;
				synchronized (this) {
					done = a.isDone() && e.actions.remove(a);
				}
				if (done)
					a.stop();
			}
		}
		synchronized (this) {
			for (Iterator<Entry> it = targets.values().iterator(); it.hasNext();)
				if (it.next().actions.isEmpty())
					it.remove();
		}
	}
}
