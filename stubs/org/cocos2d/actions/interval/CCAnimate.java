// Stand-in for the cocos2d-android engine's CCAnimate: shows the animation's frames on the target
// sprite, one per `delay` seconds; with restoreOriginalFrame the sprite gets its frame from before
// the animation back when it finishes.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private CCAnimation animation;
	private boolean restoreOriginalFrame;
	private CCSpriteFrame originalFrame;
	private int shown;

	protected CCAnimate(CCAnimation anim, boolean restore) {
		super(anim.frames().size() * anim.getDelay());
		animation = anim;
		restoreOriginalFrame = restore;
	}

	public static CCAnimate action(CCAnimation anim) {
		return new CCAnimate(anim, true);
	}

	public static CCAnimate action(CCAnimation anim, boolean restoreOriginalFrame) {
		return new CCAnimate(anim, restoreOriginalFrame);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		originalFrame = ((CCSprite) aTarget).displayedFrame();
		shown = -1;
	}

	@Override
	public void update(float t) {
		List<CCSpriteFrame> frames = animation.frames();
		int i = Math.min((int) (t * frames.size()), frames.size() - 1);
		if (i >= 0 && i != shown) {
			((CCSprite) target).setDisplayFrame(frames.get(i));
			shown = i;
		}
	}

	@Override
	public void stop() {
		if (restoreOriginalFrame && originalFrame != null)
			((CCSprite) target).setDisplayFrame(originalFrame);
		super.stop();
	}
}
