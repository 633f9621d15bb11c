// Stand-in for the cocos2d-android engine's CCMenuItemSprite, with the project's custom press modes:
// - safe press mode: activations within the safe response time (seconds) of the last one are ignored;
// - anim press mode: while selected the item is scaled by the press scale;
// - play sound effect: the key code is played through SoundManager.playKeyEffect on activation;
// - only-selected mode + ccTouchSelected: a touch down on the item activates it at once;
// - a selected-logical handle that the item's selection asks (isHandleSelected).
package org.cocos2d.menus;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.sydatro.game.util.SoundManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

public class CCMenuItemSprite extends CCMenuItem implements CCRGBAProtocol {

	/** Decides whether a selection of the item is accepted. */
	public static abstract class OnSelectedLogicalHandle {
		protected final CCMenuItemSprite target;

		public OnSelectedLogicalHandle(CCMenuItemSprite target) {
			this.target = target;
		}

		public abstract boolean handleLogical(CCMenuItemSprite item);
	}

	private final CCNode normalImage_, selectedImage_, disabledImage_;
	private boolean safePressMode;
	private float safeResponseTime = 0.5f;
	private long lastActivation = -1;
	private boolean animPressMode;
	private float pressScale = 0.9f;
	private float unpressedScaleX, unpressedScaleY;
	private boolean pressed;
	private int soundEffect = -1;
	private boolean onlySelectedMode;
	private OnSelectedLogicalHandle handle;

	protected CCMenuItemSprite(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
		super(target, selector);
		normalImage_ = normal;
		selectedImage_ = selected;
		disabledImage_ = disabled;
		for (CCNode n : new CCNode[] { normal, selected, disabled }) {
			if (n != null) {
				n.setAnchorPoint(0, 0);
				n.setPosition(0, 0);
				addChild(n);
			}
		}
		if (normal != null) {
			setContentSize(normal.getContentSize());
		}
		updateImages();
	}

	public static CCMenuItemSprite item(CCNode normal, Object target, String selector) {
		return new CCMenuItemSprite(normal, null, null, target, selector);
	}

	public static CCMenuItemSprite item(CCNode normal, CCNode selected, Object target, String selector) {
		return new CCMenuItemSprite(normal, selected, null, target, selector);
	}

	public static CCMenuItemSprite item(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
		return new CCMenuItemSprite(normal, selected, disabled, target, selector);
	}

	public CCNode getNormalImage() {
		return normalImage_;
	}

	private void updateImages() {
		boolean showSelected = isSelected() && selectedImage_ != null;
		boolean showDisabled = !isEnabled() && disabledImage_ != null;
		if (normalImage_ != null) {
			normalImage_.setVisible(!showSelected && !showDisabled);
		}
		if (selectedImage_ != null) {
			selectedImage_.setVisible(showSelected && !showDisabled);
		}
		if (disabledImage_ != null) {
			disabledImage_.setVisible(showDisabled);
		}
	}

	@Override
	public void selected() {
		super.selected();
		if (animPressMode && !pressed) {
			pressed = true;
			unpressedScaleX = getScaleX();
			unpressedScaleY = getScaleY();
			setScaleX(unpressedScaleX * pressScale);
			setScaleY(unpressedScaleY * pressScale);
		}
		updateImages();
	}

	@Override
	public void unselected() {
		super.unselected();
		if (pressed) {
			pressed = false;
			setScaleX(unpressedScaleX);
			setScaleY(unpressedScaleY);
		}
		updateImages();
	}

	@Override
	public void setIsEnabled(boolean enabled) {
		super.setIsEnabled(enabled);
		updateImages();
	}

	@Override
	public void activate() {
		safeActivate();
	}

	/** Activates unless disabled or (safe press mode) within the safe response time of the last activation. */
	public void safeActivate() {
		if (!isEnabled()) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (safePressMode && lastActivation >= 0 && now - lastActivation < safeResponseTime * 1000) {
			return;
		}
		lastActivation = now;
		if (soundEffect != -1) {
			SoundManager.playKeyEffect(soundEffect);
		}
		super.activate();
	}

	public void setSafePressMode(boolean safe) {
		safePressMode = safe;
	}

	public void setSafeResponseTime(float seconds) {
		safeResponseTime = seconds;
	}

	public void setAnimPressMode(boolean anim) {
		animPressMode = anim;
	}

	/** With anim press mode, the item is scaled by pressScale while selected. */
	public void setAnimPressMode(boolean anim, float pressScale) {
		animPressMode = anim;
		this.pressScale = pressScale;
	}

	/** SoundManager key code played on activation. */
	public void setPlaySoundEffect(int keyCode) {
		soundEffect = keyCode;
	}

	public boolean isOnlySelectedMode() {
		return onlySelectedMode;
	}

	public void setOnlySelectedMode(boolean only) {
		onlySelectedMode = only;
	}

	public void setSelectedLogicalHandle(OnSelectedLogicalHandle handle) {
		this.handle = handle;
	}

	/** True without a handle, else the handle's answer. */
	public boolean isHandleSelected() {
		return handle == null || handle.handleLogical(this);
	}

	/** Only-selected mode: a touch down on the item that the handle accepts activates it; true when it hit the item. */
	public boolean ccTouchSelected(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !isEnabled() || !getVisible() || !isItemTouched(event)) {
			return false;
		}
		if (isHandleSelected()) {
			selected();
			safeActivate();
			unselected();
		}
		return true;
	}

	public int getOpacity() {
		return normalImage_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) normalImage_).getOpacity() : 255;
	}

	public void setOpacity(int opacity) {
		for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ }) {
			if (n instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) n).setOpacity(opacity);
			}
		}
	}

	public ccColor3B getColor() {
		return normalImage_ instanceof CCRGBAProtocol ? ((CCRGBAProtocol) normalImage_).getColor() : ccColor3B.ccWHITE;
	}

	public void setColor(ccColor3B color) {
		for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ }) {
			if (n instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) n).setColor(color);
			}
		}
	}
}
