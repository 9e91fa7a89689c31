/*
 * Holds one track's raw resource id, title, a caller-given integer duration, a display duration in
 * m:ss read from the media itself, and a playing flag that the list uses to highlight the current
 * row.
 */
package welvono.com.mansouralsalmi;

import android.content.Context;
import android.media.MediaPlayer;

public class item {

    int resource, intDuration;
    String title, stringDuration;
    /**
     * Set by Play.play() and read by the adapter to choose the title color.
     */
    boolean isPlaying = false;
    Context context;

    public item(Context context, int resource, int intDuration, String title) {
        this.resource = resource;
        this.intDuration = intDuration;
        this.title = title;
        this.context = context;
        // A temporary player is only used to read the track length as m:ss
        MediaPlayer player = MediaPlayer.create(context, resource);
        // For example, 155000 ms gives 2 minutes and a remainder of 35 seconds, so "2:35"; a
        // remainder under 10 gets a leading 0, as in "2:05".
        stringDuration = (player.getDuration() / 1000 / 60) + ":";
        if ((player.getDuration() / 1000) % 60 < 10)
            stringDuration += "0" + (player.getDuration() / 1000) % 60;
        else
            stringDuration += (player.getDuration() / 1000) % 60;
        player.release();
        System.gc();
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getResource() {
        return resource;
    }

    public int getIntDuration() {
        return intDuration;
    }

    public String getTitle() {
        return title;
    }

    public String getStringDuration() {
        return stringDuration;
    }
}
