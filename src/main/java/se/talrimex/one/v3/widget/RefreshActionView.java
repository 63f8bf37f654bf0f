/*
 * Inflates a layout into this LinearLayout and spins its image child with a rotation animation
 * loaded once at construction. Callers toggle the spin with startAnimation and stopAnimation,
 * which both act on that same child.
 */
package se.talrimex.one.v3.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import se.talrimex.one.R;

public class RefreshActionView extends LinearLayout{

    View imageView;
    private Animation rotateAnimation;

    public RefreshActionView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded once here and reused by every startAnimation call.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation);
        LayoutInflater.from(context).inflate(R.layout.v3_refresh_action_view, this, true);

        // If the inflated layout has no view with this id, imageView stays null and both start and
        // stop would throw.
        imageView = findViewById(R.id.RefreshImageView);
    }

    public void startAnimation() {
        imageView.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        imageView.clearAnimation();
    }

}
