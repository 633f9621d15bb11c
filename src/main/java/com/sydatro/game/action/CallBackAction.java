/*
 * An instant cocos2d action that fires a LogicalHandleCallBack once, when the action runner starts
 * it. With neither value nor values set it calls onHandle, otherwise handleWith(value, values);
 * with a null callback, start only runs the base start.
 */
package com.sydatro.game.action;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.nodes.CCNode;

public class CallBackAction extends CCInstantAction {
	private LogicalHandleCallBack callBack;
	private Object value;
	private Object[] values;

	private CallBackAction(LogicalHandleCallBack callBack) {
		super();
		this.callBack = callBack;
	}
	
	public static CallBackAction create(LogicalHandleCallBack callBack) {
		return new CallBackAction(callBack);
	}

	@Override
	public void start(CCNode target) {
		try {
			super.start(target);
			if (this.callBack != null) {
				if (value == null && values == null) {
					callBack.onHandle();
				} else {
					callBack.handleWith(value, values);
				}
			}
		} catch (Exception e) {
			// Exceptions from the callback are logged here instead of reaching the action runner.
			LogUtil.logException(e);
		}
	}

}
