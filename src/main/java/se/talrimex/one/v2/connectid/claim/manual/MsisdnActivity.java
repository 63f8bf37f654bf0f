/*
 * Screen where the user types a phone number and asks for a verification code to be sent to it.
 * The birthdate from the previous step arrives as an intent extra and goes to the presenter's
 * start as soon as the presenter registers itself during onCreate. Each change in the phone number
 * field goes to the presenter, which answers by switching between the live send button and its
 * disabled look-alike.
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
import se.talrimex.one.v2.connectid.PhoneNumberView;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class MsisdnActivity extends ConnectIdBaseActivity implements MsisdnContract.View,
        PhoneNumberView.OnPhoneNumberChangedListener {

    private MsisdnContract.Presenter presenter;
    private PhoneNumberView phoneNumberView;
    private Button sendVerificationCodeButton;
    private Button disabledSendVerificationCodeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.v2_connect_id_manual_claim_msisdn_toolbar_title);

        phoneNumberView = findViewById(R.id.phoneNumberView1);
        phoneNumberView.setOnPhoneNumberChangedListener(this);

        sendVerificationCodeButton = findViewById(R.id.button1);
        sendVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSendVerificationCodeButtonClicked();
            }
        });

        disabledSendVerificationCodeButton = findViewById(R.id.button2);

        new MsisdnPresenter(
                new MsisdnRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAuthenticationService()
        );
    }

    @Override
    public void setPresenter(MsisdnContract.Presenter presenter) {
        this.presenter = presenter;
        // The extra key must match the one written in makeIntent. A missing extra gives null,
        // which the presenter stores as is.
        this.presenter.start(getIntent().getStringExtra("se.talrimex.one.common.INTENT_EXTRA_BIRTHDATE"));
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }

    @Override
    public void onPhoneNumberChanged(String phoneNumber) {
        presenter.onPhoneNumberChanged(phoneNumber);
    }

    @Override
    public void setSendVerificationCodeButtonEnabled(boolean enabled) {
        if (enabled) {

            // Closes the keyboard every time a valid number is reported, not only the first time.
            phoneNumberView.hideIME();

            sendVerificationCodeButton.setVisibility(View.VISIBLE);
            disabledSendVerificationCodeButton.setVisibility(View.INVISIBLE);

        } else {

            sendVerificationCodeButton.setVisibility(View.INVISIBLE);
            disabledSendVerificationCodeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the intent that carries the birthdate string into this screen, under the same key
     * that setPresenter reads.
     */
    public static Intent makeIntent(Context context, String birthdate) {
        Intent intent = new Intent(context, MsisdnActivity.class);

        intent.putExtra("se.talrimex.one.common.INTENT_EXTRA_BIRTHDATE", birthdate);

        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_manual_msisdn;
    }
}
