/*
 * Sorts rank ids in ascending numeric order. compare casts both arguments to Integer, so elements
 * of any other type throw ClassCastException.
 */
package com.sydatro.game.layer.itemlist;

import java.util.Comparator;

class ItemIdComparator implements Comparator{  
	final ItemListLayer layer;
	
	ItemIdComparator(ItemListLayer layer){
		this.layer = layer;
	}

	/**
	 * Compare two ids for rank
	 **/
	public int compareIds(Integer a, Integer b){
		if(a.intValue() > b.intValue()) return 1;
		if(a.intValue() < b.intValue()) return -1;
		return 0;
	}
	
	public int compare(Object a, Object b){
		return compareIds((Integer)a, (Integer)b);
	}	
}
