/*
 * Shows a dialog whose message and first button depend on whether one other app's package is
 * installed on the device, and passes the user's choice to a ClickListener set by the caller. The
 * install check runs once in onCreateDialog. That one result picks the message text, the first
 * button's label and the callback that button fires, so they always match. Each button dismisses
 * the dialog before it calls the listener, and the second button leads to the logout callback.
 */
package se.talrimex.one.v2.connectid.error;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.talrimex.one.R;

public class CheckOneXErrorDialogFragment extends DialogFragment {

    /**
     * Held only in a field and not in the arguments, so set it after newInstance; if it is null, a
     * click only closes the dialog.
     */
    private ClickListener clickListener;

    public static CheckOneXErrorDialogFragment newInstance() {
        return new CheckOneXErrorDialogFragment();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.v2_view_dialog_check_one_x_error, null);

        // Read once, so the click handler uses the same answer as the text even if the app is
        // installed or removed while the dialog is open.
        final boolean oneXIsInstalled = isTelenorOneXAppInstalled();

        ((TextView) view.findViewById(R.id.messageTextView)).setText(oneXIsInstalled ?
                R.string.v2_connect_id_check_one_x_error_message_open : R.string.v2_connect_id_check_one_x_error_message_install);

        final Button action1Button = (Button) view.findViewById(R.id.action1Button);
        action1Button.setText(oneXIsInstalled ?
                R.string.v2_connect_id_check_one_x_action_button_1_open : R.string.v2_connect_id_check_one_x_action_button_1_install);
        action1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This form of dismiss still works after the activity has saved its state.
                dismissAllowingStateLoss();
                if (clickListener != null) {
                    if (oneXIsInstalled) {
                        clickListener.onOpenTelenorOneXButtonClicked();
                    } else {
                        clickListener.onInstallTelenorOneXButtonClicked();
                    }
                }
            }
        });
        view.findViewById(R.id.action2Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (clickListener != null) {
                    clickListener.onLogoutButtonClicked();
                }
            }
        });

        builder.setView(view);

        return builder.create();
    }

    public interface ClickListener {
        void onInstallTelenorOneXButtonClicked();
        void onOpenTelenorOneXButtonClicked();
        void onLogoutButtonClicked();
    }

    public boolean isTelenorOneXAppInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 asks
            // for no extra details, so only the package's presence matters.
            getContext().getPackageManager().getPackageInfo("com.broadsoft.telenorconnect", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
