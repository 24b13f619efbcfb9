/*
 * Checks the storage analysis screen, which reads sizes saved in AmzPrefUtil and file lists kept
 * on DocumentsApplication. With figures saved, each card shows its size and its button opens
 * AnalysisFileListActivity with the matching list. That list is checked by building the started
 * intent into a real screen and reading its adapter. With nothing saved, each card shows its own
 * "none" text and hides its button.
 */
package com.file.manager.app.android.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.R;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.misc.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12: the storage analysis screen shows the saved figures and opens the file lists. */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalysisActivityTest {

    /**
     * Reads the text of one child view inside a card or row.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the list screen's content view has a ListView as its first child; copies the
     * adapter's items in order so they can be compared with a list by equals.
     */
    private static List<Object> listed(AnalysisFileListActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ListAdapter adapter = ((ListView) content.getChildAt(0)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void cardsShowSavedSizesAndTheirButtonsOpenTheMatchingList() {
        DocumentsApplication app = (DocumentsApplication) RuntimeEnvironment.getApplication();
        // Every figure is different, so a card showing the wrong preference would fail its
        // assertion.
        AmzPrefUtil.saveLong(app, "pre_key_total_space", 64000000L);
        AmzPrefUtil.saveLong(app, "pre_key_used_space", 32000000L);
        AmzPrefUtil.saveLong(app, "pre_key_image_space", 3000L);
        AmzPrefUtil.saveLong(app, "pre_key_large_file_space", 12000000L);
        AmzPrefUtil.saveLong(app, "pre_key_apk_space", 5000L);
        AmzPrefUtil.saveLong(app, "pre_key_cache_space", 700L);
        // The lists go straight onto the application fields; the cards' buttons are expected to
        // pass these same lists on.
        app.largeFiles = new ArrayList<>(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.zip"));
        app.apkFiles = new ArrayList<>(Arrays.asList("/sdcard/c.apk"));
        app.cacheFiles = new ArrayList<>(Arrays.asList("/sdcard/cache/d"));

        StorageAnalysisActivity activity = Robolectric.buildActivity(StorageAnalysisActivity.class).setup().get();

        assertEquals(FileUtils.convertToHumanReadableSize(app, 3000L),
                text(activity.findViewById(R.id.storage_size_image), R.id.tvSize));
        String large = FileUtils.convertToHumanReadableSize(app, 12000000L);
        View largeCard = activity.findViewById(R.id.large_files_card);
        // The card's secondary title wraps the size in parentheses, and its body text puts the
        // same formatted size into a string resource.
        assertEquals("(" + large + ")", text(largeCard, R.id.secondaryTitle));
        assertEquals(activity.getString(R.string.disk_clean_large_files_card_desc, large),
                text(largeCard, R.id.tvItemContent));
        assertEquals("(" + FileUtils.convertToHumanReadableSize(app, 5000L) + ")",
                text(activity.findViewById(R.id.apk_files_card), R.id.secondaryTitle));
        assertEquals("(" + FileUtils.convertToHumanReadableSize(app, 700L) + ")",
                text(activity.findViewById(R.id.redundancy_files_card), R.id.secondaryTitle));

        int[] cards = {R.id.large_files_card, R.id.apk_files_card, R.id.redundancy_files_card};
        List<?>[] lists = {app.largeFiles, app.apkFiles, app.cacheFiles};
        // Each button must start AnalysisFileListActivity, and the screen built from that exact
        // intent must list card i's list in order.
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).findViewById(R.id.btn).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AnalysisFileListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(lists[i], listed(Robolectric.buildActivity(AnalysisFileListActivity.class, intent).setup().get()));
        }
    }

    @Test
    public void cardsAtZeroShowTheirNoneTextAndNoButton() {
        // No figures or lists are saved here, so every card should read as zero.
        StorageAnalysisActivity activity = Robolectric.buildActivity(StorageAnalysisActivity.class).setup().get();

        int[] cards = {R.id.large_files_card, R.id.apk_files_card, R.id.redundancy_files_card};
        int[] none = {R.string.disk_clean_no_large_files, R.string.disk_clean_no_apk_files,
                R.string.disk_clean_no_cache_files};
        for (int i = 0; i < cards.length; i++) {
            View card = activity.findViewById(cards[i]);
            // At zero the secondary title is empty, the body shows that card's none string, and
            // the button is GONE rather than only hidden.
            assertEquals("", text(card, R.id.secondaryTitle));
            assertEquals(activity.getString(none[i]), text(card, R.id.tvItemContent));
            assertEquals(View.GONE, card.findViewById(R.id.btn).getVisibility());
        }
    }
}
