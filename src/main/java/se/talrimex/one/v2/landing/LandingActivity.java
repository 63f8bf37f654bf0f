/*
 * Hosts the landing flow. On creation it builds a LandingPresenter wired to a router over this
 * activity and to injected services. The presenter's constructor hands itself back through
 * setPresenter, which starts the flow at once.
 */
package se.talrimex.one.v2.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class LandingActivity extends ConnectIdBaseActivity implements LandingContract.View {

    private final static String TAG = "LandingActivity";

    private LandingContract.Presenter presenter;

    public static Intent makeIntent(Context context) {
        return new Intent(context, LandingActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The new presenter isn't kept from this expression; the reference arrives through
        // setPresenter during this constructor call.
        new LandingPresenter(
                new LandingRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService()
        );
    }

    @Override
    public void setPresenter(LandingContract.Presenter presenter) {
        this.presenter = presenter;
        // Starting from here means start() runs while onCreate is still executing.
        presenter.start();
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_landing;
    }
}
