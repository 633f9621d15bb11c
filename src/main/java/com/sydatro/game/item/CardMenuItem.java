/*
 * A menu item for a card slot that shows a scaled icon, a two-digit count label and an optional
 * overlay sprite placed on its parent. setIcon installs the icon and, with it, a fresh count label
 * at 00. setCountText then updates that label, and hasStock reads the label back to decide whether
 * the card can be used. Selection goes through the overridden selected(), so an item whose overlay
 * sits on its position, or for which isHandleSelected() is false, stays unselected. Both activate
 * and handleTouch activate the item only when selection succeeds.
 */
package com.sydatro.game.item;

import android.view.MotionEvent;

import com.sydatro.game.action.RemoveNodesAction;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class CardMenuItem extends CCMenuItemSprite {

    public static CardMenuItem create(CCNode normal, CCNode target, String selector) {
        return new CardMenuItem(normal, target, selector);
    }

    private CardMenuItem(CCNode normal, CCNode target, String selector) {
        super(normal, null, null, target, selector);
    }

    /**
     * Runs each time a new icon is set: replaces the count label and resets the count to 00.
     */
    private void initCountLabel() {
        // On the first call countLabel is still null, so nothing is removed before the new label
        // is added.
        removeChild(countLabel, true);
        countLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x16.png", 10, 16, '0');
        addChild(countLabel);
        setCountText(0);
    }

    public void activate() {
        selected();
        if (isSelected()) {
            safeActivate();
        }
    }

    public void setCardId(int id) {
        cardId = id;
    }

    public void setData(PlayerInfo info) {
        data = info;
    }

    public void setSlot(LevelConfig config) {
        slot = config;
    }

    public void setIcon(CCSprite sprite) {
        // Passing the current icon again is ignored, so the count is not reset to 00 by a repeated
        // call.
        if (sprite != null && sprite != icon) {
            sprite.setScale(0.4F);
            sprite.setAnchorPoint(0.5F, 0.5F);
            sprite.setPosition(SpriteHelper.scalePoint(contentSize_, 0.5F));
            removeChild(icon, true);
            addChild(sprite);
            icon = sprite;
            initCountLabel();
        }
    }

    public void tintIcon(boolean enabled) {
        if (icon != null) {
            if (!enabled) {
                icon.setColor(ccColor3B.ccc3(28, 34, 40));
                // Math.floor(242.25) casts to 242, which leaves disabled icons slightly
                // transparent as well as darkened.
                icon.setOpacity((int) Math.floor(242.25D));
            } else {
                icon.setColor(ccColor3B.ccWHITE);
                icon.setOpacity(255);
            }
        }
    }


    public boolean handleTouch(MotionEvent motionevent) {
        boolean handled = false;
        // Only the initial press counts; moves and releases are not handled here and return false.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN && getVisible() && isItemTouched(motionevent)) {
            selected();
            if (isSelected()) {
                safeActivate();
                handled = true;
            }
        }
        return handled;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCountText(int count) {
        if (countLabel != null) {
            countLabel.setAnchorPoint(1.0F, 0.0F);
            countLabel.setPosition(53F, 4F);
            // Values under 10 get one leading zero, so 5 shows "05", 12 shows "12" and 123 shows
            // "123".
            countLabel.setString(count < 10 ? "0" + count : "" + count);
        }
    }

    public void setOverlay(CCSprite sprite) {
        // The overlay goes on the parent rather than the item, one z-level above it and at the
        // same anchor and position, so it covers the card. With no parent the sprite is not
        // attached at all.
        if (sprite != null && getParent() != null) {
            sprite.removeSelf();
            sprite.setAnchorPoint(anchorPoint_);
            sprite.setPosition(position_);
            getParent().addChild(sprite, getZOrder() + 1);
            overlay = sprite;
        }
    }

    public void setCountVisible(boolean visible) {
        if (countLabel != null) {
            countLabel.setVisible(visible);
        }
    }

    public PlayerInfo getData() {
        return data;
    }

    public void attachBadge(CCSprite sprite) {
        // Tag 1 marks the badge, so a second badge is refused while one is still a child; the 0.25
        // s delay runs before RemoveNodesAction.
        if (sprite != null && getChildByTag(1) == null) {
            addChild(sprite);
            sprite.setTag(1);
            sprite.setVisible(true);
            sprite.setAnchorPoint(0.5F, 0.5F);
            sprite.setPosition(0.5F * contentSize_.width, 0.5F * contentSize_.height);
            sprite.runAction(CCSequence.actions(CCDelayTime.action(0.25F), RemoveNodesAction.create()));

        }
    }

    public LevelConfig getSlot() {
        return slot;
    }


    public boolean hasStock() {
        boolean inStock;
        try {
            inStock = true;
            // Card 10015 always counts as in stock. For other cards, a label showing "00", a
            // missing label or text that does not parse gives false.
            if (cardId != 10015) {
                inStock = Integer.parseInt(countLabel.getString()) > 0 ? inStock : false;
            }
        } catch (Exception e) {
            inStock = false;
        }

        return inStock;
    }

    public boolean isOverlayPlaced() {
        // The overlay counts as placed only while it sits exactly on the item's position. Once it
        // moves away, selection is possible again.
        return overlay != null && CGPoint.equalToPoint(overlay.getPositionRef(), position_);
    }

    @Override
    public void selected() {
        if (isOverlayPlaced()) {
            super.unselected();
        } else {
            if (!isHandleSelected()) {
                super.unselected();
            } else {
                super.selected();
            }
        }

    }

    @Override
    public void setIsEnabled(boolean enabled) {
        // Enabling or disabling the item also retints its icon, so callers need not call tintIcon
        // themselves.
        super.setIsEnabled(enabled);
        tintIcon(enabled);
    }


    private CCSprite overlay;
    private int cardId;
    private PlayerInfo data;
    private LevelConfig slot;
    private CCSprite icon;
    private CCLabelAtlas countLabel;
}
