/*
 * Shows a dialog fragment with only a loading layout; the caller chooses its style and whether it
 * can be cancelled.
 */
package se.talrimex.one.v2.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.talrimex.one.R;

public class ProgressDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the layout's root params are not applied, and the dialog window
        // sizes the view.
        return inflater.inflate(R.layout.v2_view_dialog_loading, null);
    }
}
