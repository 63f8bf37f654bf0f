/*
 * Screen that shows group numbers in a vertical list with dividers and asks the user to confirm a
 * logout as the last agent. onCreate builds the list, then constructs a GroupnumberPresenter from
 * Injection-provided tasks and repositories. The new presenter is not stored here, so
 * presenter.start() depends on the presenter calling setPresenter during construction. Presenter
 * results come back through showGroupnumbers and updateGroupnumber. Confirm-dialog answers go back
 * to the presenter through onUserResponse.
 */
package se.talrimex.one.v2.groupnumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.Toast;

import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.BaseActivity;
import se.talrimex.one.v2.Injection;

/**
 * Activity for listing groupnumbers and display their logged in status.
 */
public class GroupnumberActivity extends BaseActivity implements GroupnumberContract.View {
  private GroupnumberContract.Presenter presenter;
  private GroupnumberAdapter groupnumberAdapter;

  private RecyclerView recyclerView;
  private boolean firstTime = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_activity_groupnumber);
    setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_groupnumber);

    // The RecyclerView must be set up before the presenter is built, because setPresenter attaches
    // the adapter to it.
    recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
        recyclerView.getContext(),
        layoutManager.getOrientation());
    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(
        this,
        R.drawable.v2_divider_16dp));
    recyclerView.addItemDecoration(dividerItemDecoration);

    new GroupnumberPresenter(
        Injection.provideUseCaseHandler(),
        this,
        new GroupnumberRouter(this),
        Injection.providerResponseRepository(this),
        Injection.provideUserRepository(),
        Injection.provideGetGroupnumbersLiteTask(),
        Injection.provideGetGroupnumberTask(),

        Injection.provideLoginGroupnumberTask(),
        Injection.provideLogoutGroupnumberTask());

    // presenter is non-null here only because setPresenter ran inside the constructor call above.
    presenter.start();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation behaves exactly like the back button.
    onBackPressed();
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.groupnumber, menu);
    setupOptionsMenu(menu);
    return true;
  }

  @Override
  public void setPresenter(GroupnumberContract.Presenter presenter) {
    this.presenter = presenter;
    // The adapter receives the presenter as its click Interactions, so row clicks reach the
    // presenter directly.
    groupnumberAdapter = new GroupnumberAdapter(this.presenter);
    recyclerView.setAdapter(groupnumberAdapter);
  }

  @Override
  public void showGroupnumbers(List<Item> groupnumbers) {
    groupnumberAdapter.replaceData(groupnumbers);
  }

  @Override
  public void updateGroupnumber(int position, Item item) {
    // position must be a valid index in the list last passed to showGroupnumbers.
    groupnumberAdapter.updateData(position, item);
  }

  @Override
  public void showNotification(int messageId) {
    Toast.makeText(
        getApplicationContext(),
        messageId,
        Toast.LENGTH_LONG).show();
  }

  @Override
  public void showConfirmLogoutAsLastAgentNotification(int messageId) {
    // The user's answer comes back through the two confirm-button callbacks with this same
    // messageId.
    showConfirmNotification(
        messageId,
        R.string.v2_groupnumber_confirm_logout_role_agent,
        R.string.v2_groupnumber_confirm_yes,
        R.string.v2_groupnumber_confirm_no);
  }

  /**
   * Creates the Intent that starts this activity.
   */
  public static Intent makeIntent(Context context) {
    // Builds an explicit Intent that starts this activity.
    return new Intent(context, GroupnumberActivity.class);
  }

  @Override
  public void onConfirmDialogPositiveButtonClick(int messageId) {
    // Returns messageId so the presenter can tell which dialog was answered.
    presenter.onUserResponse(messageId, true);

  }

  @Override
  public void onConfirmDialogNegativeButtonClick(int messageId) {
    presenter.onUserResponse(messageId, false);
  }
}
