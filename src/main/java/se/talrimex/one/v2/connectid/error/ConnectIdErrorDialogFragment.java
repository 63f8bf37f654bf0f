/*
 * Shows an error dialog with only a message and a close button. The message is stored as text in
 * the fragment arguments under "message", so it is kept when the fragment is recreated. Both
 * newInstance overloads go through create, and the int overload first resolves the resource ID
 * through the app-wide context.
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

public class ConnectIdErrorDialogFragment extends DialogFragment {

    public static ConnectIdErrorDialogFragment newInstance(int messageId) {
        String s = GlobalState.getContext().getString(messageId);
        return create(s);
    }

    public static ConnectIdErrorDialogFragment newInstance(String message) {
        return create(message);
    }

    /**
     * Public, so callers may use it directly; it gives the same result as newInstance(String).
     */
    public static ConnectIdErrorDialogFragment create(String message) {
        ConnectIdErrorDialogFragment errorDialogFragment = new ConnectIdErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        errorDialogFragment.setArguments(bundle);

        return errorDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.v2_view_dialog_connectid_error, null);

        ((TextView) view.findViewById(R.id.messageTextView)).setText(getArguments().getString("message"));

        final Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from dismiss are swallowed, so a tap on close never ends in a
                    // crash.
                    dismiss();
                } catch (Exception e) {}
            }
        });

        builder.setView(view);

        return builder.create();
    }

}
