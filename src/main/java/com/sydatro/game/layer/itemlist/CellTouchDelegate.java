/*
 * Table view delegate tied to the item list layer. Its touch callback has an empty body, so
 * touching a row triggers nothing here.
 */
package com.sydatro.game.layer.itemlist;

import org.cocos2d.extensions.scroll.CCTableView;
import org.cocos2d.extensions.scroll.CCTableViewCell;
import org.cocos2d.extensions.scroll.CCTableViewDelegate;

class CellTouchDelegate implements CCTableViewDelegate{
	final ItemListLayer layer;
	
	CellTouchDelegate(ItemListLayer layer){
		this.layer = layer;
	}

	public void tableCellTouched(CCTableView table, CCTableViewCell cell) {
		
	}
}
