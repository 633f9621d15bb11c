/*
 * Callback that, when handled, logs a UserAction "UpdateBanner" entry joining its banner key and
 * value with an underscore.
 */
package com.sydatro.game.dialog.base;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

class BannerLogCallback extends LogicalHandleCallBack {
   private String bannerKey;
   private String bannerValue;

   @Override
   public void onHandle() {
      LogUtil.logInfo("UserAction", "UpdateBanner: " + this.bannerKey + "_" + this.bannerValue);
   }
}
