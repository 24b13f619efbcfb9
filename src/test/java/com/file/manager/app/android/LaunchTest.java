/*
 * Starts SplashActivity and idles the main looper, then checks that exactly one Intent for
 * DocumentsActivity was started and that the splash is finishing. Six more seconds of looper time
 * show that nothing else starts. The recorded Intent is then fed to DocumentsActivity, whose
 * container must hold a HomeFragment.
 */
package com.file.manager.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.file.manager.app.android.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1: the launcher's splash fails to load its ad, opens home once and finishes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeWhenTheAdFailsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The 5 s fallback was cancelled: home is not started a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Building from the very Intent the splash sent checks that it leads DocumentsActivity to
        // the home screen.
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, home).setup().get();
        assertTrue(documents.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
