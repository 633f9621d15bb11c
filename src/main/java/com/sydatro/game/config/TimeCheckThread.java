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
            // Stops the sync only while it is still this one, not a newer one started since.
            // cancel and interrupt on this same thread only reset flags or set the interrupt status.
            synchronized (owner) {
                if (owner.timeSyncThread == this) owner.stopTimeSync();
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

}
