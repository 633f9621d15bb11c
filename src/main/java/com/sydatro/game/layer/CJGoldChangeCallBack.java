/*
 * Applies a gold change when handled. It reads args[0] as an Integer amount and args[1] as a
 * Boolean save flag, passes both to updateUserGold, and logs any failure.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

class CJGoldChangeCallBack extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;
  private final Object[] args;

  CJGoldChangeCallBack(CCCJNewLayer layer, Object[] args)
  {
    this.layer = layer;
    this.args = args;
  }

  @Override
  public void onHandle()
  {
    try
    {
      int gold = ((Integer)this.args[0]).intValue();
      boolean needUpdateDB = ((Boolean)this.args[1]).booleanValue();
      this.layer.updateUserGold(gold, needUpdateDB);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }
}
