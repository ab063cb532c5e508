/*
 * Lets the user pick an image from the device gallery, then sends a release request to the server
 * and shows the outcome. onCreate wires the buttons and fills two description texts from string
 * resources, split on "zzz" according to the stored CountryCode. Browsing first checks the storage
 * read permission, requesting it with code 107 and opening the picker from
 * onRequestPermissionsResult; a picked image is shown in onActivityResult and reveals the release
 * button. Releasing posts an encrypted JSON body built from RegisterId and UniqueId in the
 * "MyReward" preferences, and a true Status stores release_payment. The busy flag, set by
 * showLoading and cleared by hideLoading, blocks back navigation while a call runs.
 */
package com.velritra.wallet.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReleasePayment extends AppCompatActivity {

    /**
     * Shared "MyReward" preferences, read for CountryCode, RegisterId and UniqueId and written
     * with release_payment after a successful call.
     */
    SharedPreferences preferences;
    AppCompatActivity activity;
    /**
     * The last enqueued release call, kept so onStop can cancel it.
     */
    Call<String> paymentCall;
    private Toolbar toolbar;
    RelativeLayout buttonLayout;
    MyButton_lato_bold browseButton, releaseButton,rateButton;
    /**
     * Request code passed by openImagePicker to startActivityForResult and matched in
     * onActivityResult.
     */
    int pickRequestCode = 2535;
    ImageView imageView;
    ProgressBar progressBar;
    MyTextView_Roboto_Light descriptionText,rateDescriptionText;
    NetworkChecker connectionChecker;
    /**
     * True between showLoading and hideLoading; while true, onBackPressed ignores the back key.
     */
    Boolean busy = false;
    private ApiInterface apiService;
    /**
     * Only deniedPermissions is created here; the other two stay null until onCreate assigns them.
     * Nothing in the class removes entries from deniedPermissions, so denials gathered in earlier
     * permission results remain in it.
     */
    private ArrayList<String> requiredPermissions, pendingPermissions, deniedPermissions = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_payment);
        activity = this;
        connectionChecker = new NetworkChecker(activity);
        // Same preference file name as Settings, so both activities read and write the same keys.
        preferences = ReleasePayment.this.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiService =
                ApiFactory.createApi(activity);
        requiredPermissions = new ArrayList<String>();
        requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        // Computed once here: from API 23 on it holds READ_EXTERNAL_STORAGE only if that
        // permission was not granted at creation, and it is not recomputed after a later grant.
        pendingPermissions = filterUngranted(requiredPermissions);
        buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
        descriptionText = (MyTextView_Roboto_Light) findViewById(R.id.descreption);
        rateDescriptionText = (MyTextView_Roboto_Light) findViewById(R.id.rate_descreption);
        browseButton = (MyButton_lato_bold) findViewById(R.id.browse_button);
        releaseButton = (MyButton_lato_bold) findViewById(R.id.release_button);
        rateButton = (MyButton_lato_bold) findViewById(R.id.rate_button);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        // Hidden until an image has been picked; onActivityResult makes it visible.
        releaseButton.setVisibility(View.GONE);
        // Texts hold two parts separated by "zzz"; outside IN only the second part is shown
        if(preferences.getString("CountryCode", "IN").equals("IN")){
            // Both parts are kept here; for example "AzzzB" becomes A, a blank line, then B.
            descriptionText.setText(getString(R.string.release_payment_des).replace("zzz","\n\n"));
            rateDescriptionText.setText(getString(R.string.release_payment_rate_text).replace("zzz","\n\n"));

        }else {
            // Both strings must contain "zzz"; without it split yields one element and reading [1]
            // throws ArrayIndexOutOfBoundsException.
            String descriptionParts[] = getString(R.string.release_payment_des).split("zzz");
            descriptionText.setText(descriptionParts[1].trim());
            String rateParts[] = getString(R.string.release_payment_rate_text).split("zzz");
            rateDescriptionText.setText(rateParts[1].trim());
        }
        // The action bar title is blanked so that the custom toolbar_title view carries the app
        // name instead.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.app_name));
        // The up arrow goes through onBackPressed, so it is blocked while busy just like the back
        // key.
        toolbar.setNavigationOnClickListener(view -> {
            onBackClicked(view);
        });
        browseButton.setOnClickListener(view -> {
            onBrowseClicked(view);
        });
        releaseButton.setOnClickListener(view -> {
            onReleaseClicked(view);
        });
        rateButton.setOnClickListener(view -> {
            openPlayStore(view);
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * From API 23 on, the picker opens directly if pendingPermissions is empty or storage access
     * is granted at click time; otherwise pendingPermissions is requested with code 107 and the
     * picker opens from onRequestPermissionsResult. Below API 23 permissions are granted at
     * install, so the picker opens at once.
     */
    private void onBrowseClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pendingPermissions.size() > 0 && checkStoragePermission() != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 107);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    private void onReleaseClicked(View view) {
        submitPayment();
    }

    /**
     * Opens the app's own store page through a market: URI built from the package name;
     * startActivity throws ActivityNotFoundException if no installed app handles that scheme.
     */
    private void openPlayStore(View view) {
        Intent openPlayStore = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        startActivity(openPlayStore);
    }

    /**
     * Returns a new list holding only the entries that isPermissionGranted reports as not granted;
     * an empty input gives an empty list.
     */
    private ArrayList<String> filterUngranted(ArrayList<String> permissions) {
        ArrayList<String> ungranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                ungranted.add(permission);
            }
        }
        return (ungranted);
    }

    /**
     * Below API 23 the version tests make this true without asking the system; from API 23 on it
     * reflects checkSelfPermission.
     */
    private boolean isPermissionGranted(String permission) {
        return (!needsRuntimePermission()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Uses the support ContextCompat check, which runs on every API level, and maps its result
     * onto the two PackageManager constants.
     */
    private int checkStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    private boolean needsRuntimePermission() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * For code 107, it opens the picker for each pending permission now granted and collects the
     * rest in deniedPermissions, reading the current grant state through isPermissionGranted
     * rather than grantResults. If a denial exists and the system says a rationale should be shown
     * for the first one, a dialog explains the need, and its OK button requests all denied
     * permissions again with the same code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 107) {
            for (String permission : pendingPermissions) {
                if (isPermissionGranted(permission)) {
                    openImagePicker();
                } else {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                        showConfirmDialog(getString(R.string.storage_permision_des), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 107);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds an OK/Cancel dialog; Cancel gets a null listener, so it only dismisses.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(ReleasePayment.this.getString(R.string.ok), onClickListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * Swaps the button row for the progress bar and marks the screen busy; submitPayment calls it
     * before the connectivity check, and its response, failure and offline branches call
     * hideLoading.
     */
    public void showLoading() {
        busy = true;
        buttonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        busy = false;
        buttonLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends RegisterId (default 0) and UniqueId (default empty) as JSON, encrypted by Crypto and
     * posted as text/plain through apiService.Pay. A SUCCESS response body is decrypted and
     * parsed, and a true Status saves release_payment=true before showing the server Message.
     * SERVER_404 shows common_error prefixed with the code; other codes show the Message from a
     * JSON error body in ServerErrorDialog, falling back to common_error. Offline, only
     * internet_error is shown.
     */
    private void submitPayment() {
        showLoading();

        if (connectionChecker.isConnected()) {
            JSONObject parameters = new JSONObject();
            RequestBody request = null;
            try {
                parameters.put("RegisterId", preferences.getInt("RegisterId", 0));
                parameters.put("UniqueId", preferences.getString("UniqueId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                request = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(parameters.toString(), activity));
            } catch (Exception e) {
            }

            paymentCall = apiService.Pay(request);
            // Retrofit on Android delivers these callbacks on the main thread, so the views and
            // dialogs can be touched directly.
            paymentCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {

                        String strResponse = response.body().toString();
                        JSONObject jsonResponse = null;
                        try {
                            // If the body cannot be decrypted, jsonResponse stays null and the
                            // generic error is shown.
                            jsonResponse = new JSONObject(Crypto.decrypt(strResponse,activity));
                        } catch (Exception e) {
                        }
                        try {

                            if (jsonResponse == null) {
                                showMessageDialog(getString(R.string.common_error));
                            } else if (jsonResponse.getBoolean("Status")) {
                                // commit writes synchronously, so the flag is stored before the
                                // dialog appears.
                                SharedPreferences.Editor sp = preferences.edit();
                                sp.putBoolean("release_payment",true);
                                sp.commit();
                                if(!preferences.getString("CountryCode", "IN").equals("IN")){
                                    // The part after "zzz" is shown, as with the screen texts,
                                    // or the whole message when it has none.
                                    String parts[] = jsonResponse.getString("Message").split("zzz");
                                    showMessageDialog(parts[parts.length > 1 ? 1 : 0].trim());
                                }else {
                                    // In the IN case the separator becomes two HTML line breaks,
                                    // so "AzzzB" becomes "A<br><br>B".
                                    showMessageDialog(jsonResponse.getString("Message").replace("zzz","<br><br>"));
                                }
                            } else {
                                // A false Status shows the server Message unchanged and leaves
                                // release_payment untouched.
                                showMessageDialog(jsonResponse.getString("Message"));
                            }
                        } catch (JSONException e) {

                        }
                        // Runs even when a JSONException from a missing Status or Message ends the
                        // block above, so the buttons come back.
                        hideLoading();

                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        hideLoading();
                        showMessageDialog(
                                getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                    } else {
                        hideLoading();
                        try {
                            // errorBody().string() reads the raw error stream; a non-JSON body, a
                            // missing Message or an IO error all fall to the catch and show
                            // common_error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                        } catch (Exception e) {
                            showMessageDialog(getString(R.string.common_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure, or cancellation from onStop, only restores the buttons
                    // and shows no message.
                    hideLoading();
                }
            });
        } else {
            hideLoading();
            showMessageDialog(getString(R.string.internet_error));
        }
    }

    /**
     * The isFinishing check keeps a late network callback from showing a dialog on a closing
     * activity.
     */
    private void showServerErrorDialog(String responseTxt, String code, String title) {
        ServerErrorDialog sd = new ServerErrorDialog(activity, responseTxt, code, title);
        sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (!isFinishing()) {
            sd.show();
        }
    }

    /**
     * Wraps an ACTION_PICK on external images in a chooser; the result returns to onActivityResult
     * under pickRequestCode.
     */
    public void openImagePicker() {
        Intent pickImage = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickImage,
                "Select Picture"), pickRequestCode);
    }

    /**
     * Acts only on RESULT_OK with pickRequestCode and non-null data. The release button is shown
     * before decoding, so it stays visible even when getBitmap throws and the "Failed!" toast
     * appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {
                if (data != null) {
                    Uri contentUri = data.getData();
                    try {
                        releaseButton.setVisibility(View.VISIBLE);
                        Bitmap bitmap = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), contentUri);
                        imageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Back presses are dropped while busy is true, so the user cannot leave during a release call.
     */
    @Override
    public void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    /**
     * Shows a GeneralDialog that back and outside touches cannot dismiss, and only while the
     * activity is not finishing.
     */
    private void showMessageDialog(String responseTxt) {
        GeneralDialog sd = new GeneralDialog(activity, responseTxt, getString(R.string.ok), 1, 1);
        sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd.setCancelable(false);
        sd.setCanceledOnTouchOutside(false);
        sd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            sd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Cancels the release call whenever the activity stops; isExecuted is true once the call has
     * been enqueued, and cancelling a call that has already completed has no effect.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(paymentCall!=null) {
            if (paymentCall.isExecuted()) {
                paymentCall.cancel();
            }
        }
    }
}
