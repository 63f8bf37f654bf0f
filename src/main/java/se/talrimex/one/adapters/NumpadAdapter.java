/*
 * Drives a fixed grid of 12 numpad keys. Labels come from two string-array resources that are
 * loaded lazily on the first getView and cached for the adapter's lifetime. Each key shows a
 * primary and a secondary label parsed as HTML. The key's view is tagged with its primary string,
 * so the shared click and long-click listeners can tell which key was pressed.
 */
package se.talrimex.one.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.utils.FontUtils;

public class NumpadAdapter extends BaseAdapter {

    /**
     * Must not exceed the length of either string array, or getView indexes past the end.
     */
    private static final int NBR_ITEMS = 12;

    /**
     * Null until the first getView, when they are filled from resources using the parent's
     * context.
     */
    private String[] mPrimaryText;
    private String[] mSecondaryText;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * Constructor
     * 
     * @param onClickListener
     *            Listener for single clicks, can be null
     * @param onLongClickListener
     *            listener for long clicks, can be null
     */
    public NumpadAdapter(View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener) {
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context mContext = parent.getContext();
        // The typeface is loaded again on every call, including for recycled views.
        Typeface mRegularTypeface = FontUtils.loadFont(FontUtils.Font.REGULAR, parent.getContext()
                .getAssets());
        View v = null;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            v = View.inflate(mContext, R.layout.numpad_button, null);
        } else {
            v = convertView;
        }

        if (mPrimaryText == null) {
            mPrimaryText = mContext.getResources().getStringArray(R.array.ch_numpad_array);
        }

        if (mSecondaryText == null) {
            mSecondaryText = mContext.getResources().getStringArray(
                    R.array.ch_numpad_array_secondary);
        }

        TextView primary = (TextView) v.findViewById(R.id.numpad_button_primary);
        primary.setTypeface(mRegularTypeface);
        // Html.fromHtml lets the array entries carry markup, such as styled characters, instead of
        // plain text.
        primary.setText(Html.fromHtml(mPrimaryText[position]));

        TextView secondary = (TextView) v.findViewById(R.id.numpad_button_secondary);
        secondary.setTypeface(mRegularTypeface);
        secondary.setText(Html.fromHtml(mSecondaryText[position]));

        // Listeners identify the pressed key by this tag, the raw primary string, not the rendered
        // HTML.
        v.setTag(mPrimaryText[position]);

        // Listeners are attached only when supplied; a null listener leaves whatever the recycled
        // view already had.
        if (mOnClickListener != null) {
            v.setOnClickListener(mOnClickListener);
        }

        if (mOnLongClickListener != null) {
            v.setOnLongClickListener(mOnLongClickListener);
        }

        return v;
    }

    @Override
    public int getCount() {
        return NBR_ITEMS;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects; the key's identity travels via the view tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids run from 0 to 11.
        return position;
    }

}
