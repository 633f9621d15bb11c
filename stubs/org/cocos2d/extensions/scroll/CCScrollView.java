// Stand-in for the cocos2d-android extension's CCScrollView: a layer of size viewSize showing a
// movable container node; the content offset is the container's position (0 when the container's
// bottom-left is at the view's, negative when moved down or left). A drag moves it by the touch
// delta along the scroll direction, clamped so the content covers the view.
package org.cocos2d.extensions.scroll;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.view.MotionEvent;

public class CCScrollView extends CCLayer {
	/** Direction values: 1 horizontal, 2 vertical (the value the project passes), other both. */
	public int direction = 2;
	public CGSize viewSize;
	protected CCNode container;
	private boolean isScrollLock;
	private CGPoint touchStart;
	private CGPoint touchLast;
	protected boolean touchMoved;
	private boolean tracking;

	protected CCScrollView(CGSize size) {
		viewSize = CGSize.make(size.width, size.height);
		setContentSize(viewSize);
		container = CCNode.node();
		addChild(container);
	}

	public CCNode getContainer() {
		return container;
	}

	public void setDirection(int d) {
		direction = d;
	}

	/** While locked, drags do not move the content. */
	public void setIsScrollLock(boolean lock) {
		isScrollLock = lock;
	}

	public CGPoint contentOffset() {
		CGPoint p = container.getPosition();
		return CGPoint.ccp(p.x, p.y);
	}

	/** Moves the container there, over `duration` seconds with a CCMoveTo when it is above 0. */
	public void setContentOffset(CGPoint offset, float duration) {
		if (duration > 0)
			container.runAction(CCMoveTo.action(duration, offset));
		else
			container.setPosition(offset.x, offset.y);
	}

	public CGSize contentSize() {
		return container.getContentSize();
	}

	/** Claims a touch that starts inside the view. */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CGPoint p = convertTouchToNodeSpace(event);
		tracking = p.x >= 0 && p.y >= 0 && p.x <= viewSize.width && p.y <= viewSize.height;
		touchStart = p;
		touchLast = p;
		touchMoved = false;
		return tracking;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (!tracking)
			return false;
		CGPoint p = convertTouchToNodeSpace(event);
		// movements of a few points still count as a tap
		if (Math.abs(p.x - touchStart.x) > 8 || Math.abs(p.y - touchStart.y) > 8)
			touchMoved = true;
		if (touchMoved && !isScrollLock) {
			CGPoint o = container.getPosition();
			float x = direction == 2 ? o.x : clamp(o.x + p.x - touchLast.x, viewSize.width - contentSize().width);
			float y = direction == 1 ? o.y : clamp(o.y + p.y - touchLast.y, viewSize.height - contentSize().height);
			container.setPosition(x, y);
		}
		touchLast = p;
		return true;
	}

	private static float clamp(float v, float limit) {
		return Math.max(Math.min(0, limit), Math.min(Math.max(0, limit), v));
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (!tracking)
			return false;
		// No deceleration or bounce here; the extension's scroll view keeps scrolling after a drag
		// and can bounce back at the edges.
		tracking = false;
		return true;
	}
}
