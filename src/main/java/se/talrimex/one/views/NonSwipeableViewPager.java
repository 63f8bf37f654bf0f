/*
 * Blocks paging by the user by refusing both intercepted and direct touch events while swiping is
 * off; setCurrentItem still works.
 */
package se.talrimex.one.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be made to change only from code, not by swiping.
 */
public class NonSwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the page's children instead of being taken as a
        // drag.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
