/*
 * Static state and helpers shared by every screen. The state covers the saved language, the screen
 * in front, the device size, the card lists and a scan's selection. Values persist in the app
 * cache folder as one file per name: StoreFileToAppCache writes them and ReadFileFromAppCache
 * reads them back, which each screen does before applying its locale. The other helpers wrap
 * logging under one tag, alert dialogs, the connectivity check, hiding the keyboard and posting
 * the device token through WebService.
 */
package com.norlelin.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norlelin.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * State shared by the screens, and the helpers they all call.
 */
public class Global {

    /**
     * Language code that each screen's onCreate reads from the cache file app_language. It is
     * empty until something is stored, and "ar" makes a scan use cards_ar.
     */
    public static String app_language = "";
    /** The screen in front, set by each screen's onResume. */
    public static String controllerName = "";
    public static int deviceHeight;
    public static int deviceWidth;
    public static boolean isAnimatedSwitching = true;
    /**
     * Set before a scan. When true the scanner keeps cards whose is_golden_card is "1", when false
     * those whose flag is "0".
     */
    public static boolean isGoldenCardSelected = false;
    /** Index into selected_cards of the card the shuffle stopped on. */
    public static int clickedCardIndex = 0;
    public static int random_index = 0;
    /**
     * Theme for the progress dialog that WebService shows.
     */
    public static int dialog_theme = android.R.style.Theme_Material_Light_Dialog_Alert;

    /**
     * Replaced as a whole by each scan that matches cards; clickedCardIndex points into it.
     */
    public static ArrayList<cardArray> selected_cards = new ArrayList<cardArray>();
    public static ArrayList<cardArray> cards_en = new ArrayList<cardArray>();
    public static ArrayList<cardArray> cards_ar = new ArrayList<cardArray>();
    public static ArrayList<downloadCardsArray> cardsDownloads = new ArrayList<downloadCardsArray>();

    private static final String TAG = "Norlelin";

    /**
     * The text saved under name in the app's cache folder, or "" when nothing was saved.
     */
    public static String ReadFileFromAppCache(Context context, String name) {
        // A read error is logged and also ends in "", the same value as a missing file. Callers
        // cannot tell the two apart and never see an exception.
        try {
            File file = new File(context.getCacheDir(), name);
            if (file.exists())
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ShowLog("ReadFileFromAppCache-error = " + e.getMessage());
        }
        return "";
    }

    public static void StoreFileToAppCache(Context context, String value, String name) {
        try {
            // Overwrites the whole file with the UTF-8 bytes of value. A null value or a failed
            // write is only logged, so a later read may still return the old text or "".
            Files.write(new File(context.getCacheDir(), name).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ShowLog("StoreFileToAppCache-error = " + e.getMessage());
        }
    }

    /**
     * Gives the view the app's typeface, the platform's sans-serif, bold when asked.
     */
    public static void SetView(Context context, TextView view, boolean isBold) {
        view.setTypeface(Typeface.create("sans-serif", isBold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static void ShowLog(String message) {
        Log.d(TAG, message);
    }

    public static void ShowAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * False both when no network is active and when one exists but is not connected.
     */
    public static boolean CheckInternetConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void HideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void ReleaseMemoryOnDestory() {
        // Only requests a garbage collection; each screen calls it from onDestroy.
        System.gc();
    }

    /**
     * Sends the saved device token to the server, silently.
     */
    public static void UpdateDeviceToken(Context context) {
        try {
            // The request names the action and both language ids from the resources. The token is
            // whatever the device_token cache file holds, or "" when none was stored.
            JSONObject postObj = new JSONObject();
            postObj.put("action", "update_device_token");
            postObj.put("language_id", context.getString(R.string.language_id));
            postObj.put("default_language_id", context.getString(R.string.default_language_id));
            postObj.put("device_token", ReadFileFromAppCache(context, "device_token"));
            // No progress dialog and not cancelable. The reply, empty when the post fails, only
            // goes to the log.
            new WebService(context, postObj.toString(), new WebService.myCallback() {
                public void onServiceResponse(String resultString) {
                    ShowLog("UpdateDeviceToken = " + resultString);
                }
            }, false, false);
        } catch (Exception e) {
            ShowLog("UpdateDeviceToken-error = " + e.getMessage());
        }
    }
}
