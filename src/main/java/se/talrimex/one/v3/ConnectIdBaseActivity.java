/*
 * Adds shared UI to the connect-flow screens: an optional toolbar with a title and logout text,
 * one blocking progress dialog at a time, and the two version-check dialogs. Subclasses override
 * onToolbarLogoutButtonClicked to react to logout. The optional-upgrade dialog saves its show
 * time, which VersionCheckUtils.shouldShowVersionWarningDialog reads to allow it only once per UTC
 * day.
 */
package se.talrimex.one.v3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.v2.util.VersionCheckUtils;
import se.talrimex.one.v2.ui.dialog.ProgressDialog;

public class ConnectIdBaseActivity extends BaseActivity {

    /**
     * Built from the runtime class, so each subclass logs and tags its progress dialog with its
     * own name.
     */
    private final String TAG = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    private boolean toolbarExist;
    private TextView toolbarTitleTextView;
    private TextView toolbarLogoutTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar(){
        toolbarTitleTextView = findViewById(R.id.toolbarTitleTextView);
        toolbarLogoutTextView = findViewById(R.id.toolbarLogoutTextView);
        // The toolbar counts as present only if both views are found; otherwise the title setters
        // do nothing and no logout listener is attached.
        if(toolbarTitleTextView != null && toolbarLogoutTextView != null){
            toolbarExist = true;
            toolbarLogoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLogoutButtonClicked();
                }
            });
        }
    }

    protected void onToolbarLogoutButtonClicked(){
        // for subclasses
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setToolbarTitle(String title){
        if(toolbarExist) toolbarTitleTextView.setText(title);
    }

    public void setToolbarTitle(int id){
        if(toolbarExist) toolbarTitleTextView.setText(id);
    }

    public void showProgressDialog(){
        // Any earlier dialog is dismissed first, so repeated calls leave only one progress dialog
        // showing.
        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }
            catch (IllegalStateException e){
                Log.d(TAG, e.toString());
            }
        }
        progressDialog = null;

        progressDialog = new ProgressDialog();
        progressDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_Transparent);
        // Not cancellable, so back presses cannot close it; only dismissProgressDialog or another
        // show call removes it.
        progressDialog.setCancelable(false);

        try {
            progressDialog.show(getSupportFragmentManager(), "progressDialog" + TAG);
        }
        catch(IllegalStateException e){
            Log.d(TAG, e.toString());
        }
    }

    public void dismissProgressDialog(){
        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }
            catch (IllegalStateException e){
                Log.d(TAG, e.toString());
            }
        }
        // The field is cleared even if dismiss threw, so a later call will not try to dismiss the
        // same dialog again.
        progressDialog = null;
    }

    public void showVersionInactiveDialog() {
        VersionCheckUtils.showVersionInactiveDialog(this);
    }

    public void showVersionWarningDialog() {
        VersionCheckUtils.showVersionWarningDialog(this);
    }
}
