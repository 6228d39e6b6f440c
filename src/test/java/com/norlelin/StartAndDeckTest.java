/*
 * Checks startup, deck loading and push handling against the local card server. A device token
 * stored in the app cache must reach the server's token set. Both language decks must load with
 * each card holding its own front and back images, saved under a per-language folder. The splash
 * must show a notification body and then open the main screen. A chosen language must be stored
 * and reapplied, and refreshed tokens and push messages must become a cache entry and a
 * notification that leads back to the splash.
 */
package com.norlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norlelin.custom.Global;
import com.norlelin.custom.cardArray;
import com.norlelin.custom.firebase.FirebaseIDService;
import com.norlelin.custom.firebase.MyFirebaseMessagingService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndDeckTest extends AppTestSupport {

    /**
     * Reads the server's own copy of an image from the working folder and uses its top-left pixel
     * as a fingerprint, so this only tells cards apart where those pixels differ.
     */
    private static int colourOf(String image) {
        return BitmapFactory.decodeFile("stubs/server/cards/" + image).getPixel(0, 0);
    }

    private static void assertOwnImages(List<cardArray> cards, String folder) {
        for (cardArray card : cards) {
            // The card id is the failure message, so a mismatch names the card whose bitmap came
            // from the wrong file.
            assertEquals(card.card_id, colourOf("card" + card.card_id + "_front.png"), card.front_btmp.getPixel(0, 0));
            assertEquals(card.card_id, colourOf("card" + card.card_id + "_back.png"), card.back_btmp.getPixel(0, 0));
            // The folder is judged by the name of the saved file's parent folder, for example ".1"
            // for Arabic cards and ".2" for English ones.
            assertEquals(folder, card.front_file.getParentFile().getName());
            assertTrue(card.front_file.exists() && card.back_file.exists());
        }
    }

    @Test
    public void deckLoadsBothLanguagesWithOwnImagesThenSendsToken() throws Exception {
        // The token is written under "device_token" before startup so the app has it to send; the
        // test then polls the server's token set rather than asserting at once.
        Global.StoreFileToAppCache(RuntimeEnvironment.getApplication(), "token-of-deck-test", "device_token");
        startApp();
        waitFor("the device token", () -> server.deviceTokens.contains("token-of-deck-test"));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // These counts depend on how many cards catalogue.json lists per language.
        assertEquals(4, Global.cards_ar.size());
        assertEquals(3, Global.cards_en.size());
        assertOwnImages(Global.cards_ar, ".1");
        assertOwnImages(Global.cards_en, ".2");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Norlelin/.Cards/.1/card1_front.png").exists());
    }

    @Test
    public void splashShowsNotificationMessageThenOpensMain() throws Exception {
        // "messageBody" is the same extra that a tapped push notification carries; see the last
        // test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashViewController.class).putExtra("messageBody", "New cards are out");
        SplashViewController splash = Robolectric.buildActivity(SplashViewController.class, intent).setup().get();
        assertEquals("New cards are out", ShadowToast.getTextOfLatestToast());
        // Nothing may start before the splash delay; idling 2000 ms lets the delayed start of the
        // main screen run.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        idleFor(2000);
        next(splash, MainViewController.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void languageIsSavedAndMainReopensWithItsStrings() throws Exception {
        MainViewController main = startApp();
        main.findViewById(R.id.btn_arabic).performClick();
        // The choice is stored as "ar" under "app_language" before main restarts, and the
        // restarted screen must show Arabic text.
        assertEquals("ar", Global.ReadFileFromAppCache(main, "app_language"));
        MainViewController arabic = next(main, MainViewController.class);
        assertEquals("القواعد", ((TextView) arabic.findViewById(R.id.lbl_rules)).getText().toString());
        // Under Arabic the language_id resource is "1", matching the ".1" folder of Arabic cards.
        assertEquals("1", arabic.getString(R.string.language_id));

        arabic.findViewById(R.id.btn_english).performClick();
        MainViewController english = next(arabic, MainViewController.class);
        assertEquals("Rules", ((TextView) english.findViewById(R.id.lbl_rules)).getText().toString());
        assertEquals("en", Global.ReadFileFromAppCache(english, "app_language"));
    }

    @Test
    public void refreshedPushTokenIsStoredAndSentWithLaterRequests() throws Exception {
        // Starting the service triggers the token refresh; the token read next comes from the same
        // per-process instance, so it equals the one the service saw.
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Global.ReadFileFromAppCache(RuntimeEnvironment.getApplication(), "device_token"));
        startApp();
        waitFor("the pushed token at the server", () -> server.deviceTokens.contains(token));
    }

    @Test
    public void pushMessageIsNotifiedAndOpensSplashWithItsBody() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("title", "Hello").putExtra("body", "A golden card awaits");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals("A golden card awaits", shadowOf(notification).getContentText().toString());
        // The tapped intent is read back from the notification's pending intent, so the test
        // checks where a tap leads without tapping.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashViewController.class.getName(), tapped.getComponent().getClassName());
        assertEquals("A golden card awaits", tapped.getStringExtra("messageBody"));

        // A push with no extras, started with a new start id, still posts under id 0; its title
        // must fall back to "Norlelin".
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)).create().startCommand(0, 2);
        assertEquals("Norlelin", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString());
    }
}
