/*
 * Makes the view visible as soon as its animation starts, so a view parked off screen appears only
 * once its slide begins. The other callbacks do nothing.
 */
package com.file.manager.app.android.cleaner.view;

import android.animation.Animator;
import android.view.View;

public final class VisibleOnStartListener implements Animator.AnimatorListener
{
    private View view;

    public VisibleOnStartListener(View view)
    {
        this.view = view;
    }

    public final void onAnimationCancel(Animator animator)
    {
    }

    public final void onAnimationEnd(Animator animator)
    {
    }

    public final void onAnimationRepeat(Animator animator)
    {
    }

    public final void onAnimationStart(Animator animator)
    {
        this.view.setVisibility(View.VISIBLE);
    }
}
