package com.file.manager.app.android.extra;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads one banner ad for a screen and puts it into the screen's container once it has loaded.
 */
public final class AdmobManager {
    private final AdView adView;
    private ViewGroup container;
    private boolean loaded;

    private AdmobManager(Context context, String unitId, int width, int height) {
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                attach();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** A medium rectangle (300 x 250 dp) ad. */
    public static AdmobManager getAdmobManager(Context context, String unitId) {
        return new AdmobManager(context, unitId, 300, 250);
    }

    public static AdmobManager getAdmobManager(Context context, String unitId, int width, int height) {
        return new AdmobManager(context, unitId, width, height);
    }

    /** Shows the ad in the container now if it has loaded, else as soon as it loads. */
    public void showAdmobAd(ViewGroup container) {
        this.container = container;
        attach();
    }

    private void attach() {
        if (!loaded || container == null || adView.getParent() == container) {
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
