// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request. See README.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code a stand-in load answers with: no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
