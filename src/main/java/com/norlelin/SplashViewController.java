/*
 * Start screen. onCreate applies the saved locale, inflates the splash layout and toasts a
 * messageBody extra when the intent carries a non-empty one. It then posts openMain to the main
 * thread after SPLASH_TIME. openMain starts the main screen and finishes this one, so back from
 * the main screen does not return here. The back key and onDestroy remove the pending openMain, so
 * the main screen is never opened after the splash is gone.
 */
package com.norlelin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelin.custom.Global;

import java.util.Locale;

/**
 * The app's start: shows the splash briefly, then opens MainViewController. Opened from a tapped
 * notification it first shows the notification's messageBody.
 */
public class SplashViewController extends Activity {

    /**
     * Delay in milliseconds before openMain runs; the tests advance the main looper by the same
     * 2000.
     */
    private static final int SPLASH_TIME = 2000;

    /**
     * Tied to the main looper, so openMain runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openMain = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(SplashViewController.this, MainViewController.class);
            startActivity(intent);
            finish();
            if (Global.isAnimatedSwitching)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back during the splash cancels the pending switch and quits, without the fade used
            // on other exits.
            handler.removeCallbacks(openMain);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openMain);
        super.onDestroy();
        Global.ReleaseMemoryOnDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Global.controllerName = "SplashViewController";

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels;
        Global.deviceWidth = displaymetrics.widthPixels;
    }

    private void UpdateResources(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Global.app_language = Global.ReadFileFromAppCache(this, "app_language");
        UpdateResources(new Locale(Global.app_language));
        setContentView(R.layout.activity_splash);

        Global.SetView(this, findViewById(R.id.lbl_app_name), true);

        // A missing extra (null) and an empty one both show no toast; equalsIgnoreCase("") serves
        // only as an emptiness test.
        String messageBody = getIntent().getStringExtra("messageBody");
        if (messageBody != null && !messageBody.equalsIgnoreCase(""))
            Toast.makeText(this, messageBody, Toast.LENGTH_LONG).show();

        handler.postDelayed(openMain, SPLASH_TIME);
    }
}
