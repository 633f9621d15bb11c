// Stand-in for the cocos2d-android engine's CCNode: the scene-graph node (children ordered by z then
// insertion, tags, geometry, enter/exit, actions and schedules), with the project's custom helpers
// (removeSelf, addChildren, containsChild, the *Ref accessors, setPositionToUI/WithCcso). No drawing.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import android.view.MotionEvent;

public class CCNode {
	public static final int kCCNodeTagInvalid = -1;

	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();
	protected CGPoint position_ = CGPoint.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.zero();

	private CCNode parent_;
	private int zOrder_;
	private int tag_ = kCCNodeTagInvalid;
	private float scaleX_ = 1, scaleY_ = 1, rotation_;
	private boolean visible_ = true;
	private boolean isRunning_;
	private Object userData_;

	public static CCNode node() {
		return new CCNode();
	}

	public CCNode() {
	}

	// ---- children ----

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder_, child.tag_);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag_);
	}

	public CCNode addChild(CCNode child, int z, int tag) {
		if (child.parent_ != null) {
			child.parent_.removeChild(child, false);
		}
		child.tag_ = tag;
		insertChild(child, z);
		child.parent_ = this;
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
		return this;
	}

	private void insertChild(CCNode child, int z) {
		synchronized (children_) {
			child.zOrder_ = z;
			int i = children_.size();
			while (i > 0 && children_.get(i - 1).zOrder_ > z) {
				i--;
			}
			children_.add(i, child);
		}
	}

	/** A copy of the children (the list may be changed from other threads). */
	private List<CCNode> snapshot() {
		synchronized (children_) {
			return new ArrayList<CCNode>(children_);
		}
	}

	/** Adds each non-null node with the same z. */
	public void addChildren(int z, CCNode... nodes) {
		if (nodes == null) {
			return;
		}
		for (CCNode n : nodes) {
			if (n != null) {
				addChild(n, z);
			}
		}
	}

	/** Adds each non-null node of the list (or gdx Array) with the same z. */
	public void addChildren(Iterable<? extends CCNode> nodes, int z) {
		if (nodes == null) {
			return;
		}
		for (CCNode n : copy(nodes)) {
			if (n != null) {
				addChild(n, z);
			}
		}
	}

	/** Removes each non-null node of the list (or gdx Array) from its parent, with cleanup. */
	public static void removeChildren(Iterable<? extends CCNode> nodes) {
		if (nodes == null) {
			return;
		}
		for (CCNode n : copy(nodes)) {
			if (n != null) {
				n.removeSelf();
			}
		}
	}

	private static List<CCNode> copy(Iterable<? extends CCNode> nodes) {
		List<CCNode> list = new ArrayList<CCNode>();
		for (CCNode n : nodes) {
			list.add(n);
		}
		return list;
	}

	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode c : snapshot()) {
			if (c.tag_ == tag) {
				return c;
			}
		}
		return null;
	}

	/** True if node is a child of this node (or, with recursive, any descendant). */
	public boolean containsChild(CCNode node, boolean recursive) {
		if (node == null) {
			return false;
		}
		for (CCNode c : snapshot()) {
			if (c == node || (recursive && c.containsChild(node, true))) {
				return true;
			}
		}
		return false;
	}

	public void reorderChild(CCNode child, int z) {
		synchronized (children_) {
			if (children_.remove(child)) {
				insertChild(child, z);
			}
		}
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || child.parent_ != this) {
			return;
		}
		if (isRunning_) {
			child.onExit();
		}
		if (cleanup) {
			child.cleanup();
		}
		child.parent_ = null;
		synchronized (children_) {
			children_.remove(child);
		}
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		removeChild(getChildByTag(tag), cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : snapshot()) {
			removeChild(c, cleanup);
		}
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null) {
			parent_.removeChild(this, cleanup);
		}
	}

	/** Removes this node from its parent, with cleanup; no-op without a parent. */
	public void removeSelf() {
		removeFromParentAndCleanup(true);
	}

	public CCNode getParent() {
		return parent_;
	}

	// ---- life cycle ----

	public boolean isRunning() {
		return isRunning_;
	}

	public void onEnter() {
		for (CCNode c : snapshot()) {
			c.onEnter();
		}
		resumeSchedulerAndActions();
		isRunning_ = true;
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : snapshot()) {
			c.onEnterTransitionDidFinish();
		}
	}

	public void onExit() {
		pauseSchedulerAndActions();
		isRunning_ = false;
		for (CCNode c : snapshot()) {
			c.onExit();
		}
	}

	/** Stops all actions and schedules of this node and its children. */
	public void cleanup() {
		stopAllActions();
		CCScheduler.sharedScheduler().unscheduleAllSelectors(this);
		for (CCNode c : snapshot()) {
			c.cleanup();
		}
	}

	/**
	 * Unlike the engine, this never draws or applies the node's transform; it only walks the
	 * visible children in list order.
	 */
	public void visit(GL10 gl) {
		if (!visible_) {
			return;
		}
		for (CCNode c : snapshot()) {
			c.visit(gl);
		}
	}

	// ---- actions ----

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopAction(int tag) {
		CCActionManager.sharedManager().removeAction(tag, this);
	}

	public CCAction getAction(int tag) {
		return CCActionManager.sharedManager().getAction(tag, this);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActions(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pause(this);
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resume(this);
	}

	// ---- schedules: selector(float dt) by reflection, or UpdateCallback.update(dt) ----

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(selector, this, interval, !isRunning_);
	}

	public void schedule(UpdateCallback callback) {
		schedule(callback, 0);
	}

	public void schedule(UpdateCallback callback, float interval) {
		CCScheduler.sharedScheduler().schedule(callback, this, interval, !isRunning_);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(selector, this);
	}

	public void unschedule(UpdateCallback callback) {
		CCScheduler.sharedScheduler().unschedule(callback, this);
	}

	// ---- properties ----

	public int getTag() {
		return tag_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public int getZOrder() {
		return zOrder_;
	}

	public Object getUserData() {
		return userData_;
	}

	public void setUserData(Object data) {
		userData_ = data;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setRotation(float rotation) {
		rotation_ = rotation;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScale(float s) {
		scaleX_ = s;
		scaleY_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	/** A copy of the position. */
	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	/** The position object itself (not a copy). */
	public CGPoint getPositionRef() {
		return position_;
	}

	public float getPositionRefX() {
		return position_.x;
	}

	public float getPositionRefY() {
		return position_.y;
	}

	public void setPosition(CGPoint p) {
		position_.set(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position_.set(x, y);
	}

	/** Centres the node in the rect (origin, size), moved by the offset offsets[0] = {dx, dy}. */
	public void setLayoutTo(CGPoint origin, CGSize size, float[][] offsets) {
		setPosition(origin.x + size.width / 2 + offsets[0][0], origin.y + size.height / 2 + offsets[0][1]);
	}

	/** Takes a point in UI (screen) coordinates, origin top-left and y down: y becomes winSize.height - y. */
	public void setPositionToUI(CGPoint p) {
		setPosition(p.x, CCDirector.sharedDirector().winSize().height - p.y);
	}

	/** Position relative to the parent's anchor point (CocoStudio style); plain position without a parent. */
	public void setPositionWithCcso(float x, float y) {
		if (parent_ != null) {
			x += parent_.anchorPoint_.x * parent_.contentSize_.width;
			y += parent_.anchorPoint_.y * parent_.contentSize_.height;
		}
		setPosition(x, y);
	}

	public void setPositionWithCcso(CGPoint p) {
		setPositionWithCcso(p.x, p.y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
	}

	public CGPoint getAnchorPointRef() {
		return anchorPoint_;
	}

	public float getAnchorPointX() {
		return anchorPoint_.x;
	}

	public float getAnchorPointY() {
		return anchorPoint_.y;
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint_.set(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
	}

	/** A copy of the content size. */
	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	/** The content size object itself (not a copy). */
	public CGSize getContentSizeRef() {
		return contentSize_;
	}

	public float getContentSizeWidth() {
		return contentSize_.width;
	}

	public float getContentSizeHeight() {
		return contentSize_.height;
	}

	public void setContentSize(CGSize size) {
		contentSize_.set(size.width, size.height);
	}

	public void setContentSize(float w, float h) {
		contentSize_.set(w, h);
	}

	// ---- geometry (rotation is ignored) ----

	/** The node's rectangle in its parent's space. */
	public CGRect getBoundingBox() {
		float w = contentSize_.width * scaleX_, h = contentSize_.height * scaleY_;
		return CGRect.make(position_.x - anchorPoint_.x * w, position_.y - anchorPoint_.y * h, w, h);
	}

	/** Same as getBoundingBox(). */
	public CGRect getBoundingBoxRef() {
		return getBoundingBox();
	}

	private CGPoint toParent(float x, float y) {
		return CGPoint.make(position_.x + scaleX_ * (x - anchorPoint_.x * contentSize_.width),
				position_.y + scaleY_ * (y - anchorPoint_.y * contentSize_.height));
	}

	private CGPoint fromParent(float x, float y) {
		return CGPoint.make((x - position_.x) / scaleX_ + anchorPoint_.x * contentSize_.width,
				(y - position_.y) / scaleY_ + anchorPoint_.y * contentSize_.height);
	}

	public CGPoint convertToWorldSpace(float x, float y) {
		CGPoint p = CGPoint.make(x, y);
		for (CCNode n = this; n != null; n = n.parent_) {
			p = n.toParent(p.x, p.y);
		}
		return p;
	}

	public CGPoint convertToWorldSpace(CGPoint p) {
		return convertToWorldSpace(p.x, p.y);
	}

	public CGPoint convertToNodeSpace(float x, float y) {
		CGPoint p = parent_ == null ? CGPoint.make(x, y) : parent_.convertToNodeSpace(x, y);
		return fromParent(p.x, p.y);
	}

	public CGPoint convertToNodeSpace(CGPoint p) {
		return convertToNodeSpace(p.x, p.y);
	}

	public CGPoint convertTouchToNodeSpace(MotionEvent event) {
		return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(event.getX(), event.getY()));
	}
}
