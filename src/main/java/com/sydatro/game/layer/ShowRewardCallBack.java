/*
 * Callback whose onHandle opens the reward dialog on its layer field.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class ShowRewardCallBack extends LogicalHandleCallBack {
  CCSHNewLayer layer;

  @Override
  public void onHandle() {
    layer.showRewardDialog();
  }
}
