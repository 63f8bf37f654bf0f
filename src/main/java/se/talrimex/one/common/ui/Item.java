/*
 * Contract for list entries that give a layout as an int and bind themselves to a ViewHolder of
 * type T.
 */
package se.talrimex.one.common.ui;

import android.support.v7.widget.RecyclerView;

public interface Item<T extends RecyclerView.ViewHolder> {

	int getLayout();

	void bind( T viewHolder );

}
