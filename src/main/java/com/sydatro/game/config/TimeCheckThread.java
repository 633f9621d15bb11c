package com.sydatro.game.config;

import com.sydatro.game.util.LogUtil;

/**
 * Sync thread that clears the manager's reference once its run finishes, so a later startTimeSync
 * can start a new one.
 */
class TimeCheckThread extends NetworkTimeThread {

    final UserStateManager owner;

    TimeCheckThread(UserStateManager shareStateContainer) {
        super(shareStateContainer);
        this.owner = shareStateContainer;
    }

    @Override
    public void run() {
        try {
            super.run();
            // Calls cancel and then interrupt on this same thread; both only reset flags or set
            // the interrupt status.
            owner.stopTimeSync();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

}
