/*
 * RecyclerView adapter for a list of Item objects, where each item picks its own layout and binds
 * itself to a holder. The layout resource id an item returns doubles as its view type.
 * onCreateViewHolder therefore inflates that id directly and maps it to a holder class that gets
 * the click Interactions.
 */
package se.talrimex.one.v2.groupnumber;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberItem;

public class GroupnumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<Item> groupnumbers = new ArrayList<>();
  private final GroupnumberContract.Interactions interactions;

  public GroupnumberAdapter(GroupnumberContract.Interactions interactions) {
    this.interactions = interactions;
  }

  public void replaceData(List<Item> groupnumberItems) {
    // Keeps the caller's list rather than a copy and redraws every row.
    groupnumbers = groupnumberItems;
    notifyDataSetChanged();
  }

  public void updateData(List<Item> groupnumberItems) {
  }

  public void updateData(int position, Item groupnumberItem) {
    // Throws IndexOutOfBoundsException if position is outside the current list; only that row is
    // redrawn.
    groupnumbers.set(position, groupnumberItem);

    notifyItemChanged(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
    View v = LayoutInflater
        .from(parent.getContext())
        .inflate(layoutId, parent, false);
    // The view type is a layout id, so a new row type needs its own case here.
    switch (layoutId) {
      case R.layout.v2_rv_item_groupnumber:
        return new GroupnumberItem.ViewHolder(v, interactions);

      default:
        return null;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    groupnumbers.get(position).bind(holder);
  }

  @Override
  public int getItemCount() {
    return groupnumbers.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Returns a layout resource id, which onCreateViewHolder receives as layoutId.
    return groupnumbers.get(position).getLayout();
  }

}
