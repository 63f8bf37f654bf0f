/*
 * Feeds a RecyclerView home screen built from up to four ordered sections: a status card, a
 * services card and, when the account enables call history, a history header followed by rows read
 * from a call-log cursor. Each section reports its size, position bounds and layout. The adapter
 * sums the sizes for the item count, finds the section that owns a position for binding and view
 * type, and uses the layout id itself as the view type. The update methods replace sections in
 * place and notify the RecyclerView. A tap on a history row either confirms and places a call or
 * opens the matching contact.
 */
package se.talrimex.one.homescreen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.Contact;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.db.calllog.CallLogTable;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.homescreen.framework.CollectionItem;
import se.talrimex.one.homescreen.framework.CursorCollectionItem;
import se.talrimex.one.homescreen.framework.ListItemClickListener;
import se.talrimex.one.homescreen.framework.SingleCollectionItem;
import se.talrimex.one.homescreen.item.History;
import se.talrimex.one.homescreen.item.HistoryHeader;
import se.talrimex.one.homescreen.item.Services;
import se.talrimex.one.homescreen.item.Status;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.NumberLookup;

public class Hub2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Character class of digits, star, plus, hash and hyphen. isNumber strips these characters and
     * treats a string as dialable when nothing else remains.
     */
    private static final String NUMBER_VALID_CHARS = "[0-9\\*\\+\\#\\-]";
    private final Context context;

    private final View.OnClickListener statusViewOnClickListener;
    private final ServicesView.ServicesViewOnClickListener servicesViewOnClickListener;

    /**
     * Sections are indexed by fixed slot: 0 status, 1 services, 2 history header, 3 history. The
     * list size is therefore 2 without history and 4 with it, and the update methods test exactly
     * these sizes.
     */
    private List<CollectionItem> items = new ArrayList<>();

    /**
     * Row tap handler. It assumes the history section sits at index 3, which holds whenever the
     * list has four sections; history rows exist only in that state.
     */
    private final ListItemClickListener historyListItemClickListener = new ListItemClickListener() {
        @Override
        public void onListItemClick(int position) {
            @SuppressWarnings("unchecked")
            CursorCollectionItem<History> callHistoryItem = (CursorCollectionItem<History>)items.get(3);
            History history = callHistoryItem.get(position);
            // Subtracting the section's offset turns the adapter position into a row index within
            // the history cursor. For example, with an offset of 2, adapter position 5 reads row
            // 3.
            History.HistoryItemDataBundle historyItemDataBundle = history.getHistoryItemDataBundle(position - callHistoryItem.getOffset());
            handleHistoryItemOnClick(historyItemDataBundle);
        }
    };

    /**
     * Same row lookup as the row handler, but it is triggered by the right-arrow button and leads
     * to opening a contact instead of calling.
     */
    private final ListItemClickListener historyRightArrowListItemClickListener = new ListItemClickListener() {
        @Override
        public void onListItemClick(int position) {
            @SuppressWarnings("unchecked")
            CursorCollectionItem<History> callHistoryItem = (CursorCollectionItem<History>)items.get(3);
            History history = callHistoryItem.get(position);
            History.HistoryItemDataBundle historyItemDataBundle = history.getHistoryItemDataBundle(position - callHistoryItem.getOffset());

            handleHistoryRightArrowItemOnClick(historyItemDataBundle);
        }
    };

    public Hub2Adapter(Context context,
                       GOne gOne,
                       View.OnClickListener statusViewOnClickListener,
                       ServicesView.ServicesViewOnClickListener servicesViewOnClickListener) {
        this.context = context;
        this.statusViewOnClickListener = statusViewOnClickListener;
        this.servicesViewOnClickListener = servicesViewOnClickListener;

        // The status section is always present at slot 0 and is built from gOne even when gOne is
        // null.
        items.add(new SingleCollectionItem<>(0, new Status(context, gOne)));

        // Without data yet, the services section shows a loading state and no history sections are
        // added. updateServices adds them later if data arrives with history enabled.
        if (gOne == null) {
            items.add(new SingleCollectionItem<>(1, new Services(Services.Type.LOADING)));
        } else {
            items.add(new SingleCollectionItem<>(1, new Services(Services.Type.GONE, gOne)));
            if (gOne.isCallHistoryServiceEnabled()) {
                items.add(new SingleCollectionItem<>(2, new HistoryHeader()));
                items.add(new CursorCollectionItem<>(3, new History(CallLogTable.getCallLog(context))));
            }
        }
    }

    /**
     * Only entries whose number consists solely of dial characters get the confirm dialog; a name
     * or a null number does nothing. An ActivityNotFoundException thrown here is caught and
     * ignored, so the tap has no effect.
     */
    private void handleHistoryItemOnClick(History.HistoryItemDataBundle dataBundle) {
        try {
            if (isNumber(dataBundle.getNumber())) {
                showVerifyCallActionDialog(dataBundle);
            }
        } catch (ActivityNotFoundException e) {
            /* Do nothing */
        }
    }

    /**
     * A non-empty user id opens that contact directly. Otherwise the number is looked up, and a
     * contact opens only for a Found result; any other lookup result leaves the tap without
     * effect.
     */
    private void handleHistoryRightArrowItemOnClick(History.HistoryItemDataBundle dataBundle) {
        if (userIdExists(dataBundle.getUserId())) {
            Intent contactIntent = Contact.makeIntent(context, dataBundle.getUserId());
            context.startActivity(contactIntent);
        } else {
            NumberLookup.NLItem result = NumberLookup.lookup(context, dataBundle.getNumber());
            if (result instanceof NumberLookup.Found) {
                NumberLookup.Found found = (NumberLookup.Found) result;
                Intent contactIntent = Contact.makeIntent(context, found.getId());
                context.startActivity(contactIntent);
            }
        }
    }

    /**
     * Shows a dialog whose message is the number. Confirming logs the call with name and number,
     * dials it and records an analytics event, in that order. Cancel only dismisses the dialog.
     */
    private void showVerifyCallActionDialog(final History.HistoryItemDataBundle dataBundle) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(dataBundle.getNumber())
                .setPositiveButton(R.string.hub_verify_call_action_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CallUtils.logCall(context, dataBundle.getName(), dataBundle.getNumber());
                                CallUtils.call(context, dataBundle.getNumber());
                                AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_PHONEBOOK, null);
                            }
                        }
                )
                .setNegativeButton(R.string.hub_verify_call_action_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();

        /**Center message text in Call Action Dialog*/
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        // The message view is fetched after the builder's show(), because that is when the
        // dialog's content views exist.
        messageTextView.setGravity(Gravity.CENTER);

        dialog.show();
    }

    /**
     * Null and an empty string both count as having no user id.
     */
    private boolean userIdExists(final String userId) {
        return userId != null && userId.length() > 0;
    }

    /**
     * Example: "+46-70*1#" loses every character and yields true. "Anna 070" keeps "Anna " and
     * yields false.
     */
    private boolean isNumber(final String name) {
        return name != null
                && name.replaceAll(NUMBER_VALID_CHARS, "").length() == 0;
    }

    /**
     * Replaces slot 0 and notifies only adapter position 0.
     */
    public void updateStatus(GOne gOne) {
        items.set(0, new SingleCollectionItem<>(0, new Status(context, gOne)));
        notifyItemChanged(0);
    }

    /**
     * LOADING and ERROR rebuild the services section without data. GONE rebuilds it from gOne and
     * then brings the history sections in line with gOne's call-history flag.
     */
    public void updateServices(Services.Type type, GOne gOne) {
        switch (type) {
            case LOADING:
            case ERROR:
                items.set(1, new SingleCollectionItem<>(1, new Services(type)));
                notifyItemChanged(1);
                break;
            case GONE:
                items.set(1, new SingleCollectionItem<>(1, new Services(type, gOne)));
                notifyItemChanged(1);

                // Size 2 means history is absent. When history is now enabled, the header and
                // history sections are appended and a two-item insert starting at position 2 is
                // reported.
                if (items.size() == 2 && gOne.isCallHistoryServiceEnabled()) {
                    items.add(new SingleCollectionItem<>(2, new HistoryHeader()));
                    items.add(new CursorCollectionItem<>(3, new History(CallLogTable.getCallLog(context))));
                    notifyItemRangeInserted(2, 2);
                } else if (items.size() == 4 && !gOne.isCallHistoryServiceEnabled()) {
                    items.remove(items.size() - 1);
                    items.remove(items.size() - 1);
                    notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * The new cursor replaces the history section only when that section exists; with two sections
     * the cursor is ignored.
     */
    public void updateHistory(Cursor cursor) {
        if (items.size() == 4) {
            items.set(3, new CursorCollectionItem<>(3, new History(cursor)));
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly and then matched to the holder class for that layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case R.layout.hub_2_status_item:
                holder = new Hub2StatusItemViewHolder(view, statusViewOnClickListener);
                break;

            case R.layout.hub_2_services_item:
                holder = new Hub2ServicesItemViewHolder(view, servicesViewOnClickListener);
                break;

            case R.layout.hub_2_call_history_header_item:
                holder = new Hub2CallHistoryHeaderItemViewHolder(view);
                break;

            case R.layout.hub_2_call_history_item:
                // Both history listeners go to every row holder; each resolves its row from the
                // adapter position at tap time.
                holder = new Hub2CallHistoryItemViewHolder(view, historyListItemClickListener, historyRightArrowListItemClickListener);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Sections are checked in list order and the first one whose bounds contain the position
        // binds the holder. If two sections' bounds overlapped, the earlier section would win.
        for (CollectionItem item : items) {
            if (item.isWithinBound(position)) {
                item.bind(holder);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return getSize();
    }

    /**
     * Total count is the sum of the section sizes; for example, sizes 1, 1, 1 and 20 give 23 rows.
     */
    private int getSize() {
        int size = 0;
        for (CollectionItem item : items) {
            size += item.getSize();
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the owning section's layout resource, which onCreateViewHolder then inflates.
        // When no section claims the position, it returns 0.
        for (CollectionItem item : items) {
            if (item.isWithinBound(position)) {
                return item.getLayout();
            }
        }

        return 0;
    }

    /**
     * Holds the status card views. A tap anywhere on the card goes to the listener passed in.
     * Fonts are set once here: regular for the first line and light for the rest.
     */
    public static class Hub2StatusItemViewHolder extends RecyclerView.ViewHolder {
        public final View statusView;
        public final View editStatusImageView;
        public final TextView statusLine1TextView;
        public final TextView statusLine2TextView;
        public final TextView statusLine3FirstTextView;
        public final TextView statusLine3SecondTextView;
        public final TextView statusLine4FirstTextView;
        public final TextView statusLine4SecondTextView;
        public final TextView statusLine5FirstTextView;
        public final TextView statusLine5SecondTextView;

        public Hub2StatusItemViewHolder(final View view, final View.OnClickListener onClickListener) {
            super(view);
            view.setOnClickListener(onClickListener);

            statusView = view.findViewById(R.id.statusView);
            editStatusImageView = view.findViewById(R.id.imageView);
            statusLine1TextView = (TextView) view.findViewById(R.id.statusLine1TextView);
            statusLine2TextView = (TextView) view.findViewById(R.id.statusLine2TextView);
            statusLine3FirstTextView = (TextView) view.findViewById(R.id.statusLine3FirstTextView);
            statusLine3SecondTextView = (TextView) view.findViewById(R.id.statusLine3SecondTextView);
            statusLine4FirstTextView = (TextView) view.findViewById(R.id.statusLine4FirstTextView);
            statusLine4SecondTextView = (TextView) view.findViewById(R.id.statusLine4SecondTextView);
            statusLine5FirstTextView = (TextView) view.findViewById(R.id.statusLine5FirstTextView);
            statusLine5SecondTextView = (TextView) view.findViewById(R.id.statusLine5SecondTextView);

            // One light typeface is loaded once and shared by all the remaining status text views.
            final Typeface lightTypeface = FontUtils.loadFont(FontUtils.Font.LIGHT, statusView.getContext().getAssets());
            statusLine1TextView.setTypeface(FontUtils.loadFont(FontUtils.Font.REGULAR, statusView.getContext().getAssets()));
            statusLine2TextView.setTypeface(lightTypeface);
            statusLine3FirstTextView.setTypeface(lightTypeface);
            statusLine3SecondTextView.setTypeface(lightTypeface);
            statusLine4FirstTextView.setTypeface(lightTypeface);
            statusLine4SecondTextView.setTypeface(lightTypeface);
            statusLine5FirstTextView.setTypeface(lightTypeface);
            statusLine5SecondTextView.setTypeface(lightTypeface);
        }
    }

    /**
     * Finds the ServicesView in the item and gives it the adapter's services listener, so tile and
     * retry taps reach the adapter's owner.
     */
    public static class Hub2ServicesItemViewHolder extends RecyclerView.ViewHolder {
        public final ServicesView servicesView;

        public Hub2ServicesItemViewHolder(View view, ServicesView.ServicesViewOnClickListener servicesViewOnClickListener) {
            super(view);
            servicesView = (ServicesView) view.findViewById(R.id.servicesView);
            servicesView.setServicesViewOnClickListener(servicesViewOnClickListener);
        }
    }

    /**
     * Header holder; it only applies the light font to the header text.
     */
    public static class Hub2CallHistoryHeaderItemViewHolder extends RecyclerView.ViewHolder {
        public final View callHistoryHeader;
        public final TextView callHistoryHeaderTextView;

        public Hub2CallHistoryHeaderItemViewHolder(View view) {
            super(view);
            callHistoryHeader = view.findViewById(R.id.callHistoryHeader);
            callHistoryHeaderTextView = (TextView) view.findViewById(R.id.callHistoryHeaderTextView);
            callHistoryHeaderTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, callHistoryHeaderTextView.getContext().getAssets()));
        }
    }

    /**
     * History row holder. A tap on the row and a tap on the right-arrow button each report the
     * holder's current adapter position, each to a different listener.
     */
    public static class Hub2CallHistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView callHistoryTitleTextView;
        public final TextView callHistoryTimetampTextView;
        public final ImageView callHistoryOutgoingImageView;
        public final ImageButton callHistoryRightArrowImageButton;
        private final ListItemClickListener listItemClickListener;
        private final ListItemClickListener rightArrowClickListener;

        public Hub2CallHistoryItemViewHolder(View view, ListItemClickListener listItemClickListener, final ListItemClickListener rightArrowClickListener) {
            super(view);
            view.setOnClickListener(this);

            this.listItemClickListener = listItemClickListener;
            this.rightArrowClickListener = rightArrowClickListener;

            callHistoryTitleTextView = (TextView) view.findViewById(R.id.callHistoryTitleTextView);
            callHistoryTimetampTextView = (TextView) view.findViewById(R.id.callHistoryTimestampTextView);
            callHistoryOutgoingImageView = (ImageView) view.findViewById(R.id.callHistoryOutgoingImageView);
            callHistoryRightArrowImageButton = (ImageButton) view.findViewById(R.id.callHistoryRightArrowImageButton);

            callHistoryTitleTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, callHistoryTitleTextView.getContext().getAssets()));
            callHistoryTimetampTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, callHistoryTimetampTextView.getContext().getAssets()));

            // The arrow button gets its own listener, which forwards to rightArrowClickListener
            // rather than to the row handler.
            callHistoryRightArrowImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightArrowClickListener.onListItemClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            listItemClickListener.onListItemClick(getAdapterPosition());
        }
    }

}
