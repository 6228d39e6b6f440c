/*
 * Collects a feedback message. onCreate applies the saved language, styles the fields through
 * Global.SetView and wires the buttons. The send button hides the keyboard and checks the four
 * fields in order. If all pass and the connectivity check succeeds, it hands a "contact_us" JSON
 * request with the shared callback to a new WebService. The callback shows the server's message
 * whatever the outcome, and the home controls just finish the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelin.custom.Global;
import com.norlelin.custom.WebService;

import java.util.Locale;

import org.json.JSONObject;

public class FeedbackViewController extends Activity {
    private WebService mWebService;
    private WebService.myCallback mCallback;

    private ImageView btn_home;
    private TextView lbl_home;

    private TextView lbl_heading;

    private TextView btn_send;
    private EditText txt_name;
    private EditText txt_email;
    private EditText txt_phone;
    private EditText txt_comments;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first down event of a back press and consumes it, so held-key repeats
        // fall through.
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
        // Keeps the soft keyboard hidden when the screen is shown, so it opens only when the user
        // taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Global.controllerName = "FeedbackViewController";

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

        // Inflated after UpdateResources so the layout picks up strings in the saved language.
        setContentView(R.layout.activity_feedback);

        btn_home = findViewById(R.id.btn_home);
        lbl_home = findViewById(R.id.lbl_home);
        lbl_heading = findViewById(R.id.lbl_heading);
        btn_send = findViewById(R.id.btn_send);

        txt_name = findViewById(R.id.txt_name);
        txt_email = findViewById(R.id.txt_email);
        txt_phone = findViewById(R.id.txt_phone);
        txt_comments = findViewById(R.id.txt_comments);

        Global.SetView(this, lbl_home, false);
        Global.SetView(this, lbl_heading, true);
        Global.SetView(this, btn_send, true);

        Global.SetView(this, txt_name, false);
        Global.SetView(this, txt_email, false);
        Global.SetView(this, txt_phone, false);
        Global.SetView(this, txt_comments, false);

        // Created once and reused for every send. Unlike the like/dislike callback, it also alerts
        // with the message on success; a reply missing response or message is ignored silently.
        mCallback = new WebService.myCallback() {
            @Override
            public void onServiceResponse(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    WebService.response = json.getString("response");
                    WebService.message = json.getString("message");
                    Global.ShowAlertMessage(FeedbackViewController.this, WebService.message);
                } catch (Exception e) {
                }
            }
        };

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

        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard on every tap, including taps that then fail validation.
                Global.HideKeyBoard(FeedbackViewController.this, btn_send);
                String name = txt_name.getText().toString();
                String phone_number = txt_phone.getText().toString();
                String email = txt_email.getText().toString();
                String comments = txt_comments.getText().toString();

                // Checks run in order and only the first failure is reported. The empty checks are
                // exact, so whitespace-only input passes. For example, an empty name together with
                // a bad email shows only please_fill_all_fields.
                if (name.equalsIgnoreCase("")) {
                    Toast.makeText(FeedbackViewController.this, getResources().getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                } else if (phone_number.equalsIgnoreCase("")) {
                    Toast.makeText(FeedbackViewController.this, getResources().getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                } else if (email.equalsIgnoreCase("")) {
                    Toast.makeText(FeedbackViewController.this, getResources().getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                } else if (!email.contains(".") || !email.contains("@")) {
                    Toast.makeText(FeedbackViewController.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                } else if (comments.equalsIgnoreCase("")) {
                    Toast.makeText(FeedbackViewController.this, getResources().getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                } else {
                    // With no connectivity nothing more happens on this tap, and the form keeps
                    // its contents for another try.
                    if (Global.CheckInternetConnectivity(FeedbackViewController.this)) {
                        try {
                            JSONObject jsonInput = new JSONObject();
                            jsonInput.put("action", "contact_us");
                            jsonInput.put("language_id", getResources().getString(R.string.language_id));
                            jsonInput.put("default_language_id", getResources().getString(R.string.default_language_id));

                            // subject is always sent empty; the comments travel in the message
                            // field.
                            jsonInput.put("contact_source", "android");
                            jsonInput.put("profile_name", name);
                            jsonInput.put("contact_number", phone_number);
                            jsonInput.put("email", email);
                            jsonInput.put("subject", "");
                            jsonInput.put("message", comments);

                            mWebService = new WebService(FeedbackViewController.this, jsonInput.toString(), mCallback, false, true);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }
}
