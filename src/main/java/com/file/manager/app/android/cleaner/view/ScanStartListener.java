/*
 * Switches the circles to their scanning look as its animation starts: it shows the line and sets
 * the scanning drawables on the big and fan circles. cleanAnim attaches it to the grow-back step,
 * so the swap happens while the container is at 0.4 scale. Only the start callback does anything,
 * and the constructor is package-private.
 */
package com.file.manager.app.android.cleaner.view;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.file.manager.app.android.R;

public final class ScanStartListener implements Animator.AnimatorListener {
    private ImageView lineView;
    private ImageView baibianView;
    private ImageView shanxingView;

    ScanStartListener(ImageView lineView, ImageView baibianView, ImageView shanxingView) {
        this.lineView = lineView;
        this.baibianView = baibianView;
        this.shanxingView = shanxingView;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        this.lineView.setVisibility(View.VISIBLE);
        this.baibianView.setImageResource(R.drawable.scaning_baibian_circle);
        this.shanxingView.setImageResource(R.drawable.scaning_shanxing_circle);
    }
}
