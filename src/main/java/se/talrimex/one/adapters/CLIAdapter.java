/*
 * Adapts a list of GCLISetting entries for a spinner-style widget. Each row and each drop-down row
 * is built by the setting itself through toView and toDropDownView, and the recycled view is
 * passed along so it can be reused.
 */
package se.talrimex.one.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import se.talrimex.one.gson.GCLISetting;

public final class CLIAdapter extends BaseAdapter {
    /**
     * Holds the caller's list as given, so later changes to that list show up in count and rows
     * after the adapter is notified.
     */
    private ArrayList<GCLISetting> mKeys;
    
    public CLIAdapter(ArrayList<GCLISetting> keys) {
        mKeys = keys;
    }
    
    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int index) {
        return mKeys.get(index);
    }

    /**
     * Every row reports id 0, so callers identify selections by position or by getItem rather than
     * by id.
     */
    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return mKeys.get(index).toView(parent.getContext(), convertView);
    }
    
    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent) {
        return mKeys.get(index).toDropDownView(parent.getContext(), convertView);
    }
}
