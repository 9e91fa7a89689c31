/*
 * Robolectric tests of MainActivity's outer shell: the tab labels and right-to-left layout, the
 * starting page chosen from the isFirst preference, the ad overlay shown on track taps, the back
 * button, and cleanup when the activity finishes. Each test starts a fresh activity through
 * Host.start, which also registers track lengths so that tapping a row can really play. The first
 * test relies on the preferences starting empty, so that its first start counts as the first run.
 */
package welvono.com.mansouralsalmi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartOpensOnAboutThenOnThePlayer() throws Exception {
        MainActivity activity = Host.start().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("التلاوات", tabs.getTabAt(0).getText().toString());
        assertEquals("حول التطبيق", tabs.getTabAt(1).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, tabs.getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.viewPager).getLayoutDirection());
        // On the first run the pager opens on page 1, which is the About page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // The first start saves isFirst as false, so later starts know it is no longer the first
        // run.
        assertFalse(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        View about = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof About).findFirst().get().getView();
        assertEquals(activity.getString(R.string.about_text), ((TextView) about).getText().toString());

        // A second start in the same test reads the saved flag and opens on page 0, the track
        // list.
        assertEquals(0, ((ViewPager) Host.start().get().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void everyFourthTrackTapShowsTheAdOverlayUntilTheAdCloses() throws Exception {
        MainActivity activity = Host.start().get();
        View overlay = activity.findViewById(R.id.progressContainer);

        // Trace of the expected visibility: tap 1 gives 1 % 4 = 1, so the overlay shows. Taps 2 to
        // 4 leave it gone, and tap 5 gives 5 % 4 = 1, so it shows again.
        for (int tap = 1; tap <= 5; tap++) {
            Host.row(activity, 0).performClick();
            assertEquals("tap " + tap, tap % 4 == 1 ? View.VISIBLE : View.GONE, overlay.getVisibility());
            // Advancing 300 ms lets the stub ad's posted onAdClosed callback run, and after that
            // the overlay must be gone whether or not it was shown.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.GONE, overlay.getVisibility());
        }
    }

    @Test
    public void backGoesToTheHomeScreen() throws Exception {
        MainActivity activity = Host.start().get();

        // Back should launch the home screen rather than finish the activity. The activity staying
        // alive is checked below.
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishingCancelsThePlaybackNotification() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        // Tapping row 0 starts playback, which posts exactly one notification.
        Host.row(controller.get(), 0).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Play play = (Play) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof Play).findFirst().get();

        // finish is called before destroy so that the teardown runs as a real finish.
        controller.get().finish();
        controller.pause().stop().destroy();

        // After destroy, three things are checked: the notification is cancelled, the player is
        // released into the END state, and the progress runnable is no longer queued on the
        // handler.
        assertEquals(0, shadowOf(manager).size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.player).getState());
        assertFalse(play.handler.hasCallbacks(play.update));
    }
}
