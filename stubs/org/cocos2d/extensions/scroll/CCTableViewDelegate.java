// Stand-in for the cocos2d-android extension's CCTableViewDelegate: told when a cell is tapped.
package org.cocos2d.extensions.scroll;

public interface CCTableViewDelegate {
	void tableCellTouched(CCTableView table, CCTableViewCell cell);
}
