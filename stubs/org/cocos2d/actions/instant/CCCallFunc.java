// Stand-in for the cocos2d-android engine's CCCallFunc: when started, calls the target object's
// public no-argument method of the given name by reflection. A missing method or an exception in
// it is thrown on as a RuntimeException.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCInstantAction {
	protected Object targetCallback;
	protected String selector;

	protected CCCallFunc(Object t, String s) {
		targetCallback = t;
		selector = s;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		execute();
	}

	protected void execute() {
		invoke(new Class<?>[0], new Object[0]);
	}

	protected void invoke(Class<?>[] types, Object[] args) {
		try {
			Method m = targetCallback.getClass().getMethod(selector, types);
			m.setAccessible(true);
			m.invoke(targetCallback, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(selector + " failed", e.getCause());
		} catch (Exception e) {
			throw new RuntimeException("cannot call " + selector + " on " + targetCallback, e);
		}
	}
}
