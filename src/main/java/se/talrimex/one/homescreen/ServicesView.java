/*
 * Displays the home screen's services area by swapping its single inflated child among a loading
 * layout, an error layout, and layouts with three to six service tiles. onLoading, onError and
 * onGOne each inflate their layout and then bind it. onGOne also fills each tile from the service
 * list and badges the voicemail tile with the message count. Tile and retry taps go to the
 * listener set through setServicesViewOnClickListener, which has to be set before those taps
 * happen.
 */
package se.talrimex.one.homescreen;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.utils.FontUtils;

public class ServicesView extends FrameLayout {
    /**
     * Tile ids in slot order. The tile with the id at index i shows services.get(i), and
     * getViewFor maps an index in the service list back to its tile the same way.
     */
    private int[] serviceViewItemIds = new int[] {
            R.id.serviceViewItem1,
            R.id.serviceViewItem2,
            R.id.serviceViewItem3,
            R.id.serviceViewItem4,
            R.id.serviceViewItem5,
            R.id.serviceViewItem6
    };

    private int voiceMailCount;
    private ServicesViewOnClickListener servicesViewOnClickListener;

    private List<ServiceItem> services;

    public ServicesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServicesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the previous child first, so only one state layout is attached at a time.
     */
    private void setLayoutId(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    private void bindServices() {
        // Every slot id is tried, but ids absent from the current layout return null and are
        // skipped. A three-tile layout therefore binds only the slots it contains.
        for (int i = 0; i < serviceViewItemIds.length; i++) {
            View view = findViewById(serviceViewItemIds[i]);
            if (view != null) {
                populate(view, services.get(i));
                // The service is stored as the tile's tag so the shared click handler can recover
                // which service was tapped.
                view.setTag(services.get(i));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object viewTag = v.getTag();

                        if (viewTag instanceof ServiceItem) {
                            servicesViewOnClickListener.onServiceItemClicked((ServiceItem)viewTag);
                        }
                    }
                });
            }
        }
    }

    private void bindLoading() {
        final TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
        loadingTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, loadingTextView.getContext().getAssets()));
    }

    private void bindError() {
        final TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
        errorTextView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, errorTextView.getContext().getAssets()));

        final Button retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                servicesViewOnClickListener.onErrorRetryButtonClicked();
            }
        });
    }

    private void populate(View view, final ServiceItem serviceItem) {
        final Typeface lightTypeface = FontUtils.loadFont(FontUtils.Font.LIGHT, view.getContext().getAssets());

        final TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        final ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        final View notificationView = view.findViewById(R.id.notificationView);
        final TextView notificationTextView = (TextView) view.findViewById(R.id.notificationTextView);

        titleTextView.setTypeface(lightTypeface);
        titleTextView.setText(serviceItem.getTitle());
        iconImageView.setImageResource(serviceItem.getIcon());

        // The badge is hidden on every populate; onGOne afterwards shows it only on the voicemail
        // tile.
        notificationView.setVisibility(View.INVISIBLE);
        notificationTextView.setTypeface(lightTypeface);
    }

    public void setServicesViewOnClickListener(ServicesViewOnClickListener servicesViewOnClickListener) {
        this.servicesViewOnClickListener = servicesViewOnClickListener;
    }

    public void onLoading() {
        setLayoutId(R.layout.service_view_layout_loading);
        bindLoading();
    }

    public void onError() {
        setLayoutId(R.layout.service_view_layout_error);
        bindError();
    }

    public void onGOne(List<ServiceItem> services, int voiceMailCount) {
        this.services = services;
        this.voiceMailCount = voiceMailCount;

        // The layout is chosen by list size. Sizes other than 3 to 6 leave the current child in
        // place before binding.
        switch (services.size()) {
            case 3:
                setLayoutId(R.layout.service_view_layout_3);
                break;
            case 4:
                setLayoutId(R.layout.service_view_layout_4);
                break;
            case 5:
                setLayoutId(R.layout.service_view_layout_5);
                break;
            case 6:
                setLayoutId(R.layout.service_view_layout_6);
                break;
        }

        bindServices();

        // Example: a list of 4 services with VOICEMAIL at index 2 and a count of 3 puts the text
        // "3" on the tile with id serviceViewItem3 and makes its badge visible. If VOICEMAIL is
        // not in the list, no badge is shown.
        if (voiceMailCount > 0) {
            final View vmMessageItemView = getViewFor(ServiceItem.VOICEMAIL);
            if (vmMessageItemView == null) {
                return;
            }
            View notificationView = vmMessageItemView.findViewById(R.id.notificationView);
            TextView notificationTextView = (TextView) vmMessageItemView.findViewById(R.id.notificationTextView);

            notificationTextView.setText(Integer.toString(voiceMailCount));
            notificationView.setVisibility(View.VISIBLE);
        }
    }

    private View getViewFor(ServiceItem serviceItem) {
        // indexOf compares with equals, so the first matching service decides the slot; -1 means
        // the service is not listed.
        int idx = services.indexOf(serviceItem);

        if (idx != -1) {
            return findViewById(serviceViewItemIds[idx]);
        }

        return null;
    }

    interface ServicesViewOnClickListener {
        void onErrorRetryButtonClicked();

        void onServiceItemClicked(ServiceItem serviceItem);
    }
}
