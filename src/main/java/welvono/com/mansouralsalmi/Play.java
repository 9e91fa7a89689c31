/*
 * Plays a fixed list of 26 bundled audio tracks from a scrolling list, with play/pause, next,
 * previous, shuffle and repeat controls and a seek bar. play(position) is the hub: it swaps in a
 * new MediaPlayer, moves the row highlight, updates the title, time and button images, and posts a
 * notification that reopens MainActivity. A self-reposting Runnable refreshes the seek bar and
 * elapsed time once a second until it is removed on pause, at the end of the list or in onDestroy.
 * The completion listener set in play() chooses the next track by repeat, shuffle or list order.
 * Row taps start playback and then call a listener supplied by MainActivity.
 */
package welvono.com.mansouralsalmi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class Play extends Fragment {
    LinearLayout linearLayout;
    RecyclerView recyclerView;
    MyAdapter myAdapter;
    ImageButton btnPlay, btnNext, btnPrev, btnRand, btnRepeat;
    ArrayList<item> items;
    MediaPlayer player;

    TextView txtCurrentTitle, txtTotalTime, txtCurrentTime;
    SeekBar seekBar;

    /**
     * Index into items of the loaded track. It starts at 0, and play() clears that row's highlight
     * before marking the new one.
     */
    int currentPosition;
    boolean isPlaying = false;
    /**
     * isRand and isRepeat are kept mutually exclusive by the two mode buttons: turning one on
     * turns the other off.
     */
    boolean isRand = false;
    boolean isRepeat = false;

    String[] titles;

    Handler handler;

    /**
     * Runs updateBar, which posts this same Runnable again after a second, so the refresh keeps
     * going until handler.removeCallbacks(update) is called.
     */
    Runnable update = new Runnable() {
        @Override
        public void run() {
            updateBar();

        }
    };

    Notification notification;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;

    Intent notificationIntent;
    PendingIntent pendingIntent;

    /**
     * MainActivity also uses this id to cancel the same notification.
     */
    public static final int NOTIF_ID = 15032011;

    /**
     * Supplied by MainActivity's pager adapter. Each row tap calls it after playback has started.
     */
    View.OnClickListener itemListener;

    public void setItemListener(View.OnClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public Play() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_play, container, false);

        // Must come before listener(), which attaches handlers to the views that initialize()
        // looks up.
        initialize();
        listener();

        return linearLayout;
    }

    /**
     * Playback ends with the fragment: the update loop stops, the player is released and its
     * notification removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(update);
        if (player != null)
            player.release();
        notificationManager.cancel(NOTIF_ID);
    }

    public void initialize() {

        recyclerView = linearLayout.findViewById(R.id.recyclerView);

        // The array must hold at least 26 entries, because indices 0 to 25 are used below.
        titles = getResources().getStringArray(R.array.files_name);

        items = new ArrayList<>();
        // Each item constructor opens its raw file in a temporary MediaPlayer to read its length,
        // so building this list loads all 26 tracks once. The 155 passed in is stored as
        // intDuration and is not the value the rows display.
        items.add(new item(getContext(), R.raw.f1,  155,  titles[0]));
        items.add(new item(getContext(), R.raw.f2,  155,  titles[1]));
        items.add(new item(getContext(), R.raw.f3,  155,  titles[2]));
        items.add(new item(getContext(), R.raw.f4,  155,  titles[3]));
        items.add(new item(getContext(), R.raw.f5,  155,  titles[4]));
        items.add(new item(getContext(), R.raw.f6,  155,  titles[5]));
        items.add(new item(getContext(), R.raw.f7,  155,  titles[6]));
        items.add(new item(getContext(), R.raw.f8,  155,  titles[7]));
        items.add(new item(getContext(), R.raw.f9,  155,  titles[8]));
        items.add(new item(getContext(), R.raw.f10,  155,  titles[9]));
        items.add(new item(getContext(), R.raw.f11,  155,  titles[10]));
        items.add(new item(getContext(), R.raw.f12,  155,  titles[11]));
        items.add(new item(getContext(), R.raw.f13,  155,  titles[12]));
        items.add(new item(getContext(), R.raw.f14,  155,  titles[13]));
        items.add(new item(getContext(), R.raw.f15,  155,  titles[14]));
        items.add(new item(getContext(), R.raw.f16,  155,  titles[15]));
        items.add(new item(getContext(), R.raw.f17,  155,  titles[16]));
        items.add(new item(getContext(), R.raw.f18,  155,  titles[17]));
        items.add(new item(getContext(), R.raw.f19,  155,  titles[18]));
        items.add(new item(getContext(), R.raw.f20,  155,  titles[19]));
        items.add(new item(getContext(), R.raw.f21,  155,  titles[20]));
        items.add(new item(getContext(), R.raw.f22,  155,  titles[21]));
        items.add(new item(getContext(), R.raw.f23,  155,  titles[22]));
        items.add(new item(getContext(), R.raw.f24,  155,  titles[23]));
        items.add(new item(getContext(), R.raw.f25,  155,  titles[24]));
        items.add(new item(getContext(), R.raw.f26,  155,  titles[25]));



        myAdapter = new MyAdapter(items, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(myAdapter);

        btnPlay = linearLayout.findViewById(R.id.btnPlay);
        btnNext = linearLayout.findViewById(R.id.btnNext);
        btnPrev = linearLayout.findViewById(R.id.btnPrev);
        btnRand = linearLayout.findViewById(R.id.btnRand);
        btnRepeat = linearLayout.findViewById(R.id.btnRepeat);

        txtCurrentTitle = linearLayout.findViewById(R.id.txtCurrentTitle);
        txtTotalTime = linearLayout.findViewById(R.id.txtTotalTime);
        txtCurrentTime = linearLayout.findViewById(R.id.txtCurrentTime);
        seekBar = linearLayout.findViewById(R.id.seekBar);

        // Created on the main thread here, so update runs on the UI thread and may touch views.
        handler = new Handler();

        // One builder is reused by every play() call, and each call sets the title, text, icon and
        // intent again before building.
        builder = new NotificationCompat.Builder(getContext());

        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationIntent = new Intent(getContext(), MainActivity.class);
        // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT keeps a single pending
        // intent for request code 0 and refreshes it instead of adding another.
        pendingIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        AdView mAdView = linearLayout.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void listener() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing loaded yet, Play starts the first track; otherwise it toggles pause
                // and resume on the current player.
                if (player == null) {
                    play(0);
                } else {
                    if (isPlaying) {
                        updateImageButton(btnPlay, R.drawable.play);
                        isPlaying = false;
                        player.pause();
                        // Pausing also stops the one-second refresh and removes the notification.
                        handler.removeCallbacks(update);
                        notificationManager.cancel(NOTIF_ID);
                    } else {
                        updateImageButton(btnPlay, R.drawable.pause);
                        isPlaying = true;
                        player.start();
                        handler.postDelayed(update, 1000);
                        // Resuming re-posts the last notification built by play(), so its text
                        // still names the current track.
                        notificationManager.notify(NOTIF_ID, notification);
                    }
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and Prev do nothing until a track has been loaded. At either end of the
                // list they show a toast instead of wrapping around.
                if (player != null) {
                    if (currentPosition < items.size() - 1) {
                        play(currentPosition + 1);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.lastTelawa),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (currentPosition != 0) {
                        play(currentPosition - 1);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.firstTelawa),
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        btnRand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRand) {
                    updateImageButton(btnRand, R.drawable.random_dis);
                    isRand = false;
                } else {
                    // Turning shuffle on switches repeat off; the repeat button mirrors this
                    // below.
                    updateImageButton(btnRand, R.drawable.random);
                    isRand = true;
                    if (isRepeat) {
                        updateImageButton(btnRepeat, R.drawable.repeat_dis);
                        isRepeat = false;
                    }
                }

            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRepeat) {
                    updateImageButton(btnRepeat, R.drawable.repeat_dis);
                    isRepeat = false;
                } else {
                    updateImageButton(btnRepeat, R.drawable.repeat);
                    isRepeat = true;
                    if (isRand) {
                        updateImageButton(btnRand, R.drawable.random_dis);
                        isRand = false;
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. updateBar's setProgress calls arrive with fromUser false and
                // so never feed back into seekTo. Progress is in milliseconds because play() sets
                // max to the duration.
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                        txtCurrentTime.setText(changeTime(progress));
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        ArrayList<item> items;
        Context context;

        public MyAdapter(ArrayList<item> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {

            holder.title.setText(items.get(position).getTitle());
            holder.duration.setText(items.get(position).getStringDuration());

            holder.btnShareAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shareAudio = new Intent(Intent.ACTION_SEND);
                    shareAudio.setType("audio/mp3");
                    // The stream URI is built from the package name and the numeric raw resource
                    // id of the row's track.
                    shareAudio.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://welvono.com.mansouralsalmi/" + items.get(position).getResource()));


                    startActivity(Intent.createChooser(shareAudio , "مشاركة باستخدام :"));
                }
            });

            // Colors the row whose item is flagged as playing. play() refreshes both the old and
            // the new row, so the color moves with the track.
            if (items.get(position).isPlaying) {
                holder.title.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was captured when the row was bound. play() changes only flags,
                    // never the order of rows, so it still names the same track.
                    play(position);

                    if (itemListener != null)
                        itemListener.onClick(holder.linearLayout);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            LinearLayout linearLayout;
            TextView title, duration;
            ImageButton btnShareAudio;

            public MyHolder(View itemView) {
                super(itemView);

                linearLayout = itemView.findViewById(R.id.linearCard);
                title = itemView.findViewById(R.id.title);
                duration = itemView.findViewById(R.id.duration);
                btnShareAudio = itemView.findViewById(R.id.btnShareAudio);


            }
        }
    }

    /**
     * Truncates to whole seconds. For example, 125999 ms gives min 2 and sec 5, printed as 2:05; a
     * 0 is inserted for single-digit seconds.
     */
    public String changeTime(int durationMillis) {
        String timer = "";
        int min = durationMillis / 1000 / 60;
        int sec = (durationMillis / 1000) % 60;
        if (sec >= 10)
            timer = min + ":" + sec;
        else
            timer = min + ":0" + sec;

        return timer;
    }

    public void updateImageButton(ImageButton imageButton, int id) {
        // From Lollipop on, the themed getDrawable overload is used; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageButton.setImageDrawable(getResources().getDrawable(id, getContext().getTheme()));
        } else {
            imageButton.setImageDrawable(getResources().getDrawable(id));
        }
    }

    /**
     * Loads and starts the track at position, then brings every piece of shared state in line with
     * it: row flags, currentPosition, labels, seek bar range, refresh loop, notification,
     * completion rule and arrow images. position must be a valid index into items.
     */
    public void play(int position) {


        // The previous player is stopped and released before a new one is created, so the fragment
        // keeps one MediaPlayer at a time.
        if (player != null) {
            player.stop();
            player.release();
        }

        player = MediaPlayer.create(getContext(), items.get(position).getResource());
        if (player != null)
            player.start();
        updateImageButton(btnPlay, R.drawable.pause);
        isPlaying = true;

        // The old row is cleared before the new one is set, so replaying the same position in
        // repeat mode leaves it marked as playing.
        items.get(currentPosition).setIsPlaying(false);
        items.get(position).setIsPlaying(true);

        // Both rows are refreshed while currentPosition still holds the old index.
        recyclerView.getAdapter().notifyItemChanged(position);
        recyclerView.getAdapter().notifyItemChanged(currentPosition);


        currentPosition = position;

        txtCurrentTitle.setText(items.get(currentPosition).getTitle());
        txtTotalTime.setText(items.get(currentPosition).getStringDuration());

        // Max is the duration in milliseconds, so progress from updateBar and from user drags is
        // in the same unit.
        seekBar.setMax(player.getDuration());
        // Removing first keeps only one refresh loop alive when play() is called while another is
        // already scheduled.
        handler.removeCallbacks(update);
        handler.postDelayed(update, 1000);

        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(items.get(currentPosition).getTitle());
        notification = builder.build();

        // Reusing the same NOTIF_ID replaces the earlier notification rather than adding a second
        // one.
        notificationManager.notify(NOTIF_ID, notification);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Repeat replays the same index, and shuffle picks any index from 0 to size-1, the
                // current one included. Otherwise playback advances: finishing index 3 plays 4,
                // while finishing index 25, the last, resets the time label and seek bar, shows
                // the play icon and stops the refresh.
                if (isRepeat) {
                    play(currentPosition);
                } else if (isRand) {
                    play(new Random().nextInt(items.size()));
                } else {

                    if (currentPosition != items.size() - 1)
                        play(currentPosition + 1);
                    else {
                        updateImageButton(btnPlay, R.drawable.play);
                        txtCurrentTime.setText("0:00");
                        isPlaying = false;
                        seekBar.setProgress(0);
                        handler.removeCallbacks(update);
                    }
                }
            }
        });

        // Both arrows are first reset to their enabled images, then the arrow at a list end is
        // swapped for its disabled image.
        updateImageButton(btnNext, R.drawable.next);
        updateImageButton(btnPrev, R.drawable.previous);

        if (currentPosition == 0) {
            updateImageButton(btnPrev, R.drawable.previous_dis);
        } else if (currentPosition == items.size() - 1) {
            updateImageButton(btnNext, R.drawable.next_dis);
        }
    }

    /**
     * Reads the player position in milliseconds for both the bar and the label, then schedules
     * itself again one second later.
     */
    public void updateBar() {
        seekBar.setProgress(player.getCurrentPosition());
        txtCurrentTime.setText(changeTime(player.getCurrentPosition()));
        handler.postDelayed(update, 1000);
    }
}
