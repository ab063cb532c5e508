/*
 * Runs as a short chain driven by onActivityResult. onCreate opens the share chooser once;
 * returning from it sends the encrypted claim; a successful claim opens ListUpdateActivity; and
 * returning from that shows the server's message. Every failure path ends in showMessage. The
 * offer fields are read from the launch intent on every creation, while rewardMessage carries the
 * success text across the ListUpdateActivity round trip.
 */
package fc.info.appdata;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.ListUpdateActivity;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The share offer (OfferAction 7) of this app, started by the offer wall with the same extras as
 * QuizActivity: it shares the app's store link with the user's referral code, then claims the
 * offer as QuizActivity claims a quiz, and lets ListUpdateActivity mark the offer wall for reload.
 */
public class ActionActivity extends AppCompatActivity {

    /**
     * Request codes that tell the two returns in onActivityResult apart; they only need to differ.
     */
    private static final int SHARE_REQUEST = 100;
    private static final int LIST_UPDATE_REQUEST = 200;

    ApiInterface pointService;
    int registerId, deviceId, offerId;
    String uniqueId, referralCode, rewardMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pointService = ApiFactory.createApi(this);
        Intent intent = getIntent();
        registerId = intent.getIntExtra("RegisterId", 0);
        deviceId = intent.getIntExtra("DeviceId", 0);
        offerId = intent.getIntExtra("OfferId", 0);
        uniqueId = intent.getStringExtra("UniqueId");
        referralCode = intent.getStringExtra("ReferralCode");

        // Skips the chooser when the activity is recreated, for example after rotation, so the
        // share does not open a second time.
        if (savedInstanceState == null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // Example: with referral code ABC the link ends in details?id=<package>&referrer=ABC;
            // a missing extra puts the text null in its place.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.action_share_text)
                    + " https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + referralCode);
            startActivityForResult(Intent.createChooser(share, getString(R.string.action_share_title)), SHARE_REQUEST);
        }
    }

    private void showMessage(String message) {
        // Closing the message closes this screen too.
        GeneralDialog dialog = new GeneralDialog(this, getString(R.string.app_name), message, getString(R.string.ok), 1, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // A dialog shown on the window of a finishing activity can fail, hence this guard.
        if (!isFinishing())
            dialog.show();
    }

    private void claimShare() {
        JSONObject json = new JSONObject();
        try {
            json.put("RegisterId", registerId);
            json.put("DeviceId", deviceId);
            json.put("UniqueId", uniqueId);
            json.put("OfferId", offerId);
            json.put("OfferAction", 7);
            json.put("OfferPackage", getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(json.toString(), this));
        } catch (Exception e) {
        }
        pointService.Point(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The expected status code comes from the SUCCESS integer resource rather than a
                // literal.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    try {
                        // The body is encrypted text whose plain form is JSON with Status and
                        // Message; any decrypt or parse error ends in the generic error message.
                        JSONObject result = new JSONObject(Crypto.decrypt(response.body(), ActionActivity.this));
                        if (result.getBoolean("Status")) {
                            // Kept until ListUpdateActivity returns, when onActivityResult shows
                            // it.
                            rewardMessage = result.getString("Message");
                            startActivityForResult(new Intent(ActionActivity.this, ListUpdateActivity.class), LIST_UPDATE_REQUEST);
                        } else {
                            showMessage(result.getString("Message"));
                        }
                    } catch (Exception e) {
                        showMessage(getString(R.string.common_error));
                    }
                } else {
                    try {
                        // The error body is parsed directly as JSON without decryption; a missing
                        // body or Message field falls back to the generic error.
                        showMessage(new JSONObject(response.errorBody().string()).getString("Message"));
                    } catch (Exception e) {
                        showMessage(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached on a network failure or when the response cannot be processed.
                showMessage(getString(R.string.common_error));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share sheet gives no reliable result, so coming back from it claims the offer.
        if (requestCode == SHARE_REQUEST) {
            // Runs for any result code, a cancelled chooser included.
            claimShare();
        } else if (requestCode == LIST_UPDATE_REQUEST) {
            // The result code from ListUpdateActivity is ignored; only the rewardMessage set in
            // onResponse is shown.
            showMessage(rewardMessage);
        }
    }
}
