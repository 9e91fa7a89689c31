/*
 * Robolectric tests of the promotion dialog that MainActivity may show at start. startWith
 * rewrites the settings preferences to hold only the given flags set to true, starts the activity,
 * and compares ShadowDialog's shown-dialog count before and after. It returns the new dialog, or
 * null if none appeared. Several tests call startWith more than once, and the count comparison
 * keeps a dialog from an earlier start from being mistaken for a new one. The tests cover when the
 * dialog appears, which app it names given the saved flags, and what each of its three buttons
 * saves or opens.
 */
package welvono.com.mansouralsalmi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class subscribeTest {

    /**
     * This is the same settings file the activity reads and writes, so the tests can both seed
     * flags and inspect what the dialog saved.
     */
    final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("settings", Context.MODE_PRIVATE);

    /** Starts MainActivity with these flags saved and returns the dialog it shows, or null. */
    Dialog startWith(String... flags) throws Exception {
        // Clearing first stops flags saved by an earlier start in the same test from carrying
        // over. commit writes synchronously, so the flags are in place before the activity starts.
        SharedPreferences.Editor editor = settings.edit().clear();
        for (String flag : flags) {
            editor.putBoolean(flag, true);
        }
        editor.commit();
        int shown = ShadowDialog.getShownDialogs().size();
        Host.start();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    String appNamed(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtApp)).getText().toString();
    }

    @Test
    public void shownUnlessDontShowOrBothAppsAreDownloaded() throws Exception {
        // The dialog appears with no flags or with only one of the two app flags. It stays hidden
        // when both app flags are set, or when dontShow is set.
        assertTrue(startWith().isShowing());
        assertTrue(startWith("remindMeDownloaded").isShowing());
        assertTrue(startWith("telawatDownloaded").isShowing());
        assertEquals(null, startWith("remindMeDownloaded", "telawatDownloaded"));
        assertEquals(null, startWith("dontShow"));
    }

    @Test
    public void namesTheAppChosenFromTheSavedFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String remindMe = context.getString(R.string.remindMeApp);
        String telawat = context.getString(R.string.telawatApp);

        // Only remindMe saved gives the myfinancial name. Financial plus one other app names the
        // remaining app. Financial alone may name either remindMe or telawat.
        assertEquals(context.getString(R.string.myfinancial), appNamed(startWith("remindMeDownloaded")));
        assertEquals(telawat, appNamed(startWith("financialDownloadded", "remindMeDownloaded")));
        assertEquals(remindMe, appNamed(startWith("financialDownloadded", "telawatDownloaded")));
        assertTrue(Arrays.asList(remindMe, telawat).contains(appNamed(startWith("financialDownloadded"))));
    }

    @Test
    public void downloadOpensTheStorePageOfTheNamedAppAndSavesItsFlag() throws Exception {
        // With financial and telawat saved, the dialog names remindMe. Download should open that
        // app's store page, save remindMeDownloaded and close the dialog.
        Dialog dialog = startWith("financialDownloadded", "telawatDownloaded");

        dialog.findViewById(R.id.btnDownload).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.secondapp", store.getDataString());
        assertTrue(settings.getBoolean("remindMeDownloaded", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dontShowIsSavedAndLaterStartsSkipTheDialog() throws Exception {
        Dialog dialog = startWith();

        dialog.findViewById(R.id.btnDontShow).performClick();

        assertFalse(dialog.isShowing());
        // The later start adds no shown dialog, because dontShow was saved.
        int shown = ShadowDialog.getShownDialogs().size();
        Host.start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noThanksOnlyCloses() throws Exception {
        Dialog dialog = startWith();

        dialog.findViewById(R.id.btnNoThanks).performClick();

        assertFalse(dialog.isShowing());
        // Only isFirst remains, written by the activity's own start, so No Thanks saved nothing.
        assertEquals(Collections.singleton("isFirst"), settings.getAll().keySet());
    }
}
