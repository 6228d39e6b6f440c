package com.norlelin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norlelin.custom.Global;
import com.norlelin.custom.WebService;
import com.norlelin.custom.cardArray;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.CardServer;

/**
 * Runs the app in its host, Robolectric, against the server stand-in of stubs/: the host's part of
 * opening each screen that the app starts, and of the card sound's media info.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected CardServer server;

    @Before
    public void startHost() throws Exception {
        server = CardServer.start();
        Global.app_language = "";
        Global.isGoldenCardSelected = false;
        WebService.message = "";
        Global.selected_cards = new ArrayList<cardArray>();
        Global.cards_en = new ArrayList<cardArray>();
        Global.cards_ar = new ArrayList<cardArray>();
        Uri sound = Uri.parse("android.resource://com.norlelin/" + R.raw.card_sound);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** Runs the main thread until the condition holds, letting background work go on meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Opens the activity that the given one started last, as the phone would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(expected.getName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The app's start: the launcher, then the main screen once the deck has loaded. */
    protected MainViewController startApp() throws Exception {
        SplashViewController splash = Robolectric.buildActivity(SplashViewController.class).setup().get();
        idleFor(2000);
        final MainViewController main = next(splash, MainViewController.class);
        waitFor("the deck", () -> !Global.cards_en.isEmpty() && Global.cards_en.get(Global.cards_en.size() - 1).back_btmp != null
                && Global.cards_ar.get(Global.cards_ar.size() - 1).back_btmp != null);
        return main;
    }
}
