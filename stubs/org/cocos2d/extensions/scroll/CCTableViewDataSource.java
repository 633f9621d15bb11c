// Stand-in for the cocos2d-android extension's CCTableViewDataSource: supplies a table view's
// cell size, cell count and cells.
package org.cocos2d.extensions.scroll;

import org.cocos2d.types.CGSize;

public interface CCTableViewDataSource {
	CGSize cellSizeForTable(CCTableView table);

	int numberOfCellsInTableView(CCTableView table);

	CCTableViewCell tableCellAtIndex(CCTableView table, int idx);
}
