/*
 * Runs the app's single screen: a right-to-left two-tab pager whose first page is the audio player
 * (Play) and whose second is About. On creation it may show the subscribe promotion dialog, builds
 * the pager, and prepares one interstitial ad. Each tap on a track row in Play calls back into
 * checkToShowAd, which counts taps and periodically covers the screen with a progress overlay
 * while an interstitial loads and shows. The back key sends the user home instead of finishing,
 * and the playback notification is cancelled whenever the activity is asked whether it is
 * finishing.
 */
package welvono.com.mansouralsalmi;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FrameLayout progressContainer;

    /**
     * Preference file also opened by name ("settings") in the subscribe dialog, so both read and
     * write the same keys: dontShow, remindMeDownloaded, telawatDownloaded and isFirst.
     */
    final String PREFNAME = "settings";

    final int CLICKS_TO_SHOW_AD = 4;
    /**
     * Starts one below CLICKS_TO_SHOW_AD, so the very first row tap reaches 4 and shows an ad;
     * after the reset to 0, later ads come on every fourth tap (taps 1, 5, 9, and so on).
     */
    int nClicksAd = 3;
    private InterstitialAd interstitial;

    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences preferences = getSharedPreferences(PREFNAME, MODE_PRIVATE);

        boolean dontShow = preferences.getBoolean("dontShow", false);

        // The promotion dialog appears on each launch unless the user chose never to see it again,
        // and only while at least one of the two download flags is still unset.
        if (!dontShow) {
            if (!preferences.getBoolean("remindMeDownloaded", false) || !preferences.getBoolean("telawatDownloaded", false)) {
                subscribe sub = new subscribe(this);
                sub.show();
            }
        }

        // Must run before any row tap can reach checkToShowAd, because it is what assigns
        // progressContainer.
        initialize();

        // A single interstitial is created here and reused by every showAd call.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * Called from each row tap in Play. On the counting tap it shows the progress overlay at once
     * and asks for the ad 250 ms later on the main thread.
     */
    void checkToShowAd() {
        nClicksAd++;
        if (nClicksAd == CLICKS_TO_SHOW_AD) {
            nClicksAd = 0;

            progressContainer.setVisibility(View.VISIBLE);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            }, 250);

        }

    }

    /**
     * Each call builds a fresh request and loads it into the shared interstitial; the ad is shown
     * only from onAdLoaded, and the overlay stays visible until the ad is closed or fails to load.
     */
    void showAd() {
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * TargetApi covers setLayoutDirection, which is a JELLY_BEAN_MR1 call; both the tab strip and
     * the pager are forced right to left.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initialize() {

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        tabLayout.setupWithViewPager(viewPager);

        SharedPreferences preferences = getSharedPreferences(PREFNAME, MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("isFirst", true);

        // On the very first launch the flag is cleared and the pager opens on page 1, About,
        // instead of the player.
        if (isFirst) {
            getSharedPreferences(PREFNAME, MODE_PRIVATE).edit().putBoolean("isFirst", false).apply();
            viewPager.setCurrentItem(1);
        }

        progressContainer = findViewById(R.id.progressContainer);

    }

    /**
     * Two fixed pages. A position other than 0 or 1 would fall through the switch and return null,
     * but getCount of 2 keeps such positions from being requested.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new Play();
                    ((Play) fragment).setItemListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkToShowAd();
                        }
                    });
                    break;
                case 1:
                    fragment = new About();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the About title.
            return (position == 0) ? getResources().getString(R.string.telawat)
                    : getResources().getString(R.string.about);
        }
    }

    // Goes to the home screen instead of closing, so playback keeps running
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);


    }

    /**
     * Each query of isFinishing cancels the playback notification as a side effect, then returns
     * the framework's own answer.
     */
    @Override
    public boolean isFinishing() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(Play.NOTIF_ID);
        return super.isFinishing();
    }
}
