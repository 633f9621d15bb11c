// Stand-in for the cocos2d-android engine's CGRect: origin + size, with the hit tests the game calls.
package org.cocos2d.types;

/**
 * An origin and size held in final fields, so set() rewrites both objects in place; contains and
 * intersects count points on an edge as inside.
 */
public class CGRect {
	public final CGPoint origin;
	public final CGSize size;

	public CGRect() {
		this(0, 0, 0, 0);
	}

	public CGRect(float x, float y, float w, float h) {
		origin = new CGPoint(x, y);
		size = new CGSize(w, h);
	}

	public static CGRect make(float x, float y, float w, float h) {
		return new CGRect(x, y, w, h);
	}

	public static CGRect make(CGPoint origin, CGSize size) {
		return new CGRect(origin.x, origin.y, size.width, size.height);
	}

	public static CGRect make(CGRect r) {
		return make(r.origin, r.size);
	}

	public static CGRect zero() {
		return new CGRect();
	}

	public void set(float x, float y, float w, float h) {
		origin.set(x, y);
		size.set(w, h);
	}

	public void set(CGRect r) {
		set(r.origin.x, r.origin.y, r.size.width, r.size.height);
	}

	public boolean contains(float x, float y) {
		return x >= origin.x && x <= origin.x + size.width && y >= origin.y && y <= origin.y + size.height;
	}

	public static boolean containsPoint(CGRect r, CGPoint p) {
		return r.contains(p.x, p.y);
	}

	public static boolean intersects(CGRect a, CGRect b) {
		return !(a.origin.x + a.size.width < b.origin.x || b.origin.x + b.size.width < a.origin.x
				|| a.origin.y + a.size.height < b.origin.y || b.origin.y + b.size.height < a.origin.y);
	}
}
