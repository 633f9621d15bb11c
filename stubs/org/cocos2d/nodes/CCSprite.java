// Stand-in for the cocos2d-android engine's CCSprite: a node showing a sprite frame (from a file
// in the assets, a texture or a frame of the frame cache). Its content size is the frame's size;
// opacity, colour and flips are only kept. Anchor defaults to (0.5, 0.5).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode implements CCRGBAProtocol {
	private CCSpriteFrame frame_;
	private final CGRect textureRect_ = CGRect.zero();
	private boolean flipX_, flipY_;
	private int opacity_ = 255;
	private ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);

	/** A sprite with no frame (used by labels). */
	protected CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	protected CCSprite(CCSpriteFrame frame) {
		this();
		if (frame == null) {
			throw new NullPointerException("CCSprite: sprite frame is null");
		}
		setDisplayFrame(frame);
	}

	/** A sprite of a whole image file from the assets. */
	public static CCSprite sprite(String file) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(file));
	}

	/** A sprite of part of an image file from the assets. */
	public static CCSprite sprite(String file, CGRect rect) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(file), rect);
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return sprite(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}

	public static CCSprite sprite(CCTexture2D texture, CGRect rect) {
		return new CCSprite(new CCSpriteFrame(texture, rect, false, rect.size));
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		return new CCSprite(frame);
	}

	/** Shows frame: the texture rect and the content size become the frame's. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		frame_ = frame;
		textureRect_.set(frame.getRect());
		CGSize s = frame.getOriginalSize_();
		setContentSize(s.width, s.height);
	}

	public CCSpriteFrame displayedFrame() {
		return frame_;
	}

	public CCTexture2D getTexture() {
		return frame_ == null ? null : frame_.getTexture();
	}

	/** The texture rect object itself. */
	public CGRect getTextureRect() {
		return textureRect_;
	}

	/** Sets the texture rect; the content size becomes the rect's size. */
	public void setTextureRect(CGRect rect) {
		textureRect_.set(rect);
		setContentSize(rect.size.width, rect.size.height);
	}

	/**
	 * rotated is ignored here, so a rotated rect is kept as given, while the engine uses the flag
	 * to lay out texture coordinates.
	 */
	public void setTextureRect(CGRect rect, boolean rotated) {
		setTextureRect(rect);
	}

	public boolean getFlipX() {
		return flipX_;
	}

	public void setFlipX(boolean flip) {
		flipX_ = flip;
	}

	public boolean getFlipY() {
		return flipY_;
	}

	public void setFlipY(boolean flip) {
		flipY_ = flip;
	}

	public int getOpacity() {
		return opacity_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}

	public void setColor(ccColor3B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
	}
}
