/*
 * Screen where the user says whether they are eighteen or older or, if not, picks a birthdate,
 * before going on to phone number entry. Two checkmark views act as a pair with exactly one
 * checked, and each change is passed to a BirthdatePresenter, along with birthdate picks and
 * continue clicks. The presenter is built at the end of onCreate and hands itself back through
 * setPresenter, which calls start at once, so every view must be looked up before that point.
 * Continue is two buttons, a live one and a disabled look-alike, and only one is visible at a
 * time.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.BirthdateView;
import se.talrimex.one.v2.connectid.CheckmarkView;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class BirthdateActivity extends ConnectIdBaseActivity implements BirthdateContract.View,
        BirthdateView.OnBirthdateSetListener {

    private BirthdateContract.Presenter presenter;

    private CheckmarkView eighteenOrAboveCheckmarkView;
    private CheckmarkView underEighteenCheckmarkView;
    private BirthdateView birthdateView;
    private Button continueButton;
    private Button disabledContinueButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.v2_connect_id_manual_claim_birthdate_toolbar_title);

        eighteenOrAboveCheckmarkView = findViewById(R.id.eighteenOrAboveCheckmarkView);
        underEighteenCheckmarkView = findViewById(R.id.underEighteenCheckmarkView);

        eighteenOrAboveCheckmarkView.setText(R.string.v2_connect_id_auto_claim_birthdate_text_8);
        underEighteenCheckmarkView.setText(R.string.v2_connect_id_auto_claim_birthdate_text_9);

        // Starts in the eighteen-or-above state, which matches the presenter's initial flag, so
        // the birthdate picker is hidden on first start.
        eighteenOrAboveCheckmarkView.setChecked(true);

        eighteenOrAboveCheckmarkView.setListener(new CheckmarkView.Listener() {
            @Override
            public void onClicked(boolean on) {
                // Only a report of false changes anything. In that case this box is forced on and
                // the other off, so the pair never ends up both checked or both unchecked.
                if (!on) {
                    eighteenOrAboveCheckmarkView.setChecked(true);
                    underEighteenCheckmarkView.setChecked(false);
                    presenter.onEighteenOrAboveSet();
                }
            }
        });

        underEighteenCheckmarkView.setListener(new CheckmarkView.Listener() {
            @Override
            public void onClicked(boolean on) {
                if (!on) {
                    underEighteenCheckmarkView.setChecked(true);
                    eighteenOrAboveCheckmarkView.setChecked(false);
                    presenter.onUnderEighteenSet();
                }
            }
        });

        birthdateView = findViewById(R.id.birthdateView1);
        birthdateView.setOnBirthdateSetListener(this);

        continueButton = findViewById(R.id.button1);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onContinueButtonClicked();
            }
        });

        disabledContinueButton = findViewById(R.id.button2);

        // Building the presenter has a side effect: it calls setPresenter on this activity, which
        // stores it and runs start, and start toggles the views found above. No field is needed
        // here because the activity keeps the presenter through setPresenter.
        new BirthdatePresenter(
                new BirthdateRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService()
        );
    }

    @Override
    public void setPresenter(BirthdateContract.Presenter presenter) {
        this.presenter = presenter;
        presenter.start();
    }

    @Override
    public void setContinueButtonEnabled(boolean enabled) {

        // Disabling swaps in a separate button that has no click listener, rather than calling
        // setEnabled on the live one.
        if (enabled) {

            continueButton.setVisibility(View.VISIBLE);
            disabledContinueButton.setVisibility(View.INVISIBLE);

        } else {

            continueButton.setVisibility(View.INVISIBLE);
            disabledContinueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBirthdateViewEnabled(boolean enabled) {

        // GONE rather than INVISIBLE, so the hidden picker takes up no layout space.
        birthdateView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBirthdateSet(Date birthdate) {

        this.presenter.onBirthdateChanged(birthdate);
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }

    public static Intent makeIntent(Context context) {
        return new Intent(context, BirthdateActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_manual_birthdate;
    }
}
