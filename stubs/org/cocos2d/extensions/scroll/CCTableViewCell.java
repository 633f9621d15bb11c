// Stand-in for the cocos2d-android extension's CCTableViewCell: the node a table view row is
// drawn in; the data source fills it.
package org.cocos2d.extensions.scroll;

import org.cocos2d.nodes.CCNode;

public class CCTableViewCell extends CCNode {
}
