/*
 * Interval action that reveals a sprite by growing its texture rect from zero to the full texture
 * size over the duration. The rect keeps its origin. clipTag chooses whether the width or the
 * height grows, and reverse runs the reveal backwards. The target must be a CCSprite.
 */
package org.cocos2d.actions.interval.custom;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCTextureRectClip extends CCIntervalAction {

	private int clipTag_;
	private CGSize textureSize_;
	private boolean clipw_;
	private boolean cliph_;
	private boolean reverse_;

	

	/**
	 * clipTag 0 animates the width and 1 the height; any other value animates neither, so the rect
	 * jumps to full size. reverse_ stays false.
	 */
	protected CCTextureRectClip(float d, CGSize textureSize, int clipTag) {
		super(d);
		clipTag_ = clipTag;
		textureSize_ = textureSize;
		clipw_ = (clipTag == 0);
		cliph_ = (clipTag == 1);
	}

	protected CCTextureRectClip(float d, CGSize textureSize, int clipTag,
			boolean reverse) {
		super(d);

		clipTag_ = clipTag;
		textureSize_ = textureSize;
		reverse_ = reverse;
		clipw_ = (clipTag == 0);
		cliph_ = (clipTag == 1);
	}

	public static CCTextureRectClip action(float d, CGSize textureSize,
			int clipTag) {
		return new CCTextureRectClip(d, textureSize, clipTag);
	}

	private void setTextureRect(float x, float y, float w, float h) {
		CCSprite mTarget = (CCSprite) target;
		CGRect mRect = mTarget.getTextureRect();
		mRect.set(x, y, w, h);
		mTarget.setTextureRect(mRect);
	}

	@Override
	public CCTextureRectClip copy() {

		return new CCTextureRectClip(duration, textureSize_, clipTag_, reverse_);
	}

	@Override
	public CCTextureRectClip reverse() {

		// Flips direction, so the sprite shrinks from full size to nothing.
		return new CCTextureRectClip(duration, textureSize_, clipTag_, !reverse_);
	}

	@Override
	public void start(CCNode mTarget) {
		super.start(mTarget);

		// Collapsing the rect at its current origin hides the sprite until the first update.
		setTextureRect(((CCSprite) target).getTextureRect().origin.x,
				((CCSprite) target).getTextureRect().origin.y, 0, 0);
	}

	@Override
	public void update(float t) {
		try {
			if (reverse_) {
				// With reverse, t 0.25 becomes 0.75.
				t = 1.0f - t;
			}
			CCSprite mTarget = (CCSprite) target;
			CGRect mRect = mTarget.getTextureRect();

			// For a 200 by 100 texture with clipTag 0 and t 0.25, the rect becomes 50 wide and
			// keeps its full height of 100.
			mRect.set(((CCSprite) target).getTextureRect().origin.x,
					((CCSprite) target).getTextureRect().origin.y,

					clipw_ ? textureSize_.width * t : textureSize_.width,
					cliph_ ? textureSize_.height * t : textureSize_.height);
			mTarget.setTextureRect(mRect);
		} catch (Exception e) {
			ccMacros.printStackTrace(e);
		}

	}

}
