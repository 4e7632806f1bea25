/*
 * Supplies the tab count and, for each position, its item, badge, icon and weight for a tab layout
 * to read.
 */
package app.tab;

import com.tormelin.ereader.widget.verticaltablayout.TabBadge;
import com.tormelin.ereader.widget.verticaltablayout.TabIcon;
import com.tormelin.ereader.widget.verticaltablayout.TabItem;

public interface TabAdapter {
	int getCount();
	TabItem getTabItem(int position);
	TabBadge getBadge(int position);
	TabIcon getIcon(int position);
	int getWeight(int position);
}
