/*
 * Adapts a list of pages to a ViewPager. Each page view is inflated from that page's own layout,
 * filled with its icon, title, description and image, and added to the container. The view itself
 * is returned as the key object, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package se.talrimex.one.v2.connectid.onboarding;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.v2.connectid.onboarding.view.model.Page;

public class OnboardingPagerAdapter extends PagerAdapter {

    /**
     * Kept as given, without a copy; getCount reports its current size.
     */
    private List<Page> pages;

    public OnboardingPagerAdapter(List<Page> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Page page = pages.get(position);
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is false because the view is added to the container explicitly below, as
        // instantiateItem must do.
        final View view = inflater.inflate(page.getLayoutResId(), container, false);

        bindItem(view, position);

        container.addView(view);
        return view;
    }

    private void bindItem(final View view, int position) {
        Page page = pages.get(position);
        ((ImageView) view.findViewById(R.id.onboardingIconImageView)).setImageResource(page.getIconResId());
        ((TextView) view.findViewById(R.id.onboardingTitleTextView)).setText(page.getTitleResId());
        ((TextView) view.findViewById(R.id.onboardingDescriptionTextView)).setText(page.getDescriptionResId());
        ((ImageView) view.findViewById(R.id.onboardingDescriptionImageView)).setImageResource(page.getImageResId());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
