/*
 * Shows a flavour-specific error message with three actions: open or install the matching app, add
 * a number manually, or log out. onCreate reads the flavour extra, binds the views and click
 * listeners, then builds a WrongPresenter. That constructor calls setPresenter, which stores and
 * starts the presenter, and start fills in both texts.
 */
package se.talrimex.one.v2.connectid.wrong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class WrongActivity extends ConnectIdBaseActivity implements WrongContract.View {


    /**
     * Selects the message, the app-button label and the target app. It travels in the intent as a
     * Serializable extra.
     */
    public enum Flavour {
        X, CORPORATE, CONSUMER
    }


    /**
     * Sets the flavour extra that onCreate reads. An intent without it leaves flavour null, and
     * the presenter's switch statements then throw.
     */
    public static Intent makeIntent(Context context, Flavour flavour) {
        Intent intent = new Intent(context, WrongActivity.class);
        intent.putExtra("flavour", flavour);
        return intent;
    }


    private WrongContract.Presenter presenter;
    private TextView textView;
    private TextView button;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Flavour flavour = (Flavour) getIntent().getSerializableExtra("flavour");

        // The views must be bound before the presenter is created, because its start updates them
        // synchronously. The layout must therefore contain textView2 and button1 through button3.
        this.textView = findViewById(R.id.textView2);
        this.button = findViewById(R.id.button1);

        // The listeners read the presenter field at click time. That field is set during the
        // constructor call at the end of onCreate.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAppButtonClicked();
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddNumberButtonClicked();
            }
        });

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLogoutButtonClicked();
            }
        });

        WrongContract.Router router = new WrongRouterImpl(this);
        new WrongPresenter(flavour, router, this, Injection.provideUseCaseHandler(), Injection.provideTaskRepository(), Injection.provideAuthenticationService());
    }


    @Override
    public void setPresenter(WrongContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }


    @Override
    public void updateText(String message) {
        textView.setText(message);
    }


    @Override
    public void updateButtonText(String message) {
        button.setText(message);
    }


    @Override
    protected int getContentView() {
        return R.layout.v2_activity_wrong;
    }
}
