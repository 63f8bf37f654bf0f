/*
 * Entry screen of the automatic claim flow. It shows the signed-in phone number and offers three
 * actions: continue with that number, switch to the manual flow, or follow the become-customer
 * link. All taps go to the presenter. The presenter is created last because its constructor calls
 * setPresenter, which starts the sign-in lookup whose result is written into phoneNumberTextView.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class IntroActivity extends ConnectIdBaseActivity implements IntroContract.View {

    public static Intent makeIntent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    private Button usePhoneNumberButton;
    private TextView changePhoneNumberTextView;
    private IntroContract.Presenter presenter;
    private TextView phoneNumberTextView;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_auto_intro;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.v2_connect_id_auto_claim_intro_toolbar_title);

        // Filled by showPhoneNumber once the presenter's connect reports a signed-in user.
        phoneNumberTextView = (TextView) findViewById(R.id.textView3);
        usePhoneNumberButton = (Button) findViewById(R.id.button1);
        usePhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onUsePhoneNumberButtonClicked();
            }
        });

        // A plain text view that acts as the change-number action.
        changePhoneNumberTextView = (TextView) findViewById(R.id.textView5);
        changePhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onChangePhoneNumberButtonClicked();
            }
        });

        // The clickable disclaimer text leads to the become-customer link; it is kept only as a
        // local because nothing else uses it.
        TextView disclaimerTextView = (TextView) findViewById(R.id.disclaimerTextView2);
        disclaimerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBecomeCustomerButtonClicked();
            }
        });

        // The presenter registers itself with this view in its constructor
        new IntroPresenter(new IntroRouterImpl(this), this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAuthenticationService());
    }

    @Override
    public void setPresenter(IntroContract.Presenter presenter) {
        // Set before start runs, since start triggers the connect whose callbacks reach this view.
        this.presenter = presenter;

        presenter.start();
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        // Receives the number already formatted for display by the presenter.
        phoneNumberTextView.setText(phoneNumber);
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }
}
