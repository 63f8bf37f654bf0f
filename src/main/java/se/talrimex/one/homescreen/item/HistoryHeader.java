/*
 * Binds the call history header entry. It only casts the holder to the header view holder and sets
 * nothing, so its content comes from the layout it names.
 */
package se.talrimex.one.homescreen.item;

import android.support.v7.widget.RecyclerView;

import se.talrimex.one.R;
import se.talrimex.one.homescreen.Hub2Adapter;
import se.talrimex.one.homescreen.framework.RecyclerViewItem;

public class HistoryHeader implements RecyclerViewItem {
	@Override
	public void bind(RecyclerView.ViewHolder holder, int position) {
		Hub2Adapter.Hub2CallHistoryHeaderItemViewHolder hub2CallHistoryHeaderItemViewHolder =
		        (Hub2Adapter.Hub2CallHistoryHeaderItemViewHolder) holder;
	}

	@Override
	public int getLayout() {
		return R.layout.hub_2_call_history_header_item;
	}
}
