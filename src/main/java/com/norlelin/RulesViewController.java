/*
 * Shows the rules screen. onCreate reads the language saved in the app cache and switches the
 * resources to that locale before inflating the layout, so the rules text comes from that
 * language's resources. It then makes the home image and its label close the screen. onResume
 * records this screen in Global.controllerName and refreshes the shared device size.
 */
package com.norlelin;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlelin.custom.Global;

import java.util.Locale;

/**
 * Shows the rules of the game in the saved language.
 */
public class RulesViewController extends Activity {

    private ImageView btn_home;
    private TextView lbl_home;
    private TextView lbl_heading;
    private TextView lbl_rules;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the screen; repeats from a held key (getRepeatCount
        // above 0) go to the default handling. The fade is set after finish so it replaces the
        // default exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            if (Global.isAnimatedSwitching)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.ReleaseMemoryOnDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Global.controllerName = "RulesViewController";

        // Refreshed on every resume, so screens that read Global.deviceHeight and deviceWidth see
        // the size measured by the last screen shown.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels;
        Global.deviceWidth = displaymetrics.widthPixels;
    }

    /**
     * Sets both the default locale and the resources' configuration. It must run before
     * setContentView, or the layout is inflated with the previous locale's strings. An empty saved
     * language gives new Locale(""), the root locale.
     */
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
        setContentView(R.layout.activity_rules);

        btn_home = findViewById(R.id.btn_home);
        lbl_home = findViewById(R.id.lbl_home);
        lbl_heading = findViewById(R.id.lbl_heading);
        lbl_rules = findViewById(R.id.lbl_rules);

        Global.SetView(this, lbl_home, false);
        Global.SetView(this, lbl_heading, true);
        Global.SetView(this, lbl_rules, false);

        // One listener serves the image and its label, so either tap closes the screen as the back
        // key does.
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        btn_home.setOnClickListener(close);
        lbl_home.setOnClickListener(close);
    }
}
