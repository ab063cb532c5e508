/*
 * Lets a user request a password reset by sending their mobile number to the server. onSendClicked
 * checks the field, then requestPasswordReset builds a JSON object, encrypts it with Crypto and
 * enqueues it through the ApiInterface; the callback decrypts the reply and reports it in a
 * dialog. pendingCall and requestInProgress are shared with onBackPressed, which blocks back until
 * a callback clears the flag. showProgress and hideProgress swap the send button for a progress
 * bar over the same span.
 */
package com.velritra.wallet.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity {

    private Toolbar toolbar;

    MyEditText mobileNumberInput;

    MyButton_lato_bold sendButton;

    ProgressBar progressBar;

    private ApiInterface apiInterface;

    /**
     * The call last enqueued; together with requestInProgress it tells onBackPressed whether a
     * reset request is running.
     */
    Call<String> pendingCall;
    boolean requestInProgress;

    AppCompatActivity context;

    /**
     * Only an exactly empty field is rejected here; a number made only of spaces passes and is
     * sent as empty after trimming.
     */
    private void onSendClicked(View view) {
        if (mobileNumberInput.getText().toString().equals(""))
            showMessageDialog(getString(R.string.empty_mobileNumber), 0);
        else {
            requestPasswordReset();
        }

    }

    /**
     * closeAtEnd is passed straight to GeneralDialog, and this class passes 1 only when the server
     * reports success. The dialog can't be dismissed by back or an outside touch, and it is not
     * shown once the activity is finishing.
     */
    private void showMessageDialog(String message, int closeAtEnd) {
        GeneralDialog generalDialog = new GeneralDialog(context, message, getString(R.string.ok), 1, closeAtEnd);
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalDialog.setCancelable(false);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            generalDialog.show();
        }
    }

    /**
     * Used for HTTP failures; errorCode is the numeric status as text and is shown with the
     * message.
     */
    private void showErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog errDialog = new ServerErrorDialog(context, message, errorCode, title, 1);
        errDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errDialog.setCancelable(false);
        errDialog.setCanceledOnTouchOutside(false);
        errDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            errDialog.show();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Hides the send button first so the request can't be sent twice. The plain JSON is
     * {"MobileNumber": trimmed text}, encrypted as a whole and sent as text/plain.
     */
    private void requestPasswordReset() {
        showProgress();

        JSONObject object = new JSONObject();
        try {
            object.put("MobileNumber", mobileNumberInput.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            body = RequestBody.create(okhttp3.MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(object.toString(), context));
        } catch (Exception e) {

        }
        pendingCall = apiInterface.ForgotPassword(body);
        // Set right after enqueue and cleared as the first step of either callback, so back stays
        // blocked exactly while the call is outstanding.
        requestInProgress = true;
        pendingCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                requestInProgress = false;
                showMessageDialog(getString(R.string.common_error), 0);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                requestInProgress = false;
                // The response body is decrypted before it is parsed. If decryption fails,
                // dataObject stays null and the common error is shown.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    // The body is the encrypted reply as text; after decryption it must be JSON
                    // carrying Status and Message.
                    String result = response.body().toString();
                    JSONObject dataObject = null;
                    try {
                        try {
                            dataObject = new JSONObject(Crypto.decrypt(result, context));
                        } catch (Exception e) {

                        }

                        if (dataObject == null) {
                            showMessageDialog(getString(R.string.common_error), 0);
                        } else if (dataObject.getBoolean("Status")) {
                            // A true Status shows the server's message with closeAtEnd 1, and a
                            // false Status shows it with 0.
                            showMessageDialog(dataObject.getString("Message"), 1);
                        } else {
                            showMessageDialog(dataObject.getString("Message"), 0);

                        }
                    } catch (JSONException ignored) {
                    }
                    // Runs even when Status or Message is missing and the JSONException was
                    // swallowed, so the send button always comes back.
                    hideProgress();

                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    // A 404 status gets the common error text with that code, not the response
                    // body.
                    hideProgress();
                    showErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    // Any other status: the error body is read as JSON for its Message field. If
                    // it can't be read or parsed, the common error is shown instead.
                    hideProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showErrorDialog(jsonObject.getString("Message"), String.valueOf(response.code()), null);

                    } catch (Exception e) {
                        showMessageDialog(getString(R.string.common_error), 0);
                    }
                }
            }
        });
    }


    /**
     * The progress bar and the send button are swapped so that only one of them is visible at a
     * time.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // pendingCall is null until the first send, so back works normally before any request has
        // been made.
        if (pendingCall != null && pendingCall.isExecuted() && requestInProgress) {
            // back is ignored while the request is still running
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        context = this;

        apiInterface = ApiFactory.createApi(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.forgot_pass_title));

        // The toolbar back arrow goes through onBackPressed, so the same blocking rule applies to
        // it.
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        mobileNumberInput = (MyEditText) findViewById(R.id.mobilenum);
        sendButton = (MyButton_lato_bold) findViewById(R.id.send_button);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        sendButton.setOnClickListener(view -> onSendClicked(view));
    }


}
