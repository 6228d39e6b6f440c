/*
 * Runs the card-selection shuffle. onCreate fills a carousel with at least ten panels that cycle
 * through Global.selected_cards and picks a random stopping step. It then starts a worker thread
 * that moves the carousel one panel every 150 ms, writing each panel's card index to
 * Global.clickedCardIndex. After a pause, the worker posts message 1 to ResponseHandler, which
 * opens CardDetailViewController only if Global.controllerName still names this screen.
 * shuffle_cards and cards_indexes are parallel lists built by initStubItems and read by the
 * worker, so they must be filled before the thread starts.
 */
package com.norlelin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.carousel.CarouselView;
import com.norlelin.custom.Global;
import com.norlelin.custom.cardArray;
import com.norlelin.custom.carousel.panel.ImagePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CardShuffleViewController extends Activity {

    private CarouselView mCarouselView;
    private ImageView btn_home;
    private RelativeLayout layout_click;
    private TextView lbl_choosing_a_card;
    private TextView lbl_home;

    /**
     * Number of rounds through the panel list that bounds how long the shuffle can run.
     */
    private int repeatFactor = 5;
    private int count = 1;
    private Random rand = new Random();

    /**
     * Created during construction on the main thread, so its messages are handled there; this is
     * how the worker thread hands control back to the UI.
     */
    public Handler ResponseHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                super.handleMessage(msg);
                // If another screen has resumed since the shuffle began, it has overwritten
                // Global.controllerName, and the late result is dropped instead of opening the
                // detail screen over it.
                if (Global.controllerName.equalsIgnoreCase("CardShuffleViewController")) {
                    layout_click.setEnabled(true);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(CardShuffleViewController.this, CardDetailViewController.class);
                    startActivity(intent);
                    finish();
                    if (Global.isAnimatedSwitching)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        Global.controllerName = "CardShuffleViewController";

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
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Global.app_language = Global.ReadFileFromAppCache(this, "app_language");
        UpdateResources(new Locale(Global.app_language));
        setContentView(R.layout.activity_card_shuffle);

        layout_click = findViewById(R.id.layout_click);
        btn_home = findViewById(R.id.btn_home);
        mCarouselView = findViewById(R.id.carouselView);
        lbl_choosing_a_card = findViewById(R.id.lbl_choosing_a_card);
        lbl_home = findViewById(R.id.lbl_home);

        Global.SetView(this, lbl_choosing_a_card, true);
        Global.SetView(this, lbl_home, false);

        mCarouselView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        // Also rebuilds shuffle_cards and cards_indexes, which the count below and the worker
        // depend on.
        final List<View> stubs = initStubItems();
        for (View v : stubs) {
            mCarouselView.addView(v);
        }

        // Both stay disabled during the shuffle, so the user can neither drag the carousel nor
        // skip ahead; layout_click is enabled again only in ResponseHandler.
        mCarouselView.setEnabled(false);
        layout_click.setEnabled(false);

        mCarouselView.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL);
        mCarouselView.notifyDataSetChanged();

        // shuffle_cards holds at least ten entries, so count is at least 50 and nextInt always
        // gets a positive bound.
        count = shuffle_cards.size() * repeatFactor;
        rand = new Random();
        // nextInt(count - 1) yields 0 to count - 2, and the loop rejects values below one full
        // round. With 10 panels, count is 50 and the stop step lands in 10..48, so the carousel
        // passes every panel at least once.
        Global.random_index = rand.nextInt(count - 1);
        // Pick again until the shuffle runs past the first round of cards
        while (Global.random_index < shuffle_cards.size()) {
            Global.random_index = rand.nextInt(count - 1);
        }

        Global.ShowLog("count = " + count);
        Global.ShowLog("random_index = " + Global.random_index);

        final Runnable mRunnable = new Runnable() {
            public void run() {
                final int MySleepTime = 150;
                // a counts steps and index walks the panels, wrapping to 0 after the last one. The
                // loop breaks when a reaches random_index, so exactly random_index steps are
                // taken. For 10 panels and random_index 23, steps 0..22 run, the last at index 2,
                // so cards_indexes.get(2) is kept, after about 23 × 150 ms.
                for (int a = 0, index = 0; a < count; a++) {
                    Global.ShowLog("index = " + index + " , a = " + a + " , random_index = " + Global.random_index);
                    if (Global.random_index == a)
                        break;

                    try {
                        // cards_indexes maps a panel position back to a position in
                        // Global.selected_cards; with 3 selected cards and 10 panels, position 7
                        // holds "1".
                        Global.clickedCardIndex = Integer.parseInt(cards_indexes.get(index));
                    } catch (Exception ee) {
                        Global.ShowLog("tag-ee-error = " + ee.getMessage());
                    }

                    mCarouselView.scrollToChild(index);
                    try {
                        Thread.sleep(MySleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (index == shuffle_cards.size() - 1)
                        index = 0;
                    else
                        index++;
                }

                try {
                    // Holds the final card in view before switching screens.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                final Message m = new Message();
                m.what = 1;
                ResponseHandler.sendMessage(m);
            }
        }; // end on Runnable Block

        new Thread(null, mRunnable, "thread").start();

        btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lbl_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Active only after ResponseHandler re-enables it, which happens just before that handler
        // navigates on its own.
        layout_click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(CardShuffleViewController.this, CardDetailViewController.class);
                startActivity(intent);
                finish();
                if (Global.isAnimatedSwitching)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    public ArrayList<cardArray> shuffle_cards = new ArrayList<cardArray>();
    public ArrayList<String> cards_indexes = new ArrayList<String>();

    /**
     * Makes one ImagePanel per card, padding to a minimum of ten by cycling back to the first
     * card; the local count shadows the field. Each panel's tag and its cards_indexes entry hold
     * the source position as a string. Global.selected_cards must hold at least one card, since
     * the first pass reads position 0.
     */
    private List<View> initStubItems() {
        shuffle_cards = new ArrayList<cardArray>();
        cards_indexes = new ArrayList<String>();

        List<View> stubs = new ArrayList<>();
        int index = 0, count = Global.selected_cards.size();
        if (count < 10)
            count = 10;
        for (int a = 0; a < count; a++) {
            final ImagePanel panel = new ImagePanel(this);
            shuffle_cards.add(Global.selected_cards.get(index));
            cards_indexes.add("" + index);

            panel.setImagePath(Global.selected_cards.get(index).front_file.getAbsolutePath(), Global.selected_cards.get(index).front_btmp);
            panel.setTag("" + index);
            Global.ShowLog("initStubItems-index = " + index + " , front_file = " + Global.selected_cards.get(index).front_file);
            stubs.add(panel);
            if (index == Global.selected_cards.size() - 1)
                index = 0;
            else
                index++;
        }
        return stubs;
    }

}
