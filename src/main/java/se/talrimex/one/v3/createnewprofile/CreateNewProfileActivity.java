/*
 * Supplies the layout and menu resource ids the base activity uses to build this screen, and keeps
 * the presenter given through setPresenter so that getPresenter can return it.
 */
package se.talrimex.one.v3.createnewprofile;

import se.talrimex.one.R;
import se.talrimex.one.v3.BaseV3Activity;

public class CreateNewProfileActivity extends BaseV3Activity implements CreateNewProfileContract.View {

    private CreateNewProfileContract.Presenter presenter;

    @Override
    protected int getContentViewResId() {
        return R.layout.v3_create_new_profile_activity;
    }

    @Override
    public void showProfile() {

    }

    @Override
    public void setPresenter(CreateNewProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public CreateNewProfileContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.v3_create_new_profile;
    }

    @Override
    protected boolean onRefreshMenuItemSelected() {
        // Returning true reports the refresh selection as consumed.
        return true;
    }
}
