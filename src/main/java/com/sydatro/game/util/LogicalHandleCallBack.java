/*
 * Base callback whose hooks are empty so subclasses override only what they need; its Parcelable
 * methods write nothing, so a parceled instance carries no state.
 */
package com.sydatro.game.util;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class LogicalHandleCallBack implements Parcelable
{

	public void handleWith(Object target, Object... obj)
	{
	}

	public void onHandle()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

}
