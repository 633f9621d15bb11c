/*
 * Orders sprite frame names by the integer between the last underscore and the last dot, so
 * numbered animation frames sort by number rather than as text.
 */
package com.sydatro.game.util;

import java.util.Comparator;

class FrameNameComparator implements Comparator
{

	final SpriteHelper spriteHelper;

	FrameNameComparator(SpriteHelper spriteHelper)
	{
		this.spriteHelper = spriteHelper;
	}

	@Override
	public int compare(Object name1, Object name2)
	{
		return compareFrameNumbers((String) name1, (String) name2);
	}

	// compares the numbers between the last "_" and the last "." of the frame names
	public int compareFrameNumbers(String str1, String str2)
	{
		int i1, i2;
		int returnValue = 0;
		try
		{
			// For "walk_10.png" the substring is "10", so it sorts after "walk_9.png". A name
			// lacking either mark, or with a non-numeric part, throws; the catch then leaves the
			// result at 0, so the pair counts as equal.
			i1 = Integer.parseInt(str1.substring(str1.lastIndexOf("_") + 1, str1.lastIndexOf(".")).trim());
			i2 = Integer.parseInt(str2.substring(str2.lastIndexOf("_") + 1, str2.lastIndexOf(".")).trim());
			if (i1 > i2)
			{
				returnValue = 1;
			}
			else if (i1 < i2)
			{
				returnValue = -1;
			}
			else
			{
				returnValue = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
}
