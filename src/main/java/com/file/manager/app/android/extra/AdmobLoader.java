/*
 * Keeps, per unit id, the latest AdView made by load in a static map, and a static set of the unit
 * ids whose latest request finished. load starts the request, and the listener marks the unit
 * loaded and calls back. isAdLoad and getAdView then let the caller fetch the view and place it.
 */
package com.file.manager.app.android.extra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads ads by unit id ahead of time; the caller adds the view once it is told the ad loaded.
 */
public final class AdmobLoader {
    private static final HashMap<String, AdView> adViews = new HashMap<String, AdView>();
    private static final HashSet<String> loadedUnits = new HashSet<String>();

    public interface OnAdLoadListener {
        void onAdLoad();
    }

    public static void load(Activity activity, final String unitId, int width, int height,
                            final OnAdLoadListener listener) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(unitId);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedUnits.add(unitId);
                listener.onAdLoad();
            }
        });
        // A second load for the same unit replaces the earlier view in the map.
        adViews.put(unitId, adView);
        // The flag is cleared before the request, so isAdLoad stays false until this new view's
        // onAdLoaded.
        loadedUnits.remove(unitId);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static boolean isAdLoad(String unitId) {
        return loadedUnits.contains(unitId);
    }

    /** The loaded ad's view, taken out of any earlier parent. */
    public static View getAdView(String unitId) {
        AdView adView = adViews.get(unitId);
        // A view can have only one parent, so it is taken out of its earlier one before the caller
        // adds it; an id never passed to load gives null.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        return adView;
    }
}
