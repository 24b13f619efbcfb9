// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves:
// the listener the app's ad code overrides. Ads never load here; see README.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
