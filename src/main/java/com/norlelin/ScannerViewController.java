/*
 * Runs a timed scan. onCreate applies the saved locale, inflates the layout, registers this screen
 * for the preview surface's callbacks and posts scanDone to run on the main thread after
 * SCAN_TIME. The camera follows the surface and the lifecycle: surfaceCreated, or a resume while a
 * surface exists, opens it and starts the preview, and onPause or surfaceDestroyed releases it.
 * scanDone keeps the current language's cards whose golden flag matches
 * Global.isGoldenCardSelected and stores them in Global.selected_cards. It then moves to the
 * shuffle screen, or shows a toast and closes when nothing matched. Leaving by back or home, and
 * onDestroy, remove the pending scanDone so it cannot open a screen after this one is gone.
 */
package com.norlelin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelin.custom.Global;
import com.norlelin.custom.cardArray;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the back camera's preview during a short scan, then fills Global.selected_cards with the
 * current language's cards, golden or normal as Global.isGoldenCardSelected says, and opens
 * CardShuffleViewController.
 */
public class ScannerViewController extends Activity implements SurfaceHolder.Callback {

    /**
     * Milliseconds from onCreate until scanDone runs, whether or not the camera preview ever
     * started.
     */
    private static final int SCAN_TIME = 3000;

    private ImageView btn_home;
    private TextView lbl_home;
    private TextView lbl_scanning;

    /**
     * Null whenever no camera is held. startPreview opens it on demand and releaseCamera clears
     * it, so both can be called repeatedly.
     */
    private Camera camera = null;
    /**
     * Set between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether a preview
     * can restart.
     */
    private SurfaceHolder previewHolder = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scanDone = new Runnable() {
        public void run() {
            // Any language but "ar", the empty one included, uses the English list. With
            // isGoldenCardSelected false and flags "0","1","0", the first and third cards are
            // kept. A card whose flag is null or any other text is never picked.
            ArrayList<cardArray> cards = Global.app_language.equalsIgnoreCase("ar") ? Global.cards_ar : Global.cards_en;
            String golden = Global.isGoldenCardSelected ? "1" : "0";
            ArrayList<cardArray> selected = new ArrayList<cardArray>();
            for (cardArray card : cards) {
                if (golden.equals(card.is_golden_card))
                    selected.add(card);
            }
            // No match, for instance an empty deck because the scanner opened before the cards
            // loaded, ends the screen without opening the shuffle, and Global.selected_cards keeps
            // its previous list.
            if (selected.isEmpty()) {
                Toast.makeText(ScannerViewController.this, getString(R.string.no_cards_found), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Global.selected_cards = selected;
            Intent intent = new Intent();
            // CLEAR_TOP removes the screens above an existing shuffle screen in the task; this
            // screen finishes itself right after starting it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(ScannerViewController.this, CardShuffleViewController.class);
            startActivity(intent);
            finish();
            if (Global.isAnimatedSwitching)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void leave() {
        // The callback is removed first, so a scan about to finish cannot open the shuffle screen
        // after the user chose to leave.
        handler.removeCallbacks(scanDone);
        finish();
        if (Global.isAnimatedSwitching)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(scanDone);
        super.onDestroy();
        Global.ReleaseMemoryOnDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Global.controllerName = "ScannerViewController";

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels;
        Global.deviceWidth = displaymetrics.widthPixels;

        // When the surface does not exist yet, surfaceCreated starts the preview instead. Later
        // resumes restart it here, because onPause released the camera.
        if (previewHolder != null)
            startPreview();
    }

    @Override
    protected void onPause() {
        // A paused screen never holds the camera; onResume opens it again.
        releaseCamera();
        super.onPause();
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
        setContentView(R.layout.activity_scanner);

        btn_home = findViewById(R.id.btn_home);
        lbl_home = findViewById(R.id.lbl_home);
        lbl_scanning = findViewById(R.id.lbl_scanning);

        Global.SetView(this, lbl_home, false);
        Global.SetView(this, lbl_scanning, true);

        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);

        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                leave();
            }
        };
        btn_home.setOnClickListener(close);
        lbl_home.setOnClickListener(close);

        handler.postDelayed(scanDone, SCAN_TIME);
    }

    private void startPreview() {
        // Any failure here is only logged, for example Camera.open finding no camera or
        // setPreviewDisplay failing. The screen keeps running and the scan still completes on its
        // timer.
        try {
            if (camera == null)
                camera = Camera.open();
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            Global.ShowLog("camera-error = " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release and the field cleared after, so the next
            // startPreview opens a fresh camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        previewHolder = holder;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps onResume from restarting the preview onto a surface that is
        // going away.
        previewHolder = null;
        releaseCamera();
    }
}
