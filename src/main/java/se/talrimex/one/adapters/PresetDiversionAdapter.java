/*
 * Lists GPresetDiversion entries by label in a single layout. Since only getView is overridden,
 * BaseAdapter uses the same row for the drop-down. A null list counts as empty.
 */
package se.talrimex.one.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.gson.GPresetDiversion;

public class PresetDiversionAdapter extends BaseAdapter {
    private ArrayList<GPresetDiversion> mPresets;

    public PresetDiversionAdapter(ArrayList<GPresetDiversion> presets) {
        mPresets = presets;
    }

    @Override
    public int getCount() {
        return (null == mPresets) ? 0 : mPresets.size();
    }

    @Override
    public Object getItem(int index) {
        return (null == mPresets) ? null : mPresets.get(index);
    }

    @Override
    public long getItemId(int index) {
        // All rows share id 0, so the chosen preset must be fetched by position.
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.quick_diversion_dropdown_item,
                    null);
        }

        // Reached only when getCount is above zero, which protects against a null list.
        GPresetDiversion dest = mPresets.get(index);

        ((TextView) convertView.findViewById(R.id.Title)).setText(dest.label);

        return convertView;
    }
}
