// Stand-in for the cocos2d-android engine's CCCallFuncND as the project uses it: when started,
// calls the target object's public method `selector(Object data)` with the given data (the node is
// not passed).
package org.cocos2d.actions.instant;

public class CCCallFuncND extends CCCallFunc {
	private Object data;

	protected CCCallFuncND(Object t, String s, Object d) {
		super(t, s);
		data = d;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	@Override
	protected void execute() {
		invoke(new Class<?>[] { Object.class }, new Object[] { data });
	}
}
