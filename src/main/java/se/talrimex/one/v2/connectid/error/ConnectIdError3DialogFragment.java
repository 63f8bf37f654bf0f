/*
 * Builds an error dialog with a message, two action buttons and a close button. Both factory
 * methods resolve resource IDs to text and pass it to create, which stores it in the arguments
 * under "message", "action1" and "action2"; onCreateDialog reads it back from there. The two click
 * listeners live only in fields. Each action button first dismisses the dialog and then calls its
 * listener if one is set, while the close button only dismisses.
 */
package se.talrimex.one.v2.connectid.error;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.talrimex.one.GlobalState;
import se.talrimex.one.R;

public class ConnectIdError3DialogFragment extends DialogFragment {

    /**
     * Not stored in the arguments, so set both through the setters after newInstance and before
     * the dialog is shown.
     */
    private View.OnClickListener action1Listener;
    private View.OnClickListener action2Listener;

    /**
     * Resolves all three resource IDs through the app-wide context before the fragment is built.
     */
    public static ConnectIdError3DialogFragment newInstance(int messageId, int action1Id, int action2Id) {
        String messageString = GlobalState.getContext().getString(messageId);
        String action1String = GlobalState.getContext().getString(action1Id);
        String action2String = GlobalState.getContext().getString(action2Id);

        return create(messageString, action1String, action2String);
    }

    /**
     * For a message that is already text; only the two button labels are looked up.
     */
    public static ConnectIdError3DialogFragment newInstance(String messageString, int action1Id, int action2Id) {
        String action1String = GlobalState.getContext().getString(action1Id);
        String action2String = GlobalState.getContext().getString(action2Id);

        return create(messageString, action1String, action2String);
    }

    /**
     * The only place that writes the argument keys. The key strings here must match those read in
     * onCreateDialog, or the text views show nothing.
     */
    private static ConnectIdError3DialogFragment create(String messageString, String action1String, String action2String) {
        ConnectIdError3DialogFragment errorDialogFragment = new ConnectIdError3DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", messageString);
        bundle.putString("action1", action1String);
        bundle.putString("action2", action2String);
        errorDialogFragment.setArguments(bundle);

        return errorDialogFragment;
    }

    public void setAction1Listener(View.OnClickListener action1Listener) {
        this.action1Listener = action1Listener;
    }

    public void setAction2Listener(View.OnClickListener action2Listener) {
        this.action2Listener = action2Listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are not kept when the activity is recreated, so a restored dialog could
        // run none of its actions; it is dismissed, and the landing screen, its only user, shows
        // it anew when its presenter starts again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.v2_view_dialog_connectid_error_3, null);

        ((TextView) view.findViewById(R.id.messageTextView)).setText(getArguments().getString("message"));

        final Button action1Button = (Button) view.findViewById(R.id.action1Button);
        action1Button.setText(getArguments().getString("action1"));
        action1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first and any failure in it is swallowed, so the listener still
                // runs even if dismiss throws.
                try {
                    dismiss();
                } catch (Exception e) {}
                // With no listener set, this button works as a second close button.
                if (action1Listener != null) {
                    action1Listener.onClick(view);
                }
            }
        });

        final Button action2Button = (Button) view.findViewById(R.id.action2Button);
        action2Button.setText(getArguments().getString("action2"));
        action2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {}
                if (action2Listener != null) {
                    action2Listener.onClick(view);
                }
            }
        });

        final Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {}
            }
        });

        builder.setView(view);

        return builder.create();
    }

}
