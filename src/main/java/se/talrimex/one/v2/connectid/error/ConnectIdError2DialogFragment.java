/*
 * Builds an error dialog with a message, one action button and a close button. Both factory
 * methods resolve string resource IDs through the app-wide context and store the resulting text in
 * the fragment's arguments, so the texts are kept when the fragment is recreated. The action
 * listener lives only in a field and must be set by the caller before the dialog is shown. The
 * action button does not dismiss the dialog itself, unlike the close button; the listener alone
 * handles the click.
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

public class ConnectIdError2DialogFragment extends DialogFragment {

    private View.OnClickListener action1Listener;

    /**
     * Stores text, not IDs: for example, newInstance(messageRes, labelRes) puts the two resolved
     * strings under "message" and "action1".
     */
    public static ConnectIdError2DialogFragment newInstance(int messageId, int action1Id) {
        String messageString = GlobalState.getContext().getString(messageId);
        String action1String = GlobalState.getContext().getString(action1Id);

        ConnectIdError2DialogFragment errorDialogFragment = new ConnectIdError2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", messageString);
        bundle.putString("action1", action1String);
        errorDialogFragment.setArguments(bundle);

        return errorDialogFragment;
    }

    /**
     * Same as the other overload, but the message is already text, such as one built at run time;
     * only the button label is looked up.
     */
    public static ConnectIdError2DialogFragment newInstance(String messageString, int action1Id) {
        String action1String = GlobalState.getContext().getString(action1Id);

        ConnectIdError2DialogFragment errorDialogFragment = new ConnectIdError2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", messageString);
        bundle.putString("action1", action1String);
        errorDialogFragment.setArguments(bundle);

        return errorDialogFragment;
    }

    public void setAction1Listener(View.OnClickListener action1Listener) {
        this.action1Listener = action1Listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.v2_view_dialog_connectid_error_2, null);

        ((TextView) view.findViewById(R.id.messageTextView)).setText(getArguments().getString("message"));

        final Button action1Button = (Button) view.findViewById(R.id.action1Button);
        action1Button.setText(getArguments().getString("action1"));
        // If no listener was set, null is passed here and the button does nothing when tapped.
        action1Button.setOnClickListener(action1Listener);

        final Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from dismiss is swallowed, so a tap on close never ends in a
                    // crash.
                    dismiss();
                } catch (Exception e) {}
            }
        });

        builder.setView(view);

        return builder.create();
    }

}
