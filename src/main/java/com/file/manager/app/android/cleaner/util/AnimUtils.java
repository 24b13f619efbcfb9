package com.file.manager.app.android.cleaner.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small layout animations of the result screens.
 */
public final class AnimUtils {

    /** Moves the view up by distance pixels in 500 ms; it stays there. */
    public static void upTo(View view, int distance) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), view.getTranslationY() - distance);
        anim.setDuration(500);
        anim.start();
    }

    /** Animates the view's height from one pixel size to another in 500 ms. */
    public static void scale(final View view, int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
}
