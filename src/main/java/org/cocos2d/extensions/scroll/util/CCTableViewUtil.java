/*
 * Integer helpers for a grid whose flat item list is split into fixed-size groups: rounded-up
 * totals, group counts, and each group's start offset and item count.
 */
package org.cocos2d.extensions.scroll.util;

public final class CCTableViewUtil {

    public static int converToCellFullCount(int counts, int perCount){
		// 最後の列をカバーするに
		// 列数を追加する
		int fullCount = counts;
		int sub = fullCount % perCount;
		if(sub != 0){
			// Rounds up to a whole group, e.g. counts 7 and perCount 3 give sub 1 and return 9;
			// perCount 0 throws ArithmeticException.
			fullCount += (perCount - sub);
		}
		return fullCount;
	}

	public static int getTableColCount(int itemCount, int rowCount) {
		return (itemCount % rowCount == 0) ? itemCount / rowCount : itemCount / rowCount + 1;
	}

	public static int getTableRowCount(int itemCount, int colCount){
    	return (itemCount % colCount == 0) ? itemCount / colCount : itemCount / colCount + 1;
	}

    /**
     * index(0,1,)始まりのセットについて
     * DataSurceにとってのコンテンツ数に変換する
     */
    public static int asDataSourceCountByCell(int totalCount, int cellIndex, int colCount){
		// 操作対象が範囲外の場合

		int count = colCount;

		// Only the last, partial group is trimmed, e.g. totalCount 7, colCount 3, cellIndex 2 give
		// 3-(9-7)=1.
		if((cellIndex + 1) * colCount > totalCount){
			// カウントが計算された列の総数より大きい場合
			count = colCount - ((cellIndex+1) * colCount - totalCount);
		}

		return count;

	}

    /**
     * index(0,1,)始まりのセットについて
     * DataSurceのクエリとしてのインデックスに変換する
     */

	public static int asDataSourceStartIndexByCell(int totalCount, int cellIndex, int colCount){
		// 操作対象がスクロールViewの範囲外の時
		int startIndex = 0;
		// Past the end it falls back one group, e.g. totalCount 7, colCount 3, cellIndex 3 give 6.
		if(cellIndex * colCount > totalCount){
			startIndex = (cellIndex - 1) * colCount;
		}else{
			startIndex = cellIndex * colCount;
		}

		return startIndex;

	}

}
