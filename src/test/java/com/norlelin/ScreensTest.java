/*
 * Drives whole screen flows in Robolectric against the test server. Each test starts from startApp
 * with the deck loaded, except the scanner test, which runs with empty lists. Helpers answer
 * main's camera permission request, fire the preview surface's callbacks and advance the clock
 * past the scan. They then check that Global.selected_cards holds only English cards with the
 * expected golden flag. The tests cover permission retries, the card detail's flip and votes,
 * golden scans gated on the billing library's owned products, the feedback form's checks, and the
 * rules text in a saved language.
 */
package com.norlelin;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.norlelin.custom.Global;
import com.norlelin.custom.WebService;
import com.norlelin.custom.cardArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ScreensTest extends AppTestSupport {

    /**
     * Throws ClassCastException, failing the test, when the image holds no bitmap drawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was shown or the latest one is closed, so asserting null means no
        // error dialog is open.
        return alert != null && alert.isShowing() ? shadowOf(alert).getMessage().toString() : null;
    }

    /** Answers the camera permission request that main made, as the system does. */
    private static void answerCameraRequest(MainViewController main, int result) {
        // Robolectric records a permission request as an activity started for result; 101 is the
        // request code main must use for the camera.
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        // The extras carry the permission names and grant results the system returns, so main's
        // onRequestPermissionsResult sees CAMERA with the given result.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    /** Runs the scan that main opened, with the camera's surface up, through to the shuffle screen. */
    private CardShuffleViewController scan(MainViewController main, String golden) throws Exception {
        ScannerViewController scanner = next(main, ScannerViewController.class);
        SurfaceView preview = scanner.findViewById(R.id.camera_preview);
        // Robolectric's surface holder does not report a surface by itself. Each registered
        // callback, the scanner among them, is told the surface exists, and this opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // 3000 matches the scanner's SCAN_TIME, so scanDone runs and starts the shuffle screen.
        idleFor(3000);
        CardShuffleViewController shuffle = next(scanner, CardShuffleViewController.class);
        assertFalse(Global.selected_cards.isEmpty());
        for (cardArray card : Global.selected_cards) {
            // startHost left the language empty, so the scanner must have picked from the English
            // list.
            assertTrue(Global.cards_en.contains(card));
            assertEquals(golden, card.is_golden_card);
        }
        return shuffle;
    }

    @Test
    public void scanAsksForCameraAgainUntilGrantedOrNeverThenShufflesToTheCardDetail() throws Exception {
        MainViewController main = startApp();
        main.findViewById(R.id.btn_scan).performClick();
        // A first denial while the rationale is still to be shown must make main ask again; the
        // next answer consumes that second request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        // A denial with no rationale, the case where the user chose never to be asked again, must
        // stop main from asking.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals(-1, shadowOf(main).getNextStartedActivityForResult().requestCode); // the start of main: no third request
        // An empty result is delivered to check that main copes with it; the scan is then tried
        // again with the permission granted.
        main.onRequestPermissionsResult(101, new String[0], new int[0]);
        main.findViewById(R.id.btn_scan).performClick();
        // Granted in the shadow application first, so the camera can open once main gets the
        // grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        answerCameraRequest(main, PackageManager.PERMISSION_GRANTED);
        final CardShuffleViewController shuffle = scan(main, "0");

        assertTrue(((ViewGroup) shuffle.findViewById(R.id.carouselView)).getChildCount() >= 10);
        // The shuffle finishes itself when it stops, which is the cue to open the detail screen it
        // started.
        waitFor("the shuffle to stop", shuffle::isFinishing);
        CardDetailViewController detail = next(shuffle, CardDetailViewController.class);
        cardArray card = Global.selected_cards.get(Global.clickedCardIndex);

        ImageView image = detail.findViewById(R.id.img_card);
        // assertSame requires the very bitmaps loaded with the deck, not decoded copies.
        assertSame(card.front_btmp, shown(image));
        assertTrue(image.getAnimation() != null);
        image.performClick();
        // Each tap flips the card; the main looper is advanced 1000 ms so the flip completes
        // before the face is checked.
        idleFor(1000);
        assertSame(card.back_btmp, shown(image));
        image.performClick();
        idleFor(1000);
        assertSame(card.front_btmp, shown(image));

        detail.findViewById(R.id.btn_thumbs_up).performClick();
        // The server's answer reaches WebService.message, and a successful vote must open no
        // alert.
        waitFor("the vote", () -> "Thank you for your vote".equals(WebService.message));
        assertNull(alertMessage());
        // An id the test server does not know makes it refuse, and the refusal must appear as an
        // alert.
        card.card_id = "999";
        detail.findViewById(R.id.btn_thumbs_down).performClick();
        waitFor("the refusal", () -> "Card not found".equals(alertMessage()));

        detail.findViewById(R.id.btn_home).performClick();
        // Home from the detail screen must start the main screen, not only finish.
        next(detail, MainViewController.class);
    }

    @Test
    public void scanWithNoDeckTellsTheUserAndCloses() throws Exception {
        // Built without startApp, so both card lists are empty and the scan can match nothing.
        ScannerViewController scanner = Robolectric.buildActivity(ScannerViewController.class).setup().get();
        idleFor(3000);
        assertEquals(scanner.getString(R.string.no_cards_found), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        // The scanner closes without starting another screen.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void goldenCardsScanOnlyOncePaid() throws Exception {
        final MainViewController main = startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // readyToPurchase is main's private flag; clicking before billing is ready would not reach
        // the ownership check.
        waitFor("billing", () -> ReflectionHelpers.<Boolean>getField(main, "readyToPurchase"));
        main.findViewById(R.id.btn_scan_golder).performClick();
        // Unpaid: the golden button starts no screen and leaves the flag unset.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(Global.isGoldenCardSelected);

        // Paid, set by the test alone: the product is put in the library's cache of owned products.
        BillingProcessor bp = ReflectionHelpers.getField(main, "bp");
        // Marks the product id as owned directly in the billing library's cache, with the values
        // the test passes.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(bp, "cachedProducts"), "put",
                ClassParameter.from(String.class, "golden.cards"), ClassParameter.from(String.class, "{}"),
                ClassParameter.from(String.class, ""));
        main.findViewById(R.id.btn_scan_golder).performClick();
        scan(main, "1");

        // The flag is cleared so that the purchase callback alone must set it again and open a
        // golden scan.
        Global.isGoldenCardSelected = false;
        BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(bp, "eventHandler");
        handler.onProductPurchased("golden.cards", null);
        scan(main, "1");
    }

    @Test
    public void feedbackChecksTheFormThenSendsIt() throws Exception {
        MainViewController main = startApp();
        main.findViewById(R.id.btn_feedback).performClick();
        FeedbackViewController feedback = next(main, FeedbackViewController.class);
        TextView send = feedback.findViewById(R.id.btn_send);
        send.performClick();
        // With every field empty, the form is refused before the email is checked.
        assertEquals(feedback.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.txt_name)).setText("Sara");
        ((EditText) feedback.findViewById(R.id.txt_phone)).setText("5550101");
        ((EditText) feedback.findViewById(R.id.txt_email)).setText("sara@example");
        send.performClick();
        // An address with no domain suffix is refused as invalid.
        assertEquals(feedback.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.txt_email)).setText("sara@example.com");
        ((EditText) feedback.findViewById(R.id.txt_comments)).setText("More golden cards, please");
        send.performClick();
        // Success shows as an alert with the server's text. The test server keeps what it
        // received, so its last stored message must carry the email sent.
        waitFor("the server's answer", () -> "Thank you, your message was sent".equals(alertMessage()));
        assertEquals("sara@example.com", server.contactMessages.get(server.contactMessages.size() - 1).getString("email"));
    }

    @Test
    public void rulesShowInTheSavedLanguage() throws Exception {
        // Stored before startApp, so every screen's onCreate reads "ar" from the cache and
        // switches its locale.
        Global.StoreFileToAppCache(RuntimeEnvironment.getApplication(), "ar", "app_language");
        MainViewController main = startApp();
        main.findViewById(R.id.btn_rules).performClick();
        RulesViewController rules = next(main, RulesViewController.class);
        // The rules label must start with the first rule as written in the Arabic resources,
        // showing the saved locale took effect.
        assertTrue(((TextView) rules.findViewById(R.id.lbl_rules)).getText().toString().startsWith("١. اختر اللغة."));
        rules.findViewById(R.id.btn_home).performClick();
        // Home only finishes the rules screen; nothing new is started.
        assertTrue(rules.isFinishing());
    }
}
