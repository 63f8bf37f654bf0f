/*
 * First-run onboarding screen with a swipeable pager of three fixed pages, a dot indicator and a
 * close button that shows only on the last page. A tap on close goes to the presenter, which
 * records that onboarding is done and routes to the landing screen. The presenter is built at the
 * end of onCreate with a router around this activity and dependencies from Injection. Its
 * constructor calls setPresenter on this activity, which stores the presenter and starts it.
 */
package se.talrimex.one.v2.connectid.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import se.talrimex.one.R;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.onboarding.view.model.Page;
import se.talrimex.one.v3.ConnectIdBaseActivity;

public class OnboardingActivity extends ConnectIdBaseActivity
        implements OnboardingContract.View {

    private OnboardingContract.Presenter presenter;
    private Button closeButton;

    @Override
    protected int getContentView() {
        return R.layout.v2_activity_connectid_onboarding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time; the presenter is assigned later in onCreate,
                // before any click can happen.
                presenter.onCloseButtonClicked();
            }
        });

        // The order of this list is the swipe order, and the close-button rule below uses
        // pages.size(), so adding a page moves the button to the new last page.
        List<Page> pages = new ArrayList<>();
        pages.add(new Page(R.layout.v2_view_onboarding_page, R.drawable.ic_telenor_blue, R.drawable.ic_onboarding_1,
                R.string.v2_connect_id_onboarding_1_title, R.string.v2_connect_id_onboarding_1_description));
        pages.add(new Page(R.layout.v2_view_onboarding_page, R.drawable.ic_telenor_blue, R.drawable.ic_onboarding_2,
                R.string.v2_connect_id_onboarding_2_title, R.string.v2_connect_id_onboarding_2_description));
        pages.add(new Page(R.layout.v2_view_onboarding_page, R.drawable.ic_telenor_blue, R.drawable.ic_onboarding_3,
                R.string.v2_connect_id_onboarding_3_title, R.string.v2_connect_id_onboarding_3_description));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three pages the last index is 2, so position 2 shows the button and
                // positions 0 and 1 hide it. INVISIBLE, not GONE, keeps its space in the layout,
                // so the screen does not shift.
                if (position == pages.size() - 1) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);

        // The constructor calls setPresenter, so start has already run by the time this assignment
        // stores the same object again.
        presenter = new OnboardingPresenter(
                new OnboardingRouterImpl(this),
                this,
                Injection.provideUseCaseHandler(),
                Injection.provideTaskRepository(),
                Injection.provideAppStateRepository(),
                Injection.provideAuthenticationService());
    }

    @Override
    public void setPresenter(OnboardingContract.Presenter presenter) {
        this.presenter = presenter;
        // Called from inside the presenter's constructor, so start runs before that constructor
        // returns.
        this.presenter.start();
    }

    public static Intent makeIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
    }
}
