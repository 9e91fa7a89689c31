/*
 * A dialog that promotes one of three other apps, chosen from download flags in the shared
 * "settings" preferences. onCreate picks the app and its text; onClick records the user's answer.
 * Download sets the flag for the shown app and opens its store page, and Don't show sets dontShow.
 * MainActivity reads these flags to decide whether to show the dialog again.
 */
package welvono.com.mansouralsalmi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class subscribe extends Dialog implements View.OnClickListener {

    TextView txtApp;
    Button btnDownload, btnNoThanks, btnDontShow;

    /**
     * This random value is always replaced in onCreate before it is read.
     */
    int appId = new Random().nextInt(2);

    Context context;
    SharedPreferences sharedPreferences;

    public subscribe(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe);

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        txtApp = findViewById(R.id.txtApp);
        btnDownload = findViewById(R.id.btnDownload);
        btnNoThanks = findViewById(R.id.btnNoThanks);
        btnDontShow = findViewById(R.id.btnDontShow);

        btnDownload.setOnClickListener(this);
        btnNoThanks.setOnClickListener(this);
        btnDontShow.setOnClickListener(this);

        // Selection order: if the financial flag is unset, app 2; else if remindMeDownloaded is
        // set, 1; else if telawatDownloaded is set, 0; otherwise a random 0 or 1. For example,
        // with the financial and remindMe flags set, appId is 1 and the telawat text is shown.
        if (!sharedPreferences.getBoolean("financialDownloadded", false)) {
            appId = 2;
        } else if (sharedPreferences.getBoolean("remindMeDownloaded", false)) {
            appId = 1;
        } else if (sharedPreferences.getBoolean("telawatDownloaded", false)) {
            appId = 0;
        } else {
            appId = new Random().nextInt(2);
        }
        // Text mapping: 2 is the financial app, 0 the remind-me app and 1 the telawat app; the
        // download branch below uses the same mapping.
        if (appId == 2) {
            txtApp.setText(context.getString(R.string.myfinancial));
        } else if (appId == 0) {
            txtApp.setText(context.getResources().getString(R.string.remindMeApp));
        } else {
            txtApp.setText(context.getResources().getString(R.string.telawatApp));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnDontShow:
                // MainActivity checks this flag first and skips the dialog on every later launch.
                sharedPreferences.edit().putBoolean("dontShow", true).apply();
                dismiss();
                break;
            case R.id.btnDownload:
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (appId == 2) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.firstapp"));
                    sharedPreferences.edit().putBoolean("financialDownloadded", true).apply();
                } else {
                    if (appId == 0) {
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.secondapp"));
                        sharedPreferences.edit().putBoolean("remindMeDownloaded", true).apply();

                    } else {
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.thirdapp"));
                        sharedPreferences.edit().putBoolean("telawatDownloaded", true).apply();
                    }
                }

                // The flag for the shown app is stored before the store page opens, so it counts
                // as downloaded once the user taps the button.
                dismiss();
                context.startActivity(i);
                break;

            case R.id.btnNoThanks:
                dismiss();
                break;
        }

    }
}
