// Stand-in for the cocos2d-android engine's CCScheduler: ticks the selectors and UpdateCallbacks
// that nodes schedule, then steps the action manager. The director's frame loop calls tick(dt).
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CCScheduler {
	private static CCScheduler instance;

	private static class Entry {
		Object target;
		Method method; // selector(float), or null for a callback
		UpdateCallback callback;
		float interval;
		float elapsed;
		boolean paused;
		boolean removed;
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public static synchronized CCScheduler sharedScheduler() {
		if (instance == null) {
			instance = new CCScheduler();
		}
		return instance;
	}

	/** Schedules the public method selector(float dt) of target. */
	public synchronized void schedule(String selector, Object target, float interval, boolean paused) {
		Method m;
		try {
			m = target.getClass().getMethod(selector, float.class);
			m.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No public method " + selector + "(float) on " + target.getClass(), e);
		}
		add(target, m, null, interval, paused);
	}

	public synchronized void schedule(UpdateCallback callback, Object target, float interval, boolean paused) {
		add(target, null, callback, interval, paused);
	}

	/** A selector or callback already scheduled on the target only takes the new interval. */
	private void add(Object target, Method method, UpdateCallback callback, float interval, boolean paused) {
		for (Entry e : entries) {
			if (!e.removed && e.target == target && e.callback == callback
					&& (method == null ? e.method == null : method.equals(e.method))) {
				e.interval = interval;
				return;
			}
		}
		Entry e = new Entry();
		e.target = target;
		e.method = method;
		e.callback = callback;
		e.interval = interval;
		e.paused = paused;
		entries.add(e);
	}

	public synchronized void unschedule(String selector, Object target) {
		for (Entry e : entries) {
			if (e.target == target && e.method != null && e.method.getName().equals(selector)) {
				e.removed = true;
			}
		}
	}

	public synchronized void unschedule(UpdateCallback callback, Object target) {
		for (Entry e : entries) {
			if (e.target == target && e.callback == callback) {
				e.removed = true;
			}
		}
	}

	public synchronized void unscheduleAllSelectors(Object target) {
		for (Entry e : entries) {
			if (e.target == target) {
				e.removed = true;
			}
		}
	}

	public synchronized void unscheduleAllSelectors() {
		for (Entry e : entries) {
			e.removed = true;
		}
	}

	public synchronized void pauseTarget(Object target) {
		setPaused(target, true);
	}

	public synchronized void resumeTarget(Object target) {
		setPaused(target, false);
	}

	private void setPaused(Object target, boolean paused) {
		for (Entry e : entries) {
			if (e.target == target) {
				e.paused = paused;
			}
		}
	}

	/** Runs due selectors and callbacks (entries added during the tick wait for the next one), then the actions. */
	public void tick(float dt) {
		List<Entry> current;
		synchronized (this) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).removed) {
					entries.remove(i);
				}
			}
			current = new ArrayList<Entry>(entries);
		}
		for (Entry e : current) {
			if (e.removed || e.paused) {
				continue;
			}
			e.elapsed += dt;
			if (e.elapsed < e.interval) {
				continue;
			}
			float t = e.elapsed;
			e.elapsed = 0;
			if (e.callback != null) {
				e.callback.update(t);
			} else {
				try {
					e.method.invoke(e.target, t);
				} catch (InvocationTargetException ex) {
					Throwable c = ex.getCause();
					throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		CCActionManager.sharedManager().update(dt);
	}
}
