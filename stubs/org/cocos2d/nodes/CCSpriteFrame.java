// Stand-in for the cocos2d-android engine's CCSpriteFrame: a texture, the frame's rect in it,
// whether it is rotated and its original (untrimmed) size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSpriteFrame {
	private final CCTexture2D texture;
	private final CGRect rect;
	private final boolean rotated;
	private final CGSize originalSize;

	public CCSpriteFrame(CCTexture2D texture, CGRect rect, boolean rotated, CGSize originalSize) {
		this.texture = texture;
		this.rect = rect;
		this.rotated = rotated;
		this.originalSize = originalSize;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	/** A copy of the rect. */
	public CGRect getRect() {
		return CGRect.make(rect);
	}

	public boolean getRotated() {
		return rotated;
	}

	/** The original size object itself. */
	public CGSize getOriginalSize_() {
		return originalSize;
	}
}
