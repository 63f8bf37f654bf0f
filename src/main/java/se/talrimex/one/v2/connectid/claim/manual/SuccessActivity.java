/*
 * Shows the success screen after a number is claimed and wires its single close button to a
 * SuccessPresenter built from injected dependencies. Creating the presenter registers it with this
 * activity through setPresenter, which stores it and starts it.
 */
package se.talrimex.one.v2.connectid.claim.manual;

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

    private Button closeButton;
    private SuccessContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = findViewById(R.id.button1);
        // The listener reads presenter only when clicked, so it can be attached before the
        // presenter exists; the presenter is set during the constructor call below, before
        // onCreate returns.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCloseButtonClicked();
            }
        });

        new SuccessPresenter(
                new SuccessRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAuthenticationService());
    }

    @Override
    public void setPresenter(SuccessContract.Presenter presenter) {
        this.presenter = presenter;

        // Finally, kick off the presenter.
        presenter.start();
    }

    public static Intent makeIntent(Context context) {
        return new Intent(context, SuccessActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_auto_success;
    }
}
