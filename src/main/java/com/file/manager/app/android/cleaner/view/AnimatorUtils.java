/*
 * Builds and starts property animations for the cleaner's scan and clean screens, scaling,
 * rotating and sliding circles, rows and bars. Each method creates its own animators and starts
 * them at once. Where a method returns the AnimatorSet, callers can use it to cancel or listen.
 * Changes to visibility and images are left to the listener classes, which are hung on single
 * animators or on sets so they fire at the matching moment. The methods work on views the caller
 * passes in, except that cleanAnim looks its three circles up by id inside the container.
 */
package com.file.manager.app.android.cleaner.view;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.file.manager.app.android.R;

public final class AnimatorUtils {
    /**
     * All three views grow together from nothing to full size over 1.5 s; each of the three
     * animators is driven by the same two value holders.
     */
    public static AnimatorSet scaleIn(View scrollView, View bigCircle, View smallCircle) {
        final AnimatorSet animatorSet        = new AnimatorSet();
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        animatorSet.playTogether(
                ObjectAnimator.ofPropertyValuesHolder(scrollView,scaleX,
                        scaleY).setDuration(1500),
                ObjectAnimator.ofPropertyValuesHolder(bigCircle,scaleX,
                        scaleY).setDuration(1500),
                ObjectAnimator.ofPropertyValuesHolder(smallCircle,scaleX,
                        scaleY).setDuration(1500));
        animatorSet.start();
        return animatorSet;
    }

    /**
     * The junk row drops 1000 px over 800 ms and is set GONE, and then the memory row does the
     * same. The sequence lasts 1.6 s and leaves both rows out of the layout.
     */
    public static AnimatorSet listViewDown(View memoryItem, View rubbishItem) {
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rubbishDownAnim = ObjectAnimator.ofFloat(rubbishItem, "translationY", 0f,1000f);
        rubbishDownAnim.setDuration(800);
        rubbishDownAnim.addListener(new GoneOnEndListener(rubbishItem));

        ObjectAnimator memoryDownAnim = ObjectAnimator.ofFloat(memoryItem, "translationY", 0f,1000f);
        memoryDownAnim.setDuration(800);
        memoryDownAnim.addListener(new GoneOnEndListener(memoryItem));

        animatorSet.playSequentially(rubbishDownAnim, memoryDownAnim);
        animatorSet.start();
        return animatorSet;
    }


    /**
     * playSequentially orders smaller (300 ms), bigger (500 ms), one accelerating spin of the big
     * circle (1 s) and then its endless spin. The two play() calls hang the endless fan rotation
     * and the pulsing line on those spins. ScanStartListener swaps in the scanning drawables when
     * bigger starts, 300 ms in. Several children repeat forever, so the returned set never ends by
     * itself and has to be cancelled to stop.
     */
    public static AnimatorSet cleanAnim(View container){
        final AnimatorSet animatorSet = new AnimatorSet();

        final ImageView lineCircle = (ImageView) container.findViewById(R.id.scaning_line_circle);
        final ImageView baibianCircle = (ImageView) container.findViewById(R.id.scaning_baibian_circle);
        final ImageView shanxingCircle = (ImageView) container.findViewById(R.id.scaning_shanxing_circle);

        // Shrinks the container to half size and 30% opacity.
        ObjectAnimator smaller = ObjectAnimator.ofPropertyValuesHolder(container,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f)
        ).setDuration(300);

        ObjectAnimator bigger = ObjectAnimator.ofPropertyValuesHolder(container,
                PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f)
        ).setDuration(500);
        bigger.addListener(new ScanStartListener(lineCircle, baibianCircle, shanxingCircle));

        ObjectAnimator baibianRotate = ObjectAnimator.ofFloat(baibianCircle, "rotation", 0f,359f);
        baibianRotate.setDuration(1000);
        baibianRotate.setInterpolator(new AccelerateInterpolator());

        final ObjectAnimator shanxingRotate1 = ObjectAnimator.ofFloat(shanxingCircle, "rotation", 0f,359f);
        shanxingRotate1.setDuration(600).setInterpolator(new LinearInterpolator());
        shanxingRotate1.setRepeatCount(ObjectAnimator.INFINITE);
        shanxingRotate1.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator baibianRotate2 = ObjectAnimator.ofFloat(baibianCircle, "rotation", 0f,359f);
        baibianRotate2.setDuration(500).setInterpolator(new LinearInterpolator());
        baibianRotate2.setRepeatCount(ObjectAnimator.INFINITE);
        baibianRotate2.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator shanxingRotate2 = ObjectAnimator.ofFloat(shanxingCircle, "rotation",
                0f,359f);
        shanxingRotate2.setDuration(500).setInterpolator(new LinearInterpolator());
        shanxingRotate2.setRepeatCount(ObjectAnimator.INFINITE);
        shanxingRotate2.setRepeatMode(ObjectAnimator.RESTART);

        // REVERSE repeat plays 0.98, 1.02, 0.92 and then back again, so the line breathes instead
        // of snapping back to 0.98 each cycle.
        ObjectAnimator lineAnim = ObjectAnimator.ofPropertyValuesHolder(lineCircle,
                PropertyValuesHolder.ofFloat("scaleX", 0.98f, 1.02f, 0.92f),
                PropertyValuesHolder.ofFloat("scaleY", 0.98f, 1.02f, 0.92f)
        ).setDuration(500);

        lineAnim.setRepeatCount(ObjectAnimator.INFINITE);
        lineAnim.setRepeatMode(ObjectAnimator.REVERSE);

        animatorSet.play(baibianRotate).with(shanxingRotate1)
                .with(lineAnim);

        animatorSet.play(baibianRotate2).with(shanxingRotate1);

        animatorSet.playSequentially(smaller, bigger, baibianRotate, baibianRotate2);
        animatorSet.start();

        return animatorSet;
    }

    /**
     * The ARGB evaluator blends each color channel separately; interpolating the packed ints
     * directly would pass through unrelated hues between the two colors.
     */
    public static void redToGreenBg(View targetView) {
        ObjectAnimator anim = ObjectAnimator.ofInt(targetView, "backgroundColor",
                targetView.getResources().getColor(R.color.color_scan_result),
                targetView.getResources().getColor(R.color.defaultColor));
        //这个是持续时间，1000就代表1秒
        anim.setDuration(3500);
        //这句是设置颜色渐变的估值器，就是起始颜色值到终点颜色值过度的时候颜色变化会跟这个有关系
        anim.setEvaluator(new ArgbEvaluator());
        //然后开始动画
        anim.start();
    }

    /**
     * Brings the memory row and then the junk row up from below while the scan starts; each row
     * turns visible as its slide begins.
     */
    public AnimatorSet upMemGreenToRed(View memoryItem, View rubbishItem) {
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator memoryUpAnim = ObjectAnimator.ofFloat(memoryItem, "translationY", 1000f, 0f);
        memoryUpAnim.setDuration(500);
        memoryUpAnim.addListener(new VisibleOnStartListener(memoryItem));

        ObjectAnimator rubbishUpAnim = ObjectAnimator.ofFloat(rubbishItem, "translationY", 1000f, 0f);
        rubbishUpAnim.setDuration(500);
        rubbishUpAnim.addListener(new VisibleOnStartListener(rubbishItem));

        // The memory row slides first. The junk row keeps its current state until its own slide
        // starts at 500 ms, and the whole set takes 1 s.
        animatorSet.playSequentially(memoryUpAnim, rubbishUpAnim);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * The opening of the scan: the circle grows in, the line pulses and the big circle spins
     * three times while the size texts fade in. The small circle stays hidden until the scan ends.
     */
    public static AnimatorSet showCenterCircleAnim(View circle, ImageView lineCircle, ImageView baibianCircle, ImageView shanxingCircle,
                                                   View scanStatus, View scanSize, View scanUnit) {
        final AnimatorSet animatorSet = new AnimatorSet();
        shanxingCircle.setVisibility(View.INVISIBLE);
        lineCircle.setVisibility(View.VISIBLE);

        ObjectAnimator circleIn = ObjectAnimator.ofPropertyValuesHolder(circle,
                PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).setDuration(500);

        ObjectAnimator baibianRotate = ObjectAnimator.ofFloat(baibianCircle, "rotation", 0f, 359f);
        baibianRotate.setDuration(1000).setInterpolator(new LinearInterpolator());
        // A repeat count of 2 means three turns, 3 s in all; they begin after circleIn, so the set
        // lasts 3.5 s.
        baibianRotate.setRepeatCount(2);

        ObjectAnimator lineAnim = ObjectAnimator.ofPropertyValuesHolder(lineCircle,
                PropertyValuesHolder.ofFloat("scaleX", 0.98f, 1.02f, 0.98f),
                PropertyValuesHolder.ofFloat("scaleY", 0.98f, 1.02f, 0.98f)).setDuration(1000);
        // Three 1 s runs, the same span as the spin.
        lineAnim.setRepeatCount(2);

        animatorSet.play(circleIn).with(ObjectAnimator.ofFloat(scanStatus, "alpha", 0f, 1f).setDuration(500))
                .with(ObjectAnimator.ofFloat(scanSize, "alpha", 0f, 1f).setDuration(500))
                .with(ObjectAnimator.ofFloat(scanUnit, "alpha", 0f, 1f).setDuration(500));
        // The spin and the pulse wait for circleIn to end, while the three texts fade in alongside
        // circleIn.
        animatorSet.play(baibianRotate).with(lineAnim).after(circleIn);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * The end of the scan: the circle pulses and the big circle spins once; at the end the circles
     * take their finished look (ScanEndListener).
     */
    public static AnimatorSet startScanningAnim(View circle, ImageView lineCircle, ImageView baibianCircle, ImageView shanxingCircle) {
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(circle,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)).setDuration(500);
        ObjectAnimator baibianRotate = ObjectAnimator.ofFloat(baibianCircle, "rotation", 0f, 359f);
        baibianRotate.setDuration(500).setInterpolator(new AccelerateInterpolator());

        // Both last 500 ms, so the set ends, and ScanEndListener fires once, when the pair
        // finishes.
        animatorSet.playTogether(pulse, baibianRotate);
        animatorSet.addListener(new ScanEndListener(lineCircle, baibianCircle, shanxingCircle));
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Shows the selection bar rising from the bottom and pulses the status text.
     */
    public static AnimatorSet showScanText(View selectedLayout, View scanStatus) {
        final AnimatorSet animatorSet = new AnimatorSet();

        // Starts 300 px below its resting place, the same offset that down() moves a view to.
        ObjectAnimator layoutUp = ObjectAnimator.ofFloat(selectedLayout, "translationY", 300f, 0f);
        layoutUp.setDuration(500);
        layoutUp.addListener(new VisibleOnStartListener(selectedLayout));

        ObjectAnimator statusPulse = ObjectAnimator.ofPropertyValuesHolder(scanStatus,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)).setDuration(500);

        animatorSet.playTogether(layoutUp, statusPulse);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Unfolds a list downward from its top edge, 100 ms per row and at most one second.
     */
    public static void expand(View list, int count) {
        // With the pivot on the top edge, the scale grows downward instead of out from the middle.
        list.setPivotY(0f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(list, "scaleY", 0f, 1f);
        // Examples: count 4 gives 400 ms, count 15 is capped at 1000 ms, and count 0 jumps
        // straight to full height. A negative count gives a negative duration, which setDuration
        // rejects with an exception.
        anim.setDuration(Math.min(count * 100L, 1000L));
        anim.start();
    }

    /**
     * Slides the view 300 px down over 1 s without hiding it; the view keeps that offset
     * afterwards.
     */
    public static void down(View targetView){
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "translationY",
                0f,300f);
        anim.setDuration(1000);
        anim.start();
    }
}
