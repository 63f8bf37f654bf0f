/*
 * Lets a signed-in user release MSISDNs, chosen from a spinner or typed into a text field, and
 * sign out. Each server action first sets a connect listener on the authentication service and
 * then calls connect; the work runs in onSignedIn through the use case handler. The spinner is
 * filled from the user's details and filled again after every unclaim, and the current spinner
 * choice is kept in selectedMsisdn for the unclaim button. Signing out opens the landing screen
 * and closes this one.
 */
package se.talrimex.one.v2.connectid.unclaim;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.usecase.GetUserDetailsTask;
import se.talrimex.one.common.connectid.usecase.UnclaimUserTask;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.landing.LandingActivity;
import se.talrimex.one.v3.BaseActivity;

public class UnclaimActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private UseCaseHandler useCaseHandler;
    private TaskRepository taskRepository;
    private Spinner spinner;
    private EditText editText;

    /**
     * Set by spinner selection and cleared to an empty string after each unclaim, so the spinner's
     * unclaim button does nothing until a new item is selected.
     */
    private String selectedMsisdn;
    /**
     * Replaced by a new list on each spinner refresh; its positions match the spinner adapter,
     * which onItemSelected relies on.
     */
    public List<String> list;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_unclaim;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spinner = (Spinner) findViewById(R.id.spinner2);
        useCaseHandler = Injection.provideUseCaseHandler();
        taskRepository = Injection.provideTaskRepository();
        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers both the case of no selection yet (null) and a selection cleared after an
                // unclaim (empty).
                if (selectedMsisdn !=null && !selectedMsisdn.isEmpty()){
                    unclaim(selectedMsisdn);
                }
            }
        });

        editText = (EditText) findViewById(R.id.editText);
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the typed number, so an MSISDN that does not appear in the spinner can
                // also be unclaimed.
                unclaim(editText.getText().toString());
            }
        });

        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        populateSpinner();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The index i maps straight into list because the adapter was built from that same list.
        selectedMsisdn = list.get(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void populateSpinner() {
        // The listener must be set before connect so that the signed-in callback reaches this
        // code.
        final AuthenticationService authenticationService = Injection.provideAuthenticationService();
        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData signedInData) {
                useCaseHandler.execute(
                        taskRepository.getUserDetailTask(),
                        new GetUserDetailsTask.RequestValues(signedInData),
                        new UseCase.UseCaseCallback<GetUserDetailsTask.ResponseValue>() {
                            @Override
                            public void onSuccess(GetUserDetailsTask.ResponseValue response) {
                                // A fresh list is built on each call; if the response is
                                // unsuccessful it stays empty and the spinner shows no entries.
                                list = new ArrayList<String>();
                                if (response.isSuccessful()) {
                                    for (UserDetailData.MSISDN msisdnInfo :response.getUserDetailData().getMsisdns()) {
                                        list.add(msisdnInfo.getMsisdn());
                                    }
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(UnclaimActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                                spinner.setAdapter(adapter);
                                // The selection listener is attached only after the adapter
                                // exists, so selection events index into the list just built.
                                spinner.setOnItemSelectedListener(UnclaimActivity.this);
                            }
                        }
                );
            }

            @Override
            public void onError(@Nullable Object o) {

            }

            @Override
            public void onUserNotSignedIn() {

            }
        });
        // Starts the connection; the spinner is filled asynchronously once onSignedIn runs, and
        // nothing happens on error or when no user is signed in.
        authenticationService.connect();
    }

    private void unclaim(final String msisdn) {
        final AuthenticationService authenticationService = Injection.provideAuthenticationService();
        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData signedInData) {
                // The msisdn parameter is captured by the anonymous classes, so the value passed
                // in is the one sent and the one named in the toast.
                useCaseHandler.execute(
                        taskRepository.unclaimUserTask(),
                        new UnclaimUserTask.RequestValues(signedInData, msisdn),
                        new UseCase.UseCaseCallback<UnclaimUserTask.ResponseValue>() {
                            @Override
                            public void onSuccess(UnclaimUserTask.ResponseValue response) {
                                if (response.isSuccessful()) {
                                    // Clearing the selection and refetching the user's details
                                    // makes the spinner list the numbers that remain.
                                    selectedMsisdn = "";
                                    populateSpinner();
                                    Toast.makeText(UnclaimActivity.this, "Successfully unclaimed: " + msisdn, Toast.LENGTH_LONG).show();
                                } else {
                                    selectedMsisdn = "";
                                    populateSpinner();
                                    Toast.makeText(UnclaimActivity.this, "Failed to unclaim: " + msisdn, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                );
            }

            @Override
            public void onError(@Nullable Object o) {

            }

            @Override
            public void onUserNotSignedIn() {

            }
        });
        authenticationService.connect();
    }

    private void logout() {
        final AuthenticationService authenticationService = Injection.provideAuthenticationService();
        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                // On sign-out the landing screen is started and this activity is finished, so back
                // navigation does not return here.
                Intent intent = new Intent(UnclaimActivity.this, LandingActivity.class);
                UnclaimActivity.this.startActivity(intent);
                UnclaimActivity.this.finish();
            }
        });
    }
}
