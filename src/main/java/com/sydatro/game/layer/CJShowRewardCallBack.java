/*
 * When handled, opens the reward dialog of the layer held in its field.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CJShowRewardCallBack extends LogicalHandleCallBack
{
  CCCJNewLayer layer;

  @Override
  public void onHandle()
  {
    this.layer.showRewardDialog();
  }
}
