// Stand-in for the cocos2d-android engine's CCSpriteSheet: a plain node grouping sprites that share
// one texture (no batching here).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
	private final CCTexture2D texture;

	protected CCSpriteSheet(CCTexture2D texture) {
		this.texture = texture;
	}

	public static CCSpriteSheet spriteSheet(CCTexture2D texture) {
		return new CCSpriteSheet(texture);
	}

	public static CCSpriteSheet spriteSheet(String file) {
		return new CCSpriteSheet(CCTextureCache.sharedTextureCache().addImage(file));
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
