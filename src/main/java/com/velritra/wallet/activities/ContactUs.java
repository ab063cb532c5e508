/*
 * Collects a subject and a message, refuses to send when either is blank after trimming, and posts
 * them with the stored account identifiers to the Contactus endpoint as an encrypted text body.
 * onCreate wires the toolbar, the preferences and the API client, and the send button calls
 * onSendClicked. showProgress swaps the button for a spinner while the call is in flight, so it
 * cannot be tapped again until a reply or a failure brings it back. Replies are decrypted with the
 * same Crypto helper, and each outcome of the call ends in one of the two dialog helpers.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a subject and a message to support (Contactus/Feedback); the answer comes back later among
 * the notifications.
 */
public class ContactUs extends AppCompatActivity {

    MyEditText subjectInput, messageInput;
    MyButton_lato_bold sendButton;
    ProgressBar progressBar;
    /**
     * The "MyReward" store from which RegisterId, DeviceId and UniqueId are read for each request;
     * missing keys fall back to 0 or an empty string.
     */
    SharedPreferences preferences;
    private ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.contact_us));
        toolbar.setNavigationOnClickListener(view -> finish());

        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(this);
        subjectInput = (MyEditText) findViewById(R.id.et_subject);
        messageInput = (MyEditText) findViewById(R.id.et_message);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        sendButton = (MyButton_lato_bold) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(view -> onSendClicked());
    }

    private void onSendClicked() {
        // Trimming first means a field holding only spaces counts as empty: "   " becomes "" and
        // triggers the warning dialog instead of a request.
        String subject = subjectInput.getText().toString().trim();
        String message = messageInput.getText().toString().trim();
        if (subject.isEmpty() || message.isEmpty()) {
            // Passes 0 as closeAtEnd, the same value the reply handler uses when the server
            // reports Status false.
            showMessageDialog(getString(R.string.contact_empty), 0);
            return;
        }
        // The button is hidden before the request is built; both callback methods call
        // showProgress(false) before anything else, so it always comes back.
        showProgress(true);
        RequestBody body = null;
        try {
            JSONObject object = new JSONObject();
            object.put("RegisterId", preferences.getInt("RegisterId", 0));
            object.put("DeviceId", preferences.getInt("DeviceId", 0));
            object.put("UniqueId", preferences.getString("UniqueId", ""));
            object.put("Subject", subject);
            object.put("Message", message);
            // The JSON is serialized and encrypted as one string, and that ciphertext is the whole
            // request body, labelled text/plain in UTF-8.
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(object.toString(), this));
        } catch (Exception e) {
        }
        // Retrofit runs the request off the main thread and delivers onResponse or onFailure on
        // the main thread, so views and dialogs are touched directly in both.
        apiInterface.Contactus(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                showProgress(false);
                try {
                    // The status codes are compared with integers kept as resources, so the
                    // SUCCESS and SERVER_404 values live in the resources.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        // A successful body is encrypted too and is decrypted before parsing;
                        // Status true becomes closeAtEnd 1, false becomes 0, and both show the
                        // server's Message.
                        JSONObject data = new JSONObject(Crypto.decrypt(response.body(), ContactUs.this));
                        // A sent message closes this screen when its dialog is confirmed.
                        showMessageDialog(data.getString("Message"), data.getBoolean("Status") ? 1 : 0);
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        // For 404 the body is not read; the generic error text is shown together
                        // with the code as a string, e.g. "404".
                        showErrorDialog(getString(R.string.common_error), String.valueOf(response.code()));
                    } else {
                        // Other codes are parsed as plain, unencrypted JSON; a body that is not
                        // JSON or lacks a Message field drops into the catch below.
                        showErrorDialog(new JSONObject(response.errorBody().string()).getString("Message"), String.valueOf(response.code()));
                    }
                } catch (Exception e) {
                    // Any decrypt, parse or missing-field failure in the branches above ends here
                    // with the generic error text.
                    showMessageDialog(getString(R.string.common_error), 0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP response arrived at all; the button is restored before the
                // generic error dialog.
                showProgress(false);
                showMessageDialog(getString(R.string.common_error), 0);
            }
        });
    }

    private void showProgress(boolean show) {
        // The spinner and the button are always in opposite visibility states.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showMessageDialog(String message, int closeAtEnd) {
        GeneralDialog dialog = new GeneralDialog(this, message, getString(R.string.ok), 1, closeAtEnd);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back or an outside tap cannot dismiss it; only the dialog's own
        // button closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The reply can arrive after the user has left the screen, so the dialog is skipped once
        // the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showErrorDialog(String message, String code) {
        ServerErrorDialog dialog = new ServerErrorDialog(this, message, code, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
