/*
 * Item that binds a view holder and names its layout.
 */
package se.talrimex.one.homescreen.framework;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewItem {
	void bind(RecyclerView.ViewHolder holder, int position);
	int getLayout();
}
