/*
 * Renders the hub's list of ServiceItem entries, each with an icon, a title and an optional peek
 * line. The voicemail count is fixed at construction, so a new count needs a new adapter or a
 * rebuilt list. When an item has a peek, only VOICEMAIL fills it, choosing the singular or plural
 * string from the count. Each row is tagged with its ServiceItem so click handling can identify
 * the service.
 */
package se.talrimex.one.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.utils.FontUtils;

public final class ServiceAdapter extends BaseAdapter {

    private ArrayList<ServiceItem> mServices;
    /**
     * Used only for the VOICEMAIL peek text; not refreshed after construction.
     */
    private int mVoiceMailCount;

    public ServiceAdapter(ArrayList<ServiceItem> services, int voicemailCount) {
        mServices = services;
        mVoiceMailCount = voicemailCount;
    }

    @Override
    public int getCount() {
        // This fallback to supress NPEs
        int result = 0;

        if (mServices != null) {
            result = mServices.size();
        }

        return result;
    }

    @Override
    public Object getItem(int index) {
        // This fallback to suppress NPEs
        Object result = null;

        if (mServices != null) {
            result = mServices.get(index);
        }

        return result;
    }

    /**
     * Callers must use getItem or the row tag to identify the service.
     */
    @Override
    public long getItemId(int index) {
        // Item IDs are not used
        return -1;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Use an existing view or create a new one
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.activity_hub_service_list_item_layout, null);
        }

        // Extract widgets
        ImageView setting = (ImageView) convertView.findViewById(R.id.ItemIcon);
        TextView title = (TextView) convertView.findViewById(R.id.ItemTitle);
        // The font is set on every bind, so recycled rows are covered too.
        title.setTypeface(FontUtils.loadFont(FontUtils.Font.REGULAR, convertView.getContext()
                .getAssets()));
        TextView peek = (TextView) convertView.findViewById(R.id.ItemPeekText);

        // Get service item
        ServiceItem si = mServices.get(index);

        // Populate widgets
        setting.setImageResource(si.getIcon());
        title.setText(si.getTitle());
        // GONE removes the peek from the layout for items without one, so the title can use the
        // space.
        peek.setVisibility(si.hasPeek() ? View.VISIBLE : View.GONE);

        OneApplication app = (OneApplication) parent.getContext().getApplicationContext();
        
        if (si.hasPeek()) {
            // The switch works on the ServiceItem constant; items that have a peek but are not
            // VOICEMAIL leave the peek text as it was, which on a recycled row may be older text.
            switch (si) {
            case VOICEMAIL:
                // Only exactly 1 takes the singular; 0 gives "0" plus the plural and 3 gives "3"
                // plus the plural.
                String peekStr = mVoiceMailCount + " " + (mVoiceMailCount != 1 ? app.getString(R.string.vm_plural) : app.getString(R.string.vm_singular));
                peek.setText(peekStr);
                break;
            default:
                break;
            }
        }

        // Set tag to be able to re-use and identify the service item
        convertView.setTag(si);

        return convertView;
    }
}
