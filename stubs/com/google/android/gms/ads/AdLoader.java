// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the load that both ad types share.
// No ad ever loads here: a load answers onAdFailedToLoad on the main thread. See README.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {
    private AdLoader() {
    }

    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
