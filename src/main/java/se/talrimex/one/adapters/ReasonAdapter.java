/*
 * Feeds GReason entries to a drop-down, showing each reason's label and exposing the reason's own
 * id as the row id. A null list yields zero rows and id -1.
 */
package se.talrimex.one.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.gson.GReason;

public class ReasonAdapter extends BaseAdapter {
    private ArrayList<GReason> mReasons;
    
    public ReasonAdapter(ArrayList<GReason> reasons) {
        mReasons = reasons;
    }

    @Override
    public int getCount() {
        return (null == mReasons) ? 0 : mReasons.size();
    }

    @Override
    public Object getItem(int index) {
        return (null == mReasons) ? null : mReasons.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Long.valueOf turns the reason's id field into the row id, so listeners receive the
        // reason id directly instead of a position.
        return (null == mReasons) ? -1 : Long.valueOf(mReasons.get(index).id);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = View.inflate(parent.getContext(),
                                       R.layout.custom_diversion_dropdown_item,
                                       null);
        }
        
        // Safe from a null list only because getCount reports zero in that case.
        GReason reason = mReasons.get(index);
        
        ((TextView)convertView.findViewById(R.id.Title)).setText(reason.label);
        
        return convertView;
    }
}
