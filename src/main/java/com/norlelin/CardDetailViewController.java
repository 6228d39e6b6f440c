/*
 * Shows one chosen card in detail. On creation it applies the saved language, loads the front
 * bitmap of the card at Global.clickedCardIndex in Global.selected_cards, and pulses the card
 * while a sound plays. Tapping the card flips it between front and back with a two-stage
 * horizontal scale. The thumbs buttons blink and pass a like or dislike request for that same card
 * to WebService, and the home controls return to MainViewController. Both the card list and the
 * index are Global state that CardShuffleViewController fills before it opens this screen.
 */
package com.norlelin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlelin.custom.Global;
import com.norlelin.custom.WebService;

import java.util.Locale;

import org.json.JSONObject;

public class CardDetailViewController extends Activity {

    private WebService mWebService;
    private WebService.myCallback mCallback;

    private ImageView btn_home;
    private ImageView img_card;
    private ImageView btn_thumbs_up;
    private ImageView btn_thumbs_down;

    private TextView lbl_your_card_is;
    private TextView lbl_home;

    /**
     * Pulse that runs once on creation; it is kept in a field so the sound's completion listener
     * can cancel it.
     */
    private Animation animation = null;
    /**
     * Bitmap picked by the latest card tap; the first animator's end listener reads it, so it must
     * be set before that animator starts.
     */
    private Bitmap flip_image = null;
    /**
     * Current button blink, shared by both thumbs buttons so that a new tap can cancel the
     * previous one.
     */
    private Animation blinkAnimation = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press acts, so auto-repeats from a held key fall
        // through to default handling; returning true keeps the superclass from also handling the
        // press.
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
        // Marks this screen as the one in front; CardShuffleViewController's handler opens this
        // screen only while the name still equals its own, so resuming here ends any pending
        // shuffle navigation.
        Global.controllerName = "CardDetailViewController";

        // Refreshes the shared screen size on every resume, so Global also sees the current size
        // after a rotation or a return to this screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels;
        Global.deviceWidth = displaymetrics.widthPixels;
    }

    /**
     * Sets both the JVM default locale and this activity's resource configuration, so later string
     * lookups and inflated layouts use the chosen language; it must run before setContentView.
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
        setContentView(R.layout.activity_card_detail);

        btn_home = findViewById(R.id.btn_home);
        img_card = findViewById(R.id.img_card);
        btn_thumbs_up = findViewById(R.id.btn_thumbs_up);
        btn_thumbs_down = findViewById(R.id.btn_thumbs_down);

        lbl_your_card_is = findViewById(R.id.lbl_your_card_is);
        lbl_home = findViewById(R.id.lbl_home);

        Global.SetView(this, lbl_your_card_is, true);
        Global.SetView(this, lbl_home, false);

        // Requires Global.clickedCardIndex to be a valid index into Global.selected_cards, which
        // the shuffle worker thread sets.
        img_card.setImageBitmap(Global.selected_cards.get(Global.clickedCardIndex).front_btmp);

        // Scales from full size to 90% around the centre; 100 ms per pass with 24 reverse-mode
        // repeats gives 25 passes, about 2.5 s of pulsing unless the sound ends first.
        animation = new ScaleAnimation(1f, .9f, 1f, .9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(24);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(100);

        img_card.startAnimation(animation);

        // Raw sound resource played while the card pulses
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.card_sound);
        MediaPlayer player = MediaPlayer.create(getApplicationContext(), uri);
        player.setLooping(false);
        // When the sound ends, the pulse is cancelled even if passes remain, and the player is
        // released because nothing else holds it.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                animation.cancel();
                arg0.release();
            }
        });
        player.start();

        btn_thumbs_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blinkAnimation(btn_thumbs_up);
                likeDislikeService("like_card");
            }
        });

        btn_thumbs_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blinkAnimation(btn_thumbs_down);
                likeDislikeService("dislike_card");
            }
        });

        // Returns to MainViewController; FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the
        // task and clears the activities above it instead of stacking a new copy; lbl_home below
        // does the same.
        btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(CardDetailViewController.this, MainViewController.class);
                startActivity(intent);
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lbl_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(CardDetailViewController.this, MainViewController.class);
                startActivity(intent);
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The tag records which face is showing: "off" means the front, "on" means the back.
        img_card.setTag("off");
        img_card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Defaults to the front, and only a tap while the front shows picks the back: the
                // first tap turns "off" to "on" and shows back_btmp, the second returns to
                // front_btmp.
                flip_image = Global.selected_cards.get(Global.clickedCardIndex).front_btmp;
                if (img_card.getTag().toString().equalsIgnoreCase("off")) {
                    img_card.setTag("on");
                    flip_image = Global.selected_cards.get(Global.clickedCardIndex).back_btmp;
                } else {
                    img_card.setTag("off");
                }

                // The card shrinks horizontally to zero width, its bitmap is swapped while it is
                // edge-on, then it widens back. The swap is never seen at full width. Neither
                // animator sets a duration, so both use the default.
                final ObjectAnimator oa1 = ObjectAnimator.ofFloat(img_card, "scaleX", 1f, 0f);
                final ObjectAnimator oa2 = ObjectAnimator.ofFloat(img_card, "scaleX", 0f, 1f);
                oa1.setInterpolator(new DecelerateInterpolator());
                oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                oa1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        img_card.setImageBitmap(flip_image);
                        oa2.start();
                    }
                });
                oa1.start();
            }
        });
    }

    /**
     * Cancels any running blink first so only one button pulses at a time; for example, tapping
     * thumbs down stops the thumbs-up blink. The new blink repeats without end until another tap
     * replaces it.
     */
    public void blinkAnimation(final ImageView img) {
        try {
            if (blinkAnimation != null)
                blinkAnimation.cancel();
        } catch (Exception e) {
        }
        blinkAnimation = new ScaleAnimation(1f, .9f, 1f, .9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setDuration(100);
        img.startAnimation(blinkAnimation);
    }

    /**
     * Builds a request that names the given action ("like_card" or "dislike_card") and the card_id
     * of the card at Global.clickedCardIndex, then hands it with a callback to a new WebService.
     * Nothing is built when the connectivity check fails, and JSON errors are dropped silently.
     */
    public void likeDislikeService(String service_action) {
        mCallback = new WebService.myCallback() {
            @Override
            public void onServiceResponse(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    WebService.response = json.getString("response");
                    WebService.message = json.getString("message");
                    if (!WebService.response.equalsIgnoreCase("success")) {
                        Global.ShowAlertMessage(CardDetailViewController.this, WebService.message);
                    }
                } catch (Exception e) {
                }
            }
        };

        String device_token = Global.ReadFileFromAppCache(getApplicationContext(), "device_token");
        if (Global.CheckInternetConnectivity(CardDetailViewController.this)) {
            try {
                JSONObject jsonInput = new JSONObject();
                jsonInput.put("action", service_action);
                jsonInput.put("language_id", getResources().getString(R.string.language_id));
                jsonInput.put("default_language_id", getResources().getString(R.string.default_language_id));
                jsonInput.put("device_token", device_token);

                jsonInput.put("card_id", Global.selected_cards.get(Global.clickedCardIndex).card_id);
                mWebService = new WebService(CardDetailViewController.this, jsonInput.toString(), mCallback, false, false);
            } catch (Exception e) {
            }
        }
    }
}
