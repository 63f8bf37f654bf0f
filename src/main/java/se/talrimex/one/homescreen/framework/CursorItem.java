/*
 * Item that spans several positions, its count given by getSize.
 */
package se.talrimex.one.homescreen.framework;

public interface CursorItem extends RecyclerViewItem {
	int getSize();
}
