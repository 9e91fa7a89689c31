/*
 * Robolectric tests of the Play fragment, which drives the track list, the media player, the
 * playback notification and the transport buttons. startApp gives each test a fresh activity, the
 * Play fragment found among the attached fragments, and the notification manager. The helpers
 * click views, tap rows and advance the main looper's clock, which moves the shadow media player
 * through simulated time. Track lengths come from Host.start, so the times asserted here follow
 * the bundled audio: five seconds for row 0, eleven for row 2 and eighty for row 25.
 */
package welvono.com.mansouralsalmi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * These fields are set fresh by startApp before every test.
     */
    MainActivity activity;
    Play play;
    NotificationManager notifications;

    @Before
    public void startApp() throws Exception {
        activity = Host.start().get();
        play = (Play) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof Play).findFirst().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This returns the resource id the button's drawable was created from, which tells an enabled
     * icon from its _dis variant.
     */
    int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idling after the click lets posted work finish before the test asserts anything.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void tap(int position) {
        Host.row(activity, position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * idleFor moves the looper clock forward, so playback advances and delayed progress updates
     * run as if that time had passed.
     */
    void playFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Titles are indexed by row position, so titles()[n] is the label of row n.
     */
    String[] titles() {
        return activity.getResources().getStringArray(R.array.files_name);
    }

    @Test
    public void listsTheBundledTracksWithTheirLengths() {
        // The list has 26 rows, so valid positions run from 0 to 25.
        assertEquals(26, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View first = Host.row(activity, 0);
        assertEquals(titles()[0], ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("0:05", ((TextView) first.findViewById(R.id.duration)).getText().toString());
        View last = Host.row(activity, 25);
        assertEquals(titles()[25], ((TextView) last.findViewById(R.id.title)).getText().toString());
        assertEquals("1:20", ((TextView) last.findViewById(R.id.duration)).getText().toString());
        // 3725000 ms is 3725 s, which is 62 min 5 s. This shows that minutes do not roll over into
        // hours and that seconds are padded to two digits.
        assertEquals("62:05", play.changeTime(3725000));
    }

    @Test
    public void tapOnRowPlaysItsTrack() {
        tap(2);

        // The playing row's title takes the primary color, while the other rows keep the normal
        // text color.
        assertTrue(play.player.isPlaying());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((TextView) Host.row(activity, 2).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorTextPrimary),
                ((TextView) Host.row(activity, 1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(titles()[2], text(R.id.txtCurrentTitle));
        assertEquals("0:11", text(R.id.txtTotalTime));
        // The seek bar's maximum is the track length in milliseconds, here 11000 for the 11-second
        // track.
        assertEquals(11000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        Notification notification = shadowOf(notifications).getNotification(Play.NOTIF_ID);
        assertEquals(titles()[2], shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.previous, icon(R.id.btnPrev));
        assertEquals(R.drawable.next, icon(R.id.btnNext));

        // Previous is disabled on row 0 and next is disabled on row 25, the last row. In between,
        // both stay enabled.
        tap(0);
        assertEquals(R.drawable.previous_dis, icon(R.id.btnPrev));
        assertEquals(R.drawable.next, icon(R.id.btnNext));
        tap(25);
        assertEquals(R.drawable.previous, icon(R.id.btnPrev));
        assertEquals(R.drawable.next_dis, icon(R.id.btnNext));
    }

    @Test
    public void playPausesAndResumes() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Pressing play with no track chosen starts row 0.
        click(R.id.btnPlay);
        assertEquals(titles()[0], text(R.id.txtCurrentTitle));
        assertTrue(play.player.isPlaying());

        // The pause comes right after the start, so no time has elapsed. The bar stays at 0
        // through two paused seconds, and the notification is withdrawn.
        click(R.id.btnPlay);
        playFor(2000);
        assertFalse(play.player.isPlaying());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, seekBar.getProgress());

        // Resuming re-posts the notification, and the bar keeps within 100 ms of the player's
        // position.
        click(R.id.btnPlay);
        playFor(1000);
        assertTrue(play.player.isPlaying());
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(seekBar.getProgress() > 1000);
        assertEquals(play.player.getCurrentPosition(), seekBar.getProgress(), 100);
    }

    @Test
    public void nextAndPreviousMoveOneTrackAndStopAtTheEnds() {
        // With nothing loaded, next and previous leave the player unset instead of starting a
        // track.
        click(R.id.btnNext);
        click(R.id.btnPrev);
        assertNull(play.player);

        tap(0);
        // Previous on row 0 shows the firstTelawa toast and stays on row 0.
        click(R.id.btnPrev);
        assertEquals(activity.getString(R.string.firstTelawa), ShadowToast.getTextOfLatestToast());
        assertEquals(titles()[0], text(R.id.txtCurrentTitle));
        click(R.id.btnNext);
        assertEquals(titles()[1], text(R.id.txtCurrentTitle));
        click(R.id.btnPrev);
        assertEquals(titles()[0], text(R.id.txtCurrentTitle));

        tap(25);
        // Next on row 25 shows the lastTelawa toast and stays on row 25.
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.lastTelawa), ShadowToast.getTextOfLatestToast());
        assertEquals(titles()[25], text(R.id.txtCurrentTitle));
    }

    @Test
    public void randomAndRepeatTurnEachOtherOff() {
        // Trace: random goes on. Repeat then goes on and turns random off. Random then turns
        // repeat off, and a second random tap turns random itself off.
        click(R.id.btnRand);
        assertTrue(play.isRand);
        assertEquals(R.drawable.random, icon(R.id.btnRand));

        click(R.id.btnRepeat);
        assertTrue(play.isRepeat);
        assertFalse(play.isRand);
        assertEquals(R.drawable.random_dis, icon(R.id.btnRand));

        click(R.id.btnRand);
        assertFalse(play.isRepeat);
        assertEquals(R.drawable.repeat_dis, icon(R.id.btnRepeat));

        click(R.id.btnRand);
        assertFalse(play.isRand);
    }

    @Test
    public void theEndOfATrackRepeatsItPicksAtRandomOrGoesOn() {
        tap(0);
        // Row 0 lasts 5 s, so after 5.5 s its end has moved playback on to row 1.
        playFor(5500);
        assertEquals(titles()[1], text(R.id.txtCurrentTitle));

        click(R.id.btnRepeat);
        // With repeat on, row 1 is still current and still playing 8.5 s later.
        playFor(8500);
        assertEquals(titles()[1], text(R.id.txtCurrentTitle));
        assertTrue(play.player.isPlaying());

        click(R.id.btnRand);
        playFor(8000);
        assertTrue(play.player.isPlaying());
        // With random on, the next track may be any row, so the test checks only that the position
        // lies between 0 and 25.
        assertTrue(play.currentPosition >= 0 && play.currentPosition < 26);

        // This tap turns random off, so reaching the end of row 25 has no next track.
        click(R.id.btnRand);
        tap(25);
        // Row 25 lasts 80 s. After 80.5 s playback has stopped, and the time, seek bar and play
        // icon are back to their idle state.
        playFor(80500);
        assertFalse(play.isPlaying);
        assertEquals("0:00", text(R.id.txtCurrentTime));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(R.drawable.play, icon(R.id.btnPlay));
    }

    @Test
    public void theSeekBarFollowsPlaybackAndSeeksOnADrag() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A user drag while no track is loaded puts the bar back to 0.
        seekBar.setProgress(50);
        drag.onProgressChanged(seekBar, 50, true);
        assertEquals(0, seekBar.getProgress());

        tap(3);
        playFor(1000);
        // The tolerance of 100 ms allows for the period between progress updates.
        assertEquals(1000, seekBar.getProgress(), 100);
        assertEquals("0:01", text(R.id.txtCurrentTime));

        // A user drag to 9000 seeks the player to 9 s, and the time label follows.
        drag.onProgressChanged(seekBar, 9000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(9000, play.player.getCurrentPosition(), 100);
        assertEquals("0:09", text(R.id.txtCurrentTime));
    }

    @Test
    public void shareOffersTheTrackAudio() {
        // Row 4's share button is expected to send raw resource f5, as the URI below checks.
        Host.row(activity, 4).findViewById(R.id.btnShareAudio).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // The stream is addressed by an android.resource URI built from the package name and the
        // raw id.
        assertEquals(Uri.parse("android.resource://welvono.com.mansouralsalmi/" + R.raw.f5),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
