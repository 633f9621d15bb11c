// Stand-in for the cocos2d-android engine's CGSize: a mutable width/height pair.
package org.cocos2d.types;

/**
 * A mutable width and height; make(CGSize) returns a new copy.
 */
public class CGSize {
	public float width, height;

	public CGSize() {
	}

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static CGSize make(float width, float height) {
		return new CGSize(width, height);
	}

	public static CGSize make(CGSize s) {
		return new CGSize(s.width, s.height);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	public void set(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
