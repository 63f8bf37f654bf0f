/*
 * Sets up activities that use a custom toolbar and an optional refresh menu item with a spinning
 * action view. onCreate sets the subclass's layout first and then finds the toolbar in it. The
 * toolbar shows the activity title in its own text view, with an up arrow or a logo. The menu hook
 * records the refresh item, and the refresh helpers swap its action view to start and stop the
 * spinner.
 */
package se.talrimex.one.v3;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.v3.widget.RefreshActionView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseV3Activity extends AppCompatActivity {

    private Toolbar toolbar;
    private MenuItem refreshMenuItem;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets font attributes in layouts and styles
        // take effect for this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());
        // boot must follow setContentView, because it finds the toolbar among the views just set.
        boot();
    }

    private void boot() {
        toolbar = getToolbar();
        if (hasToolbar()) {
            setupToolbar();
        }
    }

    private void setupToolbar() {
        // The built-in title is hidden, and the activity title goes into the toolbar's own text
        // view instead.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        // An up arrow is shown only when the activity declares a parent; otherwise the logo is
        // shown as the icon.
        if (getParentActivityIntent() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_arrow);
        } else {
            actionBar.setIcon(R.drawable.ic_actionbar_logo);
        }

        TextView titleTextView = toolbar.findViewById(R.id.ToolbarTitleTextView);
        titleTextView.setText(getTitle());

    }

    private void setupRefreshMenuItem() {
        System.out.println("xxx setupRefreshMenuItem");

    }

    private boolean hasToolbar() {
        return toolbar != null;
    }

    private boolean hasRefreshMenuItem() {
        return refreshMenuItem != null;
    }

    protected abstract int getContentViewResId();

    private Toolbar getToolbar() {
        // Two id spellings are tried in order; if neither exists, the toolbar stays null and no
        // toolbar setup runs.
        Toolbar toolbar = findViewById(R.id.Toolbar);
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        // refreshMenuItem is null when the menu has no MenuRefresh item, and then both refresh
        // helpers do nothing.
        refreshMenuItem = menu.findItem(R.id.MenuRefresh);
        if (hasRefreshMenuItem()) {
            setupRefreshMenuItem();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MenuRefresh) {
            // Subclasses return true from onRefreshMenuItemSelected to get the spinner; the tap is
            // consumed either way.
            if (onRefreshMenuItemSelected()) {
                startRefreshAnimation();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_profiles) {
            // Choosing the profiles item stops any spinner, then falls through to the default
            // handling.
            stopRefreshAnimation();
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getMenuResId() {
        return R.menu.v3_base_activity;
    }

    protected boolean onRefreshMenuItemSelected() {
        return false;
    }

    protected void startRefreshAnimation() {
        // The action view check means a second start while one spinner runs does nothing.
        if (hasRefreshMenuItem() && refreshMenuItem.getActionView() == null) {
            refreshMenuItem.setActionView(new RefreshActionView(this));
            ((RefreshActionView) refreshMenuItem.getActionView()).startAnimation();
        }
    }

    protected void stopRefreshAnimation() {
        if (hasRefreshMenuItem() && refreshMenuItem.getActionView() != null) {
            ((RefreshActionView) refreshMenuItem.getActionView()).stopAnimation();
            // Clearing the action view restores the normal icon and lets the next start create a
            // new spinner.
            refreshMenuItem.setActionView(null);
        }
    }
}
