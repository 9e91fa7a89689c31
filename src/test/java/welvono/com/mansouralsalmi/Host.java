/*
 * Test helper that boots MainActivity under Robolectric and fetches track rows from the list.
 * start first registers a duration for every raw resource with the shadow media player, keyed by
 * an android.resource URI built from the package name and resource id. It then builds and sets up
 * the activity and drains the main looper. row depends on an activity that start has already
 * returned, and it lays out the requested row before handing it back.
 */
package welvono.com.mansouralsalmi;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity in Robolectric as the manifest declares it. Robolectric's MediaPlayer decodes
 * no audio, so it is first told each bundled track's length, read from the track's own raw file.
 */
class Host {

    static ActivityController<MainActivity> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Every public field of R.raw is a static int resource id, so each bundled track gets an
        // entry.
        for (Field field : R.raw.class.getFields()) {
            // The argument is null because these fields are static, so there is no instance to
            // read from.
            int resource = field.getInt(null);
            // The buffering matters: AudioSystem reads the header through mark and reset, and the
            // raw resource stream may not support them.
            try (InputStream in = new BufferedInputStream(context.getResources().openRawResource(resource))) {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
                // Frames times 1000 over frames per second gives milliseconds, for example 220500
                // frames at 44100 per second gives 5000. The 1000L keeps the product in long range
                // before it is divided by the float rate and truncated to int.
                int millis = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
                ShadowMediaPlayer.addMediaInfo(
                        DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resource),
                        new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
        }
        // setup carries the activity through create, start and resume, until it is visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs tasks posted during startup, such as the stub ad's onAdLoaded callback and
        // pending layout passes, before any test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The track list's row at position, scrolled into view. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView binds only rows near the viewport, so a far position must be scrolled to
        // first.
        list.scrollToPosition(position);
        // The scroll requests a layout that runs on the looper. Without idling, the view holder
        // below would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
