/*
 * Screen where the user picks one phone number from a list passed in the launching intent.
 * makeIntent turns the MSISDN objects into a list of strings under an extra key, and onCreate
 * reads that list back and passes it to the presenter's start. The presenter drives everything
 * else: it pushes list items into the SelectAdapter through showItems and switches which of two
 * buttons is visible. Row clicks reach the presenter through the adapter, and the visible button
 * confirms the choice.
 */
package se.talrimex.one.v2.connectid.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class SelectActivity extends ConnectIdBaseActivity implements SelectContract.View {

    private SelectContract.Presenter presenter;
    private SelectAdapter selectAdapter;
    private Button selectMsisdnButton, disabledSelectMsisdnButton;
    private RecyclerView recyclerView;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_select;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.v2_connect_id_select_toolbar_title);
        selectMsisdnButton = (Button) findViewById(R.id.button1);
        selectMsisdnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button reports a selection; disabledSelectMsisdnButton gets no click
                // listener.
                presenter.onMsisdnSelected();
            }
        });

        disabledSelectMsisdnButton = findViewById(R.id.button2);

        recyclerView = findViewById(R.id.recyclerView1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Declares that content changes don't alter the RecyclerView's own size, so updateData
        // doesn't force a relayout of the list itself.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation());

        // The app's drawable replaces the default divider; without setDrawable,
        // DividerItemDecoration uses the theme's list divider.
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.v2_divider_32dp);
        dividerItemDecoration.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The presenter's constructor calls setPresenter, so the presenter field is filled before
        // the adapter below is built.
        new SelectPresenter(
                new SelectRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService()
        );

        // The adapter gets the presenter as its Interactions, so it must be created after the
        // presenter exists.
        selectAdapter = new SelectAdapter(presenter);
        recyclerView.setAdapter(selectAdapter);

        // start calls showItems, which uses selectAdapter, so this call must stay after the
        // adapter is set; the key must match the one written in makeIntent.
        presenter.start(getIntent().getStringArrayListExtra("se.talrimex.one.common.INTENT_EXTRA_MSISDNS"));
    }

    @Override
    public void setPresenter(SelectContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List<Item> items) {
        selectAdapter.updateData(items);
    }

    @Override
    public void setSelectMsisdnButtonEnabled(boolean enabled) {
        // Exactly one of the two buttons is visible at any time; INVISIBLE keeps the layout space
        // of the hidden one.
        if (enabled) {
            selectMsisdnButton.setVisibility(View.VISIBLE);
            disabledSelectMsisdnButton.setVisibility(View.INVISIBLE);
        } else {
            selectMsisdnButton.setVisibility(View.INVISIBLE);
            disabledSelectMsisdnButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onToolbarLogoutButtonClicked() {
        presenter.onLogoutButtonClicked();
    }

    /**
     * Only the number strings go into the intent, in the order given, and that order is the order
     * the list shows; an empty input gives an empty list.
     */
    public static Intent makeIntent(Context context, List<UserDetailData.MSISDN> msisdns) {
        ArrayList<String> msisdnList = new ArrayList<>();
        for (UserDetailData.MSISDN msisdn : msisdns) {
            msisdnList.add(msisdn.getMsisdn());
        }
        Intent intent =  new Intent(context, SelectActivity.class);
        intent.putExtra("se.talrimex.one.common.INTENT_EXTRA_MSISDNS", msisdnList);
        return intent;
    }
}
