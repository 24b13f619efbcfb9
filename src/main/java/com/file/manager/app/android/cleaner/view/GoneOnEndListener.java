/*
 * Sets the view to GONE, out of layout, when its animation ends; the other callbacks do nothing.
 * Android also reports an end after a cancel, so a cancelled animation still hides the view.
 */
package com.file.manager.app.android.cleaner.view;

import android.animation.Animator;
import android.view.View;

final class GoneOnEndListener implements Animator.AnimatorListener {
    private View view;

    GoneOnEndListener(View view) {
        this.view = view;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
