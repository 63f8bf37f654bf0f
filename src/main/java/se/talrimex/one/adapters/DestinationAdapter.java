/*
 * Supplies GDestination entries to a spinner, using one layout for the closed view and another for
 * the drop-down list. Both views show only the destination's label in the Title text view and
 * reuse convertView when one is given. A null list is reported as zero items, so the row methods
 * are only reached when entries exist.
 */
package se.talrimex.one.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.gson.GDestination;

public class DestinationAdapter extends BaseAdapter {
    private ArrayList<GDestination> mDestinations;
    
    public DestinationAdapter(ArrayList<GDestination> destinations) {
        mDestinations = destinations;
    }

    @Override
    public int getCount() {
        return (null == mDestinations) ? 0 : mDestinations.size();
    }

    @Override
    public Object getItem(int index) {
        return (null == mDestinations) ? null : mDestinations.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so selections must be resolved by position or through getItem.
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if(null == convertView) {
            // Inflating with a null root means the layout's own root layout params are not applied
            // from a parent.
            convertView = View.inflate(parent.getContext(), R.layout.diversion_list_item, null);
        
            TextView title = (TextView)convertView.findViewById(R.id.Title);
            TextView label = (TextView)convertView.findViewById(R.id.DiversionLabel);
        }
        
        // This reads the list directly; it is safe only because getCount returns zero for a null
        // list.
        GDestination dest = mDestinations.get(index);
        
        ((TextView)convertView.findViewById(R.id.Title)).setText(dest.label);
        
        return convertView;
    }

    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent) {
        // The drop-down uses its own layout but fills the same Title field with the same label.
        if(null == convertView) {
            convertView = View.inflate(parent.getContext(),
                                       R.layout.diversion_dropdown_list_item,
                                       null);
        }
        
        ((TextView)convertView.findViewById(R.id.Title)).setText(mDestinations.get(index).label);
        
        return convertView;
    }
}
