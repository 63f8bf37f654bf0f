/*
 * Shows a tappable option box whose checked flag controls a checkmark icon and switches between a
 * selected and an unselected background. A click does not toggle the flag. It only reports the
 * current value to the Listener, so the owner decides whether to call setChecked, which redraws
 * through updateUi.
 */
package se.talrimex.one.v2.connectid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import se.talrimex.one.R;

public class CheckmarkView extends FrameLayout {

    private boolean checked;

    private final ImageView checkmarkImageView;
    private final TextView checkmarkTextView;

    private Listener listener;

    public CheckmarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckmarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.v2_view_checkmark, this, true);
        checkmarkImageView = findViewById(R.id.checkmarkImageView);
        checkmarkTextView = findViewById(R.id.checkmarkTextView);

        // Draws the initial unchecked state, since checked starts false.
        updateUi();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener();
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateUi();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setText(int textResId) {
        checkmarkTextView.setText(textResId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void updateUi() {
        checkmarkImageView.setVisibility(checked ? VISIBLE : GONE);
        // Reuses the selected and unselected backgrounds of the MSISDN list item.
        setBackgroundResource(checked ? R.drawable.v2_rv_item_msisdn_selected_bg : R.drawable.v2_rv_item_msisdn_bg);
    }

    private void notifyListener() {
        if (listener != null) {
            // Sends the value as it was before any change the listener makes.
            listener.onClicked(checked);
        }
    }

    public interface Listener {
        public void onClicked(boolean checked);
    }
}
