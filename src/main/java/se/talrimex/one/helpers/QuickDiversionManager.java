/*
 * Wires a button inside a given view so that a tap opens a dialog listing preset diversions and
 * reports the chosen preset to a listener. refresh supplies the preset list that the dialog reads
 * when it opens, and hides the whole view when that list is null or empty. The button is looked up
 * once in the constructor, so the view must already contain it then.
 */
package se.talrimex.one.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.adapters.PresetDiversionAdapter;
import se.talrimex.one.gson.GPresetDiversion;

public class QuickDiversionManager {
    public interface OnQuickDiversionSelectedListener {
        public void onQuickDiversionSelected(String type, String number);
    }

    private OnQuickDiversionSelectedListener mListener;
    private Button mPresetDiversionButton;
    private View mView;
    private ArrayList<GPresetDiversion> mPresets;

    public QuickDiversionManager (View view, OnQuickDiversionSelectedListener onQuickDiversionSelectedListener) {
        mListener = onQuickDiversionSelectedListener;
        mView = view;
        mPresetDiversionButton = (Button) view.findViewById(R.id.PresetDiversionSpinner);

        // The adapter is built from mPresets at tap time, so the dialog shows whatever list the
        // latest refresh stored.
        mPresetDiversionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setAdapter(
                    new PresetDiversionAdapter(mPresets),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListView listView = ((AlertDialog) dialog).getListView();
                            ListAdapter adapter = listView.getAdapter();
                            // Reads the tapped row back from the dialog's own list adapter. It
                            // then passes the preset's id and label, in that order, to the
                            // listener.
                            final GPresetDiversion diversion = (GPresetDiversion) adapter.getItem(which);

                            if (mListener != null) {
                                mListener.onQuickDiversionSelected(diversion.id, diversion.label);
                            }
                        }
                    });

                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.setCancelable(true);
                builder.create().show();
            }
        });
    }

    public void refresh (ArrayList<GPresetDiversion> presets) {
        mPresets = presets;
        // A null or empty list gives false, which hides the view with GONE so it takes no space in
        // the layout.
        boolean show = !(presets == null || mPresets.size() <= 0);
        mView.setVisibility((show) ? View.VISIBLE : View.GONE);
        mPresetDiversionButton.setEnabled(true);
    }
}
