/*
 * Final screen of the automatic claim flow, with a single close button whose taps the presenter
 * turns into a return to the landing screen. Unlike the other steps, it sets no toolbar title. Its
 * presenter is built after the button is wired because the constructor calls setPresenter.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class SuccessActivity extends ConnectIdBaseActivity implements SuccessContract.View {

    public static Intent makeIntent(Context context) {
        return new Intent(context, SuccessActivity.class);
    }

    private Button closeButton;
    private SuccessContract.Presenter presenter;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_auto_success;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = (Button) findViewById(R.id.button1);
        // The listener reads the presenter field at tap time; the field is set by the constructor
        // call below within this same onCreate.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCloseButtonClicked();
            }
        });

        // The presenter registers itself with this view in its constructor
        new SuccessPresenter(new SuccessRouterImpl(this), this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAuthenticationService());
    }

    @Override
    public void setPresenter(SuccessContract.Presenter presenter) {
        this.presenter = presenter;

        presenter.start();
    }
}
