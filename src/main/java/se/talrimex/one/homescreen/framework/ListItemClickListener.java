/*
 * Callback that receives the index of a clicked list entry.
 */
package se.talrimex.one.homescreen.framework;

public interface ListItemClickListener {
	void onListItemClick(int clickedItemIndex);
}
