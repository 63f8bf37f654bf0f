/*
 * RecyclerView adapter that shows whatever Item list the presenter supplies. Each item names its
 * own layout resource, and that resource also serves as the view type. onCreateViewHolder inflates
 * that layout and wraps it in the matching holder, and onBindViewHolder lets the item bind itself.
 * Click handling reaches the holders through the shared Interactions.
 */
package se.talrimex.one.v2.connectid.select;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.ui.MsisdnItem;

public class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the item count is zero before the first updateData.
     */
    private List<Item> items = new ArrayList<>();
    private final SelectContract.Interactions interactions;

    public SelectAdapter(SelectContract.Interactions interactions) {
        this.interactions = interactions;
    }

    public void updateData(List<Item> items) {
        // Keeps the caller's list itself and redraws every row, since no finer-grained change is
        // reported.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Only the MSISDN row layout has a holder here.
        switch (viewType) {
            case R.layout.v2_rv_item_msisdn:
                return new MsisdnItem.ViewHolder(view, interactions);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        item.bind(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }
}
