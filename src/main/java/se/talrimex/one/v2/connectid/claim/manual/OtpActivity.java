/*
 * Screen where the user types the one-time code sent to their phone, and can validate it or ask
 * for a new one. The phone number and birthdate arrive as intent extras and go to the presenter's
 * start when the presenter registers itself during onCreate. The presenter drives the view back
 * through showMsisdn and by switching between the live validate button and its disabled
 * look-alike. Code edits, clicks and logout are all forwarded to it.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.OtpView;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class OtpActivity extends ConnectIdBaseActivity implements OtpContract.View,
        OtpView.OnOtpChangedListener {

    private OtpContract.Presenter presenter;
    private TextView msisdnTextView;
    private OtpView otpView;
    private Button validateOtpButton;
    private Button disabledValidateOtpButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.v2_connect_id_manual_claim_otp_toolbar_title);

        msisdnTextView = findViewById(R.id.textView2);

        otpView = findViewById(R.id.otpView1);
        otpView.setOnOtpChangedListener(this);

        validateOtpButton = findViewById(R.id.button1);
        validateOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onValidateOtpButtonClicked();
            }
        });

        disabledValidateOtpButton = findViewById(R.id.button2);

        TextView sendNewVerificationCodeTextView = findViewById(R.id.sendNewVerificationCodeTextView);
        sendNewVerificationCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSendNewVerificationCodeButtonClicked();
            }
        });

        new OtpPresenter(
                new OtpRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService()
        );
    }

    @Override
    public void setPresenter(OtpContract.Presenter presenter) {
        this.presenter = presenter;
        // Both keys must match the ones written in makeIntent. Missing extras arrive as null.
        this.presenter.start(
                getIntent().getStringExtra("se.talrimex.one.common.INTENT_EXTRA_MSISDN"),
                getIntent().getStringExtra("se.talrimex.one.common.INTENT_EXTRA_BIRTHDATE")
        );
    }

    @Override
    public void showMsisdn(String phoneNumber) {

        // The number is inserted into the string resource and then found again in the result, so
        // only that part is set in bold. For example, with the text "Code sent to 4670", indexOf
        // gives 13, and the span covers 13 to 17. Only the first occurrence is bolded.
        String text = getString(R.string.v2_connect_id_manual_claim_otp_text_2, phoneNumber);

        int startIndex = text.indexOf(phoneNumber);
        int endIndex = startIndex + phoneNumber.length();

        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);

        msisdnTextView.setText(spannable);
    }

    @Override
    public void setValidateOtpButtonEnabled(boolean enabled) {
        if (enabled) {

            // Closes the keyboard every time the code is reported valid.
            otpView.hideIME();

            validateOtpButton.setVisibility(View.VISIBLE);
            disabledValidateOtpButton.setVisibility(View.INVISIBLE);

        } else {

            validateOtpButton.setVisibility(View.INVISIBLE);
            disabledValidateOtpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOtpChanged(String otp) {
        presenter.onOtpChanged(otp);
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }

    /**
     * Builds the intent that carries the phone number and birthdate, under the keys setPresenter
     * reads.
     */
    public static Intent makeIntent(Context context, String phoneNumber, String birthdate) {
        Intent intent = new Intent(context, OtpActivity.class);

        intent.putExtra("se.talrimex.one.common.INTENT_EXTRA_MSISDN", phoneNumber);
        intent.putExtra("se.talrimex.one.common.INTENT_EXTRA_BIRTHDATE", birthdate);

        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_manual_otp;
    }
}
