// Stand-in for the cocos2d-android engine's CCMenuItem: a node that calls target.selector(Object
// sender) (public, by reflection) when activated. The project's custom static
// ccTouchesBegan/Moved/Ended(item, event) do the hit test against the item's box in world space.
package org.cocos2d.menus;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;
	private boolean isEnabled_ = true;
	private boolean isSelected_;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	/** Calls target.selector(this) when enabled. */
	public void activate() {
		if (!isEnabled_ || target == null || selector == null) {
			return;
		}
		// Failures are rethrown here; the engine's item catches them and only prints the stack
		// trace.
		try {
			Method m = target.getClass().getMethod(selector, Object.class);
			m.setAccessible(true);
			m.invoke(target, this);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No public method " + selector + "(Object) on " + target.getClass(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	public boolean isSelected() {
		return isSelected_;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	/** True when the touch falls inside this item's box (touch converted to GL, then to the parent's space). */
	public boolean isItemTouched(MotionEvent event) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(event.getX(), event.getY());
		if (getParent() != null) {
			p = getParent().convertToNodeSpace(p);
		}
		return CGRect.containsPoint(getBoundingBox(), p);
	}

	/** Enabled, and visible together with all its ancestors. */
	private static boolean canTouch(CCMenuItem item) {
		if (item == null || !item.isEnabled_) {
			return false;
		}
		for (CCNode n = item; n != null; n = n.getParent()) {
			if (!n.getVisible()) {
				return false;
			}
		}
		return true;
	}

	/** A touch down on the item selects it; returns true when it hit the item. */
	public static boolean ccTouchesBegan(CCMenuItem item, MotionEvent event) {
		if (canTouch(item) && item.isItemTouched(event)) {
			item.selected();
			return true;
		}
		return false;
	}

	/** While the item is selected: moving off it unselects it; returns true while it was selected. */
	public static boolean ccTouchesMoved(CCMenuItem item, MotionEvent event) {
		if (item == null || !item.isSelected()) {
			return false;
		}
		if (!canTouch(item) || !item.isItemTouched(event)) {
			item.unselected();
		}
		return true;
	}

	/** Releasing on the selected item unselects and activates it; returns true when the item was selected. */
	public static boolean ccTouchesEnded(CCMenuItem item, MotionEvent event) {
		if (item == null || !item.isSelected()) {
			return false;
		}
		item.unselected();
		if (canTouch(item) && item.isItemTouched(event)) {
			item.activate();
		}
		return true;
	}
}
