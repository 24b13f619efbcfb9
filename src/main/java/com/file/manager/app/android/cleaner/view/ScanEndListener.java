/*
 * Gives the scan circles their finished look when the animation ends: it hides the line, switches
 * the big circle to the scanned drawable and shows the small circle. The views are fixed at
 * construction, and cancel, repeat and start are ignored. Android reports an end after a cancel
 * too, so a cancelled set still applies this look.
 */
package com.file.manager.app.android.cleaner.view;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.file.manager.app.android.R;

public final class ScanEndListener implements Animator.AnimatorListener {
    private ImageView lineView;
    private ImageView bigCircleView;
    private ImageView smallCircleView;

    public ScanEndListener(ImageView lineView, ImageView bigCircleView, ImageView smallCircleView) {
        this.lineView = lineView;
        this.bigCircleView = bigCircleView;
        this.smallCircleView = smallCircleView;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        this.lineView.setVisibility(View.GONE);
        this.bigCircleView.setImageResource(R.drawable.scaned_big_circle);
        this.smallCircleView.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
