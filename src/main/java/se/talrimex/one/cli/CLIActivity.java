/*
 * Shows and changes the CLI setting for the signed-in account by starting OneService with an
 * action string and reacting to the replies that arrive in handleResponse and onError. onCreate
 * wires the spinner and submit button, registers both action names, and starts a load that opens
 * progress dialog 0. handleResponse fills the spinner, records which index is active and decides
 * whether editing is allowed. Submitting sends the selected setting's API parameter, and a
 * successful save closes the screen with RESULT_OK. mDialogTitle and mDialogMessage must be set
 * before showDialog(0), because onPrepareDialog reads them.
 */
package se.talrimex.one.cli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.adapters.CLIAdapter;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.gson.GCLISetting;
import se.talrimex.one.gson.GCLISettings;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.manual.ManualDetailActivity;
import se.talrimex.one.manual.ManualEntry;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.FontUtils;

public class CLIActivity extends ActivityBase {

  private Spinner mCLISpinner;
  private Button mSubmitButton;
  private TextView mOneAccountInfoText;
  /**
   * String resource ids read by onPrepareDialog each time dialog 0 is shown; loadCliSettings and
   * setCliSetting overwrite them just before showing it, so one dialog serves both loading and
   * saving.
   */
  private int mDialogTitle;
  private int mDialogMessage;
  /**
   * Spinner position of the setting currently active, taken from the last load reply; it stays 0
   * until that reply arrives.
   */
  private int mActiveIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cli);

    Typeface typefaceRegular = FontUtils.loadFont(FontUtils.Font.REGULAR, getAssets());
    Typeface typefaceLight = FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets());

    TextView CLIHintText = (TextView) findViewById(R.id.CLIHintText);
    CLIHintText.setTypeface(typefaceRegular);

    mSubmitButton = (Button) findViewById(R.id.SubmitButton);
    mSubmitButton.setTypeface(typefaceLight);
    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setCliSetting();
      }
    });

    mOneAccountInfoText = (TextView) findViewById(R.id.CLIHelpText);

    mCLISpinner = (Spinner) findViewById(R.id.CLISpinner);
    mCLISpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Submit is enabled only when the selection differs from the active setting, so the
        // current value can't be re-sent; with active index 2, picking 2 disables the button and
        // picking 1 enables it.
        if (position == mActiveIndex) {
          mSubmitButton.setEnabled(false);
        } else {
          mSubmitButton.setEnabled(true);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) { }
    });

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The same strings are used below as intent actions and are matched in handleResponse and
    // onError.
    registerForApiActions(
        "ACTION_GET_CLI_SETTINGS",
        "ACTION_SET_CLI_SETTING"
    );

    loadCliSettings();

    AnalyticsWrapper.trackEvent(this,
        AnalyticsEvent.EXTENDED_CLI_VIEW.appendOrigin(getActivityOrigin().getValue()), null);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Only id 0 is used, as the progress dialog; its title and message are refreshed here because
    // a managed dialog instance is reused across showDialog calls.
    if (id == 0) {
      ProgressDialog progressDialog = (ProgressDialog) dialog;

      progressDialog.setTitle(mDialogTitle);
      progressDialog.setMessage(getString(mDialogMessage));
    }
  }

  private void setCliSetting() {
    // Spinner items are GCLISetting objects placed there by the CLIAdapter set in handleResponse.
    GCLISetting setting = (GCLISetting) mCLISpinner.getSelectedItem();
    String cli = setting.toApiParameter();

    // A null API parameter sends nothing: no dialog, no service request and no analytics event.
    if (cli != null) {
      OneApplication app = (OneApplication) getApplication();

      Intent intent = new Intent(this, OneService.class);
      intent.setAction("ACTION_SET_CLI_SETTING");
      intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
      intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
      intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
      intent.putExtra("INTENT_EXTRA_POST_DATA", cli);

      // Set before showDialog(0) so onPrepareDialog shows the saving texts rather than the loading
      // ones.
      mDialogTitle = R.string.dialog_saving_cli_title;
      mDialogMessage = R.string.dialog_saving_cli_message;

      super.showDialog(0);

      startService(intent);

      AnalyticsWrapper.trackEvent(this,
          AnalyticsEvent.EXTENDED_CLI_SET.appendOrigin(getActivityOrigin().getValue()), null);
    }
  }

  private void loadCliSettings() {
    mDialogTitle = R.string.dialog_loading_cli_title;
    mDialogMessage = R.string.dialog_loading_cli_message;
    super.showDialog(0);
    OneApplication app = (OneApplication) getApplication();
    Intent intent = new Intent(this, OneService.class);
    intent.setAction("ACTION_GET_CLI_SETTINGS");
    intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
    intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
    intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
    startService(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.cli_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Home closes the screen and help opens the CLI manual entry; both cases still return the base
    // class result.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menu_help:
        startActivity(ManualDetailActivity.makeIntent(this, ManualEntry.CLI));
        break;
    }

    return super.onOptionsItemSelected(item);

  }

  @Override
  protected boolean onError(final String action, ErrorResponse errorResponse) {
    boolean errorIsHandled = true;

    // Only a failed load is handled here, with a non-cancelable alert whose OK closes the screen,
    // since nothing can be shown without settings; other actions, including a failed save, return
    // false and are left to the base class.
    if ("ACTION_GET_CLI_SETTINGS".equals(action)) {
      AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
      errorBuilder.setTitle(R.string.dialog_failed_cli_title);
      errorBuilder.setMessage(getString(R.string.dialog_failed_cli_message) + getExtraErrorCode());
      errorBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
              finish();
            }
        }
      );

      errorBuilder.setCancelable(false);
      // The progress dialog is dismissed first so the alert doesn't appear beneath it.
      super.dismissActiveDialog();
      AlertDialog errorDialog = errorBuilder.create();
      errorDialog.show();
    } else {
      errorIsHandled = false;
    }

    return errorIsHandled;
  }

  @Override
  protected void handleResponse(String action, Response response)
      throws Exception {
    if ("ACTION_GET_CLI_SETTINGS".equals(action)) {
      dismissActiveDialog();
      // The reply message is JSON parsed into GCLISettings.
      GCLISettings settings = new Gson().fromJson(response.getMessage(),
          GCLISettings.class);

      mActiveIndex = settings.getActiveIndex();
      mCLISpinner.setAdapter(new CLIAdapter(settings.getAvailableSettings()));
      // The spinner starts on the active setting, which matches mActiveIndex and leaves submit
      // disabled through the listener rule.
      mCLISpinner.setSelection(mActiveIndex);

      // When changes aren't allowed, the spinner is locked, submit is hidden and the help text is
      // shown; otherwise submit is shown and the help text is emptied.
      if (!settings.canChangeSettings()) {
        mCLISpinner.setEnabled(false);
        mSubmitButton.setVisibility(View.GONE);
        mOneAccountInfoText.setVisibility(View.VISIBLE);
      } else {
        mSubmitButton.setVisibility(View.VISIBLE);
        mOneAccountInfoText.setText("");
      }

    } else if ("ACTION_SET_CLI_SETTING".equals(action)) {
      Toast.makeText(this, R.string.cli_settings_saved_toast, Toast.LENGTH_SHORT).show();
      setResult(Activity.RESULT_OK);
      // GOne.invalidate is given the save action name before finish, and the caller receives
      // RESULT_OK.
      GOne.invalidate("ACTION_SET_CLI_SETTING");
      finish();
    }
  }
}
