/*
 * Builds a live DocumentsActivity under Robolectric, shows an AlertDialog builder through
 * DialogFragment.showThemedDialog, and checks that each of its three buttons has the same text
 * colour as SettingUtils.getActionBarColor().
 */
package com.file.manager.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.file.manager.app.android.setting.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18: a themed dialog shows with its buttons tinted in the action bar colour. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

    @Test
    public void showThemedDialogShowsTheDialogWithTintedButtons() {
        // setup() runs the activity through create, start and resume, so the builder gets a
        // context able to show a dialog.
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        // All three buttons are set because getButton returns null for a button the dialog lacks.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Delete?")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton("Later", null);

        DialogFragment.showThemedDialog(builder);

        // The latest dialog Robolectric saw shown is the one showThemedDialog showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected colour is read through the same method the tint is meant to use.
        int tint = SettingUtils.getActionBarColor();
        assertEquals(tint, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(tint, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(tint, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getCurrentTextColor());
    }
}
