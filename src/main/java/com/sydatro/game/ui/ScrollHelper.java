/*
 * Scrolls a scroll view by a fixed amount with an animated offset change, clamping at the top
 * (offset 0) and bottom (view height minus content height).
 */
package com.sydatro.game.ui;

import org.cocos2d.extensions.scroll.CCScrollView;
import org.cocos2d.types.CGPoint;

public final class ScrollHelper {

    public static void scrollUp(CCScrollView scrollView, float amount, float duration) {
        // Ignores the request while an earlier animated scroll is still moving the container, so
        // steps do not overlap or start from a mid-animation offset.
        if (scrollView.getContainer().numberOfRunningActions() != 0) {
            return;
        }
        float tempDistance = 0;
        CGPoint point = scrollView.contentOffset();
        // Moves toward the top, for example from y=-300 with amount 100 to -200. A step that would
        // reach or pass the top snaps to 0.
        if (point.y + amount < 0) {
            tempDistance = point.y + amount;
            scrollView.setContentOffset(CGPoint.ccp(scrollView.contentOffset().x, tempDistance), duration);
        } else {
            scrollView.setContentOffset(CGPoint.ccp(scrollView.contentOffset().x, 0), duration);
        }
    }

    public static void scrollDown(CCScrollView scrollView, float amount, float duration) {
        if (scrollView.getContainer().numberOfRunningActions() != 0) {
            return;
        }
        float tempDistance = 0;
        CGPoint point = scrollView.contentOffset();
        // Offset y grows more negative downward; e.g. content 1000, view 400, y -300, amount 200:
        // 300+400+200=900 fits, so y becomes -500, while amount 400 gives 1100 and clamps to -600.
        if (Math.abs(point.y) + scrollView.viewSize.height + amount <= scrollView.contentSize().height) {
            tempDistance = point.y - amount;
            scrollView.setContentOffset(CGPoint.ccp(scrollView.contentOffset().x, tempDistance), duration);
        } else {
            // clamp to the bottom of the content
            scrollView.setContentOffset(CGPoint.ccp(scrollView.contentOffset().x, scrollView.viewSize.height
                    - scrollView.contentSize().height), duration);
        }
    }

}
