/*
 * Wraps one phone-number view model as a selectable RecyclerView row. Its id comes from the view
 * model so diffing can match rows across list updates. The ViewHolder only finds the text view and
 * reports taps by adapter position; bind then fills it with the number and picks the background
 * from the selection flag.
 */
package se.talrimex.one.v2.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.common.ui.Diffable;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.connectid.select.view.model.MsisdnViewModel;

public class MsisdnItem implements Item<MsisdnItem.ViewHolder>, Diffable {

    private final MsisdnViewModel viewModel;

    /**
     * The view model is kept as given and read at each bind, so a change to its selection shows at
     * the next bind.
     */
    public MsisdnItem(MsisdnViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public MsisdnViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public String getId() {
        return viewModel.getId();
    }

    @Override
    public void bind(ViewHolder viewHolder) {
        viewHolder.msisdnTextView.setText(viewModel.getMsisdn());
        // The background is chosen fresh on every bind, so a recycled holder never keeps the
        // selected look of the row it held before.
        viewHolder.itemView.setBackgroundResource(viewModel.isSelected() ? R.drawable.v2_rv_item_msisdn_selected_bg : R.drawable.v2_rv_item_msisdn_bg);
    }

    @Override
    public int getLayout() {
        return R.layout.v2_rv_item_msisdn;
    }

    public interface Listener {

        void onItemClicked(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Listener listener;

        private final TextView msisdnTextView;

        public ViewHolder(View itemView, Listener listener) {
            super(itemView);
            // The lookup happens once per holder, and bind reuses the reference on each recycle.
            this.msisdnTextView = itemView.findViewById(R.id.textView1);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1), for example while the
            // row is being removed, so listeners receive that value as it is.
            listener.onItemClicked(getAdapterPosition());
        }

    }
}
