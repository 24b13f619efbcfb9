/*
 * Animates RecyclerView item changes as slides along the x axis, staggered by position. A removed
 * item slides right by its root view's width over 500 ms, delayed a quarter of the remove duration
 * per old position. For example, position 3 with a 400 ms remove duration starts 300 ms late.
 * Added items are first pushed off by that width, then slide back with the same stagger.
 */
package com.file.manager.app.android.cleaner.view;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public final class SlideInRightAnimator extends BaseItemAnimator {
    public SlideInRightAnimator() {
    }

    protected final void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).translationX(holder.itemView.getRootView().getWidth())
                .setDuration(500).setInterpolator(this.mInterpolator).setListener(new BaseItemAnimator.DefaultRemoveVpaListener(holder))
                .setStartDelay(Math.abs(holder.getOldPosition() * this.getRemoveDuration() / 4L)).start();
    }
    protected final void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationX(holder.itemView, holder.itemView.getRootView().getWidth());
    }

    protected final void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).translationX(0.0F).setDuration(this.getAddDuration()).setInterpolator(this.mInterpolator).setListener(new BaseItemAnimator.DefaultAddVpaListener(holder)).setStartDelay(Math.abs(holder.getAdapterPosition() * this.getAddDuration() / 4L)).start();
    }

}
