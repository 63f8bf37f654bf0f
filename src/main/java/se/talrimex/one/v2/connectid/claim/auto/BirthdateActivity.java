/*
 * Screen where the user either states being eighteen or above or picks a birthdate, then claims
 * the signed-in phone number. Two checkmarks act as an exclusive pair and pass the choice to the
 * presenter. The date picker passes each picked date on, and the claim button passes taps on. The
 * presenter answers by choosing which claim button is shown and whether the date picker is shown.
 * The presenter is built last in onCreate because its constructor calls setPresenter, which runs
 * start and touches the views bound above.
 */
package se.talrimex.one.v2.connectid.claim.auto;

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

public class BirthdateActivity extends ConnectIdBaseActivity implements BirthdateContract.View, BirthdateView.OnBirthdateSetListener {

    public static Intent makeIntent(Context context) {
        return new Intent(context, BirthdateActivity.class);
    }

    private BirthdateView birthdateView;
    private BirthdateContract.Presenter presenter;
    private Button claimButton;
    /**
     * Shown in place of claimButton when claiming is not allowed; no click listener is set on it
     * here.
     */
    private Button disabledClaimButton;
    private CheckmarkView eighteenOrAboveCheckmarkView;
    private CheckmarkView underEighteenCheckmarkView;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_claim_auto_birthdate;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.v2_connect_id_auto_claim_birthdate_toolbar_title);

        eighteenOrAboveCheckmarkView = (CheckmarkView) findViewById(R.id.eighteenOrAboveCheckmarkView);
        underEighteenCheckmarkView = (CheckmarkView) findViewById(R.id.underEighteenCheckmarkView);

        eighteenOrAboveCheckmarkView.setText(R.string.v2_connect_id_auto_claim_birthdate_text_8);
        underEighteenCheckmarkView.setText(R.string.v2_connect_id_auto_claim_birthdate_text_9);

        // Matches the presenter's initial state, where eighteenOrAbove starts as true; changing
        // one without the other makes the checkmark and the shown button disagree.
        eighteenOrAboveCheckmarkView.setChecked(true);

        eighteenOrAboveCheckmarkView.setListener(new CheckmarkView.Listener() {
            @Override
            public void onClicked(boolean newState) {
                // Only a callback reporting false is acted on. The handler then forces this
                // checkmark on and the other off, so the pair behaves like radio buttons, and it
                // tells the presenter to hide the date picker.
                if (!newState) {
                    eighteenOrAboveCheckmarkView.setChecked(true);
                    underEighteenCheckmarkView.setChecked(false);
                    presenter.onEighteenOrAboveSet();
                }
            }
        });

        underEighteenCheckmarkView.setListener(new CheckmarkView.Listener() {
            @Override
            public void onClicked(boolean newState) {
                // Mirror of the handler above: selects under eighteen, clears the other checkmark
                // and lets the presenter show the date picker.
                if (!newState) {
                    underEighteenCheckmarkView.setChecked(true);
                    eighteenOrAboveCheckmarkView.setChecked(false);
                    presenter.onUnderEighteenSet();
                }
            }
        });

        birthdateView = (BirthdateView) findViewById(R.id.birthdateView1);
        // Each picked date arrives in onBirthdateSet, which hands it to the presenter.
        birthdateView.setOnBirthdateSetListener(this);

        claimButton = (Button) findViewById(R.id.button1);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClaimButtonClicked();
            }
        });

        disabledClaimButton = (Button) findViewById(R.id.button2);

        // The presenter registers itself with this view in its constructor
        new BirthdatePresenter(new BirthdateRouterImpl(this), this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService());
    }

    @Override
    public void setPresenter(BirthdateContract.Presenter presenter) {
        // Called from the presenter's constructor, so start runs while onCreate is still executing
        // and the views above are already bound.
        this.presenter = presenter;

        presenter.start();
    }

    @Override
    public void onBirthdateSet(Date birthdate) {
        presenter.onBirthdateChanged(birthdate);
    }

    @Override
    public void setClaimButtonEnabled(boolean enabled) {
        // Visibility is swapped between two buttons instead of enabling or disabling one.
        // INVISIBLE keeps the hidden button's layout space, so the swap does not shift the layout.
        if (enabled) {
            claimButton.setVisibility(View.VISIBLE);
            disabledClaimButton.setVisibility(View.INVISIBLE);
        } else {
            claimButton.setVisibility(View.INVISIBLE);
            disabledClaimButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBirthdateViewEnabled(boolean enabled) {
        // GONE removes the picker from the layout entirely, unlike the INVISIBLE used for the
        // buttons.
        birthdateView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        // Logout is handled by the presenter, which shows progress and returns to the landing
        // screen once sign-out completes.
        presenter.onLogoutButtonClicked();
    }
}
