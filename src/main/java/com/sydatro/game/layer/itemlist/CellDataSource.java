/*
 * Connects the item list layer to the table view's data-source callbacks. Cell size and row count
 * are read from the layer. Each row takes a queued recycled cell, or a new one, and has the layer
 * refill it.
 */
package com.sydatro.game.layer.itemlist;

import org.cocos2d.extensions.scroll.CCTableView;
import org.cocos2d.extensions.scroll.CCTableViewCell;
import org.cocos2d.extensions.scroll.CCTableViewDataSource;
import org.cocos2d.types.CGSize;

class CellDataSource implements CCTableViewDataSource{
	final ItemListLayer layer;
	
	CellDataSource(ItemListLayer layer){
		this.layer = layer;
	}

	public CGSize cellSizeForTable(CCTableView table) {
		return layer.cellSize;
	}

	public int numberOfCellsInTableView(CCTableView table) {
		return layer.getRowCount();
	}

	public CCTableViewCell tableCellAtIndex(CCTableView table, int idx) {
		// A recycled cell may still hold another row's nodes, but fillCell clears them, so both
		// paths end the same way.
		CCTableViewCell cell = table.dequeueCell();
		
		if(cell == null){
			cell = new CCTableViewCell();
		}		
		
		layer.fillCell(cell, idx);
		return cell;
	}
}
