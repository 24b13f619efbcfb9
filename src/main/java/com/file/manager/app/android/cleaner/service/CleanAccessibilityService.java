package com.file.manager.app.android.cleaner.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the user turns on before cleaning. The cleaner only needs to know
 * whether the system has it connected; it reacts to no events.
 */
public class CleanAccessibilityService extends AccessibilityService {
    private static boolean sRunning = false;

    public static boolean isRunning() {
        return sRunning;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sRunning = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sRunning = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        super.onDestroy();
    }
}
