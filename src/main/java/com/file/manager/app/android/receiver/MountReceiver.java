package com.file.manager.app.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.file.manager.app.android.misc.RootsCache;

/**
 * Refreshes the cached roots of the external storage and USB storage
 * providers whenever this receiver is triggered.
 */
public class MountReceiver extends BroadcastReceiver {
    /**
     * The intent is never read, so both authorities are refreshed on every broadcast, whatever its
     * action.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        RootsCache.updateRoots(context, "com.file.manager.app.android.externalstorage.documents");
        RootsCache.updateRoots(context, "com.file.manager.app.android.usbstorage.documents");
    }
}
