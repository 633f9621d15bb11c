// Stand-in for the cocos2d-android extension's CCTableView: a scroll view whose container holds
// one cell per row, asked from the data source on reloadData; a tap (a touch that ends without a
// drag) on a cell is reported to tDelegate.
package org.cocos2d.extensions.scroll;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.view.MotionEvent;

public class CCTableView extends CCScrollView {
	public CCTableViewDelegate tDelegate;
	public CCTableViewDataSource dataSource;
	/** 1 puts cell 0 at the top of the content (the value the project passes), other values at the bottom. */
	private int verticalFillOrder;
	private final ArrayList<CCTableViewCell> cellsUsed = new ArrayList<CCTableViewCell>();
	private final ArrayList<CCTableViewCell> cellsFreed = new ArrayList<CCTableViewCell>();

	protected CCTableView(CCTableViewDataSource source, CGSize size) {
		super(size);
		dataSource = source;
	}

	public static CCTableView view(CCTableViewDataSource source, CGSize size) {
		return new CCTableView(source, size);
	}

	public void setVerticalFillOrder(int order) {
		verticalFillOrder = order;
	}

	/** A cell taken off the table by the last reloadData, or null. */
	public CCTableViewCell dequeueCell() {
		return cellsFreed.isEmpty() ? null : cellsFreed.remove(0);
	}

	/**
	 * Rebuilds all cells: one row per cell along the direction (a row across for direction 1),
	 * and sizes the container to hold them; the container's position is kept.
	 */
	public void reloadData() {
		for (CCTableViewCell c : cellsUsed)
			c.removeFromParentAndCleanup(false);
		cellsFreed.addAll(cellsUsed);
		cellsUsed.clear();
		CGSize cell = dataSource.cellSizeForTable(this);
		int n = dataSource.numberOfCellsInTableView(this);
		// Every row's cell is made here; the extension's table asks only for the cells in view.
		for (int i = 0; i < n; i++) {
			CCTableViewCell c = dataSource.tableCellAtIndex(this, i);
			cellsFreed.remove(c);
			if (direction == 1)
				c.setPosition(i * cell.width, 0);
			else
				c.setPosition(0, (verticalFillOrder == 1 ? n - 1 - i : i) * cell.height);
			if (c.getParent() == null)
				container.addChild(c);
			cellsUsed.add(c);
		}
		container.setContentSize(direction == 1 ? CGSize.make(n * cell.width, cell.height)
				: CGSize.make(cell.width, n * cell.height));
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		boolean wasTap = !touchMoved;
		if (!super.ccTouchesEnded(event))
			return false;
		if (wasTap && tDelegate != null) {
			CGPoint p = container.convertTouchToNodeSpace(event);
			CGSize cell = dataSource.cellSizeForTable(this);
			for (CCTableViewCell c : new ArrayList<CCTableViewCell>(cellsUsed)) {
				CGPoint o = c.getPosition();
				if (p.x >= o.x && p.y >= o.y && p.x < o.x + cell.width && p.y < o.y + cell.height) {
					tDelegate.tableCellTouched(this, c);
					break;
				}
			}
		}
		return true;
	}
}
