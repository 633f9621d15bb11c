/*
 * Background thread that makes one pass: it reads the Date header of an HTTP response, hands the
 * formatted time (or null) to UserStateManager, and has the manager update its time status. It
 * then optionally runs a callback chosen by method name. The manager starts it through
 * startTimeSync, and the volatile flags let another thread switch off the fetch or the callback
 * through cancel.
 */
package com.sydatro.game.config;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

public class NetworkTimeThread extends Thread {

    final UserStateManager manager;

    volatile boolean syncEnabled = true;
    volatile boolean callbackEnabled = false;
    private Object callbackTarget;
    private String callbackMethod;
    private Object[] callbackArgs;

    public NetworkTimeThread(UserStateManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Returns "yyyy-MM-dd HH:mm:ss" built from the server's Date header, or null on any failure.
     * The address comes from the game.time.url system property, and connect and read each time out
     * after 1500 ms.
     */
    private String fetchNetworkTime() {
        String time = null;
        try {
            URL url = new URL(System.getProperty("game.time.url", "http://www.bjtime.cn"));
            URLConnection uc = url.openConnection();
            uc.setConnectTimeout(1500);
            uc.setReadTimeout(1500);
            uc.connect();
            long dateL = uc.getDate();
            Date date = new Date(dateL);
            time = SpriteHelper.formatDateWith(date, "yyyy-MM-dd HH:mm:ss");
            // A Date of 0 formats as the epoch, meaning the header was missing: the time is unknown.
            if ("1970-01-01".startsWith(time.split(" ")[0])) {
                LogUtil.logInfo("Test", "errorTime: " + time);
                time = null;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            time = null;
        }
        return time;
    }

    /**
     * Calls the stored method by name through SpriteHelper.invokeMethod; any exception is logged,
     * so a failing callback does not break run.
     */
    private void invokeCallback() {
        try {
            SpriteHelper.invokeMethod(callbackTarget, callbackMethod, callbackArgs);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void clearCallback() {
        callbackTarget = null;
        callbackMethod = null;
        callbackArgs = null;
    }

    /**
     * Only clears the flags; a fetch already under way still finishes, but the callback is skipped
     * if callbackEnabled is read after this call.
     */
    public void cancel() {
        setSyncEnabled(false);
        setCallbackEnabled(false);
        yield();// 线程让步
    }

    public void setCallback(Object target, String method, Object... args) {
        callbackTarget = target;
        callbackMethod = method;
        callbackArgs = args;
    }

    public void setSyncEnabled(boolean flag) {
        syncEnabled = flag;
    }

    public void setCallbackEnabled(boolean flag) {
        callbackEnabled = flag;
    }

    @Override
    public void run() {
        try {
            // The flag is cleared before the fetch, so a later run call on this object does
            // nothing.
            if (syncEnabled) {
                setSyncEnabled(false);
                String serverTime = fetchNetworkTime();
                // A null time is stored too, which makes updateTimeStatus set the status to -1.
                manager.setServerTime(serverTime);
                // 检查领取金币状态
                manager.updateTimeStatus();
                // 执行回调
                if (callbackEnabled) {
                    // Cleared first so the callback runs at most once, and its references are
                    // released right after.
                    setCallbackEnabled(false);
                    invokeCallback();
                    clearCallback();
                }
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

}
