/*
 * Handles the add and remove steps of RecyclerView item animations by tracking holders in four
 * lists: those waiting for runPendingAnimations and those whose hook animation is running.
 * animateRemove and animateAdd queue holders. runPendingAnimations then starts the removals, then
 * the superclass moves and changes, then the additions. A running holder is finished either by
 * endAnimation or by its listener's onAnimationEnd. Each path dispatches only if its list removal
 * succeeded, so a holder is reported finished once, and every finish ends with finishWhenDone.
 */
package com.file.manager.app.android.cleaner.view;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView item animator whose removals and additions are animated by the subclass hooks
 * (animateRemoveImpl, preAnimateAddImpl, animateAddImpl); moves and changes stay with
 * DefaultItemAnimator. A hook's animation must end in DefaultRemoveVpaListener or
 * DefaultAddVpaListener, which finish the holder and reset its view.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * Left for the subclass hooks to use; it is linear unless a subclass replaces it.
     */
    protected Interpolator mInterpolator = new LinearInterpolator();

    /**
     * Removals queued by animateRemove and waiting for the next runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    /**
     * Holders whose hook animation has started but whose finish has not been dispatched; being in
     * this list is what lets exactly one path dispatch the finish.
     */
    private final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();

    /**
     * Starts the remove animation of a holder already in mRemoveAnimations; it must set a
     * DefaultRemoveVpaListener or the holder is never finished and isRunning stays true.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /** Puts an added item's view where its add animation starts. */
    protected abstract void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Starts the add animation of a holder already in mAddAnimations; it must set a
     * DefaultAddVpaListener so the holder gets finished.
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // A recycled holder may still be animating, so that animation is ended before the holder
        // is queued again; returning true asks RecyclerView to call runPendingAnimations.
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The view is moved to its start state at queue time, before runPendingAnimations starts
        // the add.
        preAnimateAddImpl(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Iterating a copy lets the pending list be cleared, and lets a hook end animations,
        // without disturbing the loop; each holder enters mRemoveAnimations before its hook runs,
        // so an end callback always finds it there.
        List<RecyclerView.ViewHolder> removals = new ArrayList<>(mPendingRemovals);
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : removals) {
            mRemoveAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        // The superclass's pending moves and changes start after the removals and before the
        // additions.
        super.runPendingAnimations();
        List<RecyclerView.ViewHolder> additions = new ArrayList<>(mPendingAdditions);
        mPendingAdditions.clear();
        for (RecyclerView.ViewHolder holder : additions) {
            mAddAnimations.add(holder);
            animateAddImpl(holder);
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // cancels the view's running animation, whose listener then finishes the holder
        super.endAnimation(item);
        // The single | removes the holder from both lists even when the first held it. If the
        // cancelled animation's listener already finished the holder, both removals fail and
        // nothing is dispatched twice.
        if (mPendingRemovals.remove(item) | mRemoveAnimations.remove(item)) {
            clear(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (mPendingAdditions.remove(item) | mAddAnimations.remove(item)) {
            clear(item.itemView);
            dispatchAddFinished(item);
        }
        finishWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from these lists; running
        // animations are cancelled so their listeners finish them.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRemoveAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mAddAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        // Running while any of the four lists still holds a holder, besides what the superclass
        // runs.
        return super.isRunning() || !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty();
    }

    private void finishWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Puts a view back to its resting state, for reuse by another item. */
    static void clear(View v) {
        ViewCompat.setAlpha(v, 1f);
        ViewCompat.setScaleX(v, 1f);
        ViewCompat.setScaleY(v, 1f);
        ViewCompat.setTranslationX(v, 0f);
        ViewCompat.setTranslationY(v, 0f);
        ViewCompat.setRotation(v, 0f);
        // a start delay set by a hook would otherwise carry over to the next animation of the view
        ViewCompat.animate(v).setStartDelay(0);
    }

    /**
     * Ends a hook's removal: cancel only resets the view, and the finish is left to the end
     * callback.
     */
    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mHolder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The listener is detached first so a later animation on the reused view does not
            // report to this holder.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            // The dispatch happens only if endAnimation has not already taken the holder out.
            if (mRemoveAnimations.remove(mHolder)) {
                dispatchRemoveFinished(mHolder);
                finishWhenDone();
            }
        }
    }

    /**
     * The add counterpart of DefaultRemoveVpaListener, working on mAddAnimations.
     */
    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mHolder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            if (mAddAnimations.remove(mHolder)) {
                dispatchAddFinished(mHolder);
                finishWhenDone();
            }
        }
    }
}
