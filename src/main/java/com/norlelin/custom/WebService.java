/*
 * The constructor does the whole call. It reads the server URL from the resources, optionally
 * shows a progress dialog, and starts a thread that posts the JSON. A main-looper Handler then
 * dismisses the dialog and passes the body to the callback. post blocks on the network and turns
 * every failure into an empty string, so the callback gets a non-null body once per call.
 */
package com.norlelin.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlelin.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON request to the app's server (the server_url setting) off the main thread and hands
 * the body that comes back to the callback on the main thread; an empty body when the call fails.
 */
public class WebService {

    /**
     * Static, so a value left by one call stays visible to later code; the tests reset message
     * before each run and read it after a vote.
     */
    public static String response = "";
    public static String message = "";

    public interface myCallback {
        void onServiceResponse(String resultString);
    }

    public WebService(Context context, final String json, final myCallback callback, boolean isCancelable, boolean showProgress) {
        final String serverUrl = context.getString(R.string.server_url);
        // Created only when showProgress is true. Otherwise it is null, which the completion step
        // checks before dismissing.
        final ProgressDialog dialog = showProgress ? new ProgressDialog(context, Global.dialog_theme) : null;
        if (dialog != null) {
            dialog.setMessage(context.getString(R.string.please_wait));
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.show();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final String body = post(serverUrl, json);
                handler.post(new Runnable() {
                    public void run() {
                        // isShowing skips a dialog that the user already cancelled when
                        // isCancelable allowed it.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        callback.onServiceResponse(body);
                    }
                });
            }
        }, "WebService").start();
    }

    private static String post(String serverUrl, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Waits at most 15 seconds to connect and 30 seconds between reads. A timeout lands in
            // the catch below and yields an empty body.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws here for HTTP error statuses, so such replies also become
            // "" rather than an error body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the reply in 4096-byte chunks until read reports the end.
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Global.ShowLog("WebService-error = " + e.getMessage());
            return "";
        }
    }
}
