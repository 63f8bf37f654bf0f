/*
 * Screen that asks the user for runtime permissions and passes the outcome to its presenter.
 * onCreate builds a PermissionsPresenter, whose constructor hands itself back through
 * setPresenter, which then calls start at once. start either routes straight on or calls
 * askPermissions. The system's answer comes back in onRequestPermissionsResult, which checks the
 * request code and reduces the grant array to a single granted or denied call on the presenter.
 */
package se.talrimex.one.v2.connectid.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class PermissionsActivity extends ConnectIdBaseActivity implements PermissionsContract.View {

    /**
     * Marks the one permission request this screen makes, so onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private PermissionsContract.Presenter presenter;

    @Override
    public void askPermissions(List<String> permissions) {
        // Converts the list to the array the API needs; the answer arrives later in
        // onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void setPresenter(PermissionsContract.Presenter presenter) {
        this.presenter = presenter;
        // Because start runs here, the presenter starts while its constructor is still running
        // inside onCreate; the field is assigned first, so a later result callback finds it.
        presenter.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter isn't held in a local variable; it registers itself through
        // setPresenter, which stores it in the field.
        new PermissionsPresenter(
                new PermissionsRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService()
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (isRequestCode(requestCode)) {
            if (isPermissionsGranted(grantResults)) {
                presenter.onPermissionsGranted();
            } else {
                presenter.onPermissionsDenied();
            }
        }
    }

    private boolean isPermissionsGranted(int[] grantResults) {
        // The empty-array check must come first, because isAllPermissionsGranted returns true for
        // an empty array: {} gives denied, {GRANTED, DENIED} gives denied, and {GRANTED, GRANTED}
        // gives granted.
        return !isRequestCancelled(grantResults) && isAllPermissionsGranted(grantResults);
    }

    private boolean isRequestCancelled(int[] grantResults) {
        return grantResults.length == 0;
    }

    private boolean isAllPermissionsGranted(int[] grantResults) {
        for(int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Intent makeIntent(Context context) {
        return new Intent(context, PermissionsActivity.class);
    }

    private boolean isRequestCode(int requestCode) {
        return requestCode == PERMISSIONS_REQUEST_CODE;
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_connectid_permissions;
    }

}
