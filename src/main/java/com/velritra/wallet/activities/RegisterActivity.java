/*
 * Runs the sign-in and sign-up screen and gathers the device and location details sent with both
 * requests. At creation it checks permissions, binds a location service, connects a Google API
 * client and starts a SafetyNet attestation whose two result flags are kept in fields. Location
 * fixes come from the bound service as local broadcasts, are reverse geocoded, and are stored in
 * the "MyReward" preferences. Sign-in and sign-up build an encrypted JSON body that includes those
 * stored values, the flags and a snapshot from buildDeviceInfo. A successful reply saves the
 * account fields, marks "first_time", and opens either the main or the OTP screen.
 */
package com.velritra.wallet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.InternetErrorDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyCheckBox_lato_bold;
import com.velritra.wallet.customfonts.MyEditText;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.config.DebugFlags;
import com.velritra.wallet.config.FeatureFlags;
import com.velritra.wallet.config.TrackingConfig;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.service.LocationUpdatesService;
import com.velritra.wallet.utils.Marshmallow_permission;
import com.velritra.wallet.utils.NetworkChecker;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives the Google API client connection callbacks and the location-settings check result. All
 * network and dialog callbacks run on the main thread, so the fields below are read and written
 * there.
 */
public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, ResultCallback<LocationSettingsResult> {
    static {
        // Loads the native library that backs ApiKey; it runs once, when the class is first
        // loaded.
        System.loadLibrary("my-lib");
    }

    /**
     * Implemented in the native library loaded above.
     */
    public static native String ApiKey();

    /**
     * Set to true in onConnected and to false in onConnectionSuspended. InternetDialog's retry
     * only tries attestation again while this is true.
     */
    private boolean connected = false;
    /**
     * The basicIntegrity and ctsProfileMatch values from the last attestation payload. Every
     * failure path resets both to false, and buildDeviceInfo sends whatever they hold at request
     * time.
     */
    private boolean safetynetIntegrity = false;
    private boolean safetynetCts = false;
    /**
     * Set only between onServiceConnected and onServiceDisconnected. serviceBound tells onDestroy
     * whether an unbind is needed.
     */
    private LocationUpdatesService locationService = null;
    private boolean serviceBound = false;

    Activity activity;
    /**
     * Both preference files are opened once in onCreate. "MyReward" holds location and account
     * data, and "FirstTime" holds the flag that picks the starting tab.
     */
    SharedPreferences rewardPrefs;
    SharedPreferences firstTimePrefs;
    NetworkChecker networkChecker;

    /**
     * Registered in onResume and unregistered in onPause, so location broadcasts update the screen
     * only while it is in the foreground.
     */
    private LocationReceiver locationReceiver;

    ImageView appIcon;
    RelativeLayout rootLayout;
    LinearLayout mainLayout, gettingLocationLayout, checkboxLayout, appNameLayout, buttonLayout;
    MyTextView_lato_bold appNameText, createNewText, createOldText, forgotPassText, termsText;
    MyEditText mobileInput, userNameInput, referralInput, passwordInput;
    MyCheckBox_lato_bold termCheckbox, locationCheckbox;
    MyButton_lato_bold signInButton, signUpButton;
    String mobileNumber, userName, referralCode, password;
    ProgressBar progressBar;
    private ApiInterface apiInterface;

    protected LocationSettingsRequest locationSettingsRequest;
    protected LocationRequest locationRequest;

    private GoogleApiClient googleApiClient;

    /**
     * Runs on every layout pass of rootLayout and hides the app name while the soft keyboard takes
     * up screen space.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // getIdentifier returns 0 when the platform defines no such dimension. The height then
            // stays 0 and drops out of the sum below.
            int navHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navHeight = 0;
            if (navHeightId > 0) {
                navHeight = getResources().getDimensionPixelSize(navHeightId);
            }
            int statusHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = 0;
            if (statusHeightId > 0) {
                statusHeight = getResources().getDimensionPixelSize(statusHeightId);
            }
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // Height covered by the keyboard, if it is shown
            int heightDiff = rootLayout.getRootView().getHeight() - (rectangle.height() + statusHeight + navHeight);
            // For example, a root of 1920 px with a visible frame of 1794 px, a status bar of 63
            // px and a nav bar of 63 px gives 0, so the name shows. With a visible frame of 1000
            // px the result is 794, so it hides.
            if (heightDiff <= 0) {
                showAppName();
            } else {
                hideAppName(heightDiff);
            }
        }
    };

    /**
     * Handles each location broadcast by saving city, country code, latitude and longitude under
     * "MyReward". If there is no network, no address or any exception, it saves the placeholders
     * "NA" and "0000" instead, and buildDeviceInfo later reads whichever values are there.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This extra key must match the one the location service puts on its broadcast intent;
            // an intent without it is ignored.
            Location location = intent.getParcelableExtra("com.velritra.wallet.service.locationupdatesforegroundservice.location");
            if (location != null) {
                double lat = location.getLatitude(), lng = location.getLongitude();
                Geocoder geocoder = new Geocoder(RegisterActivity.this, Locale.getDefault());
                try {
                    boolean connected = networkChecker.isConnected();
                    // setChecked fires onLocationToggled only when the state actually changes. If
                    // the box was unchecked, this starts another location-settings check.
                    locationCheckbox.setChecked(true);
                    if (connected) {
                        // Asks the Geocoder for at most one address. Only the first result's
                        // locality and country code are kept.
                        List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
                        if (listAddresses.size() > 0) {
                            SharedPreferences.Editor editor = getSharedPreferences("MyReward", Context.MODE_PRIVATE).edit();
                            // These keys are the ones buildDeviceInfo reads; "lang" holds the
                            // longitude.
                            editor.putString("cityName", listAddresses.get(0).getLocality());
                            editor.putString("countryCode", listAddresses.get(0).getCountryCode());
                            editor.putString("lat", String.valueOf(lat));
                            editor.putString("lang", String.valueOf(lng));
                            editor.commit();

                            // The label is changed only while the sign-up form is showing. The
                            // sign-in tab keeps the checkbox hidden.
                            if (signUpButton.getVisibility() == View.VISIBLE) {
                                locationCheckbox.setText(getResources().getString(R.string.location_enabled));
                                locationCheckbox.setVisibility(View.VISIBLE);
                                gettingLocationLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // The geocoder returned nothing for this point, so the same
                            // placeholders as the offline case are written.
                            SharedPreferences.Editor editor = getSharedPreferences("MyReward", Context.MODE_PRIVATE).edit();
                            editor.putString("cityName", "NA");
                            editor.putString("countryCode", "NA");
                            editor.putString("lat", "0000");
                            editor.putString("lang", "0000");
                            editor.commit();

                            if (signUpButton.getVisibility() == View.VISIBLE) {
                                locationCheckbox.setText(getResources().getString(R.string.location_enabled));
                                locationCheckbox.setVisibility(View.VISIBLE);
                                gettingLocationLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Offline, so no geocoding is tried and the placeholders are written
                        // straight away.
                        SharedPreferences.Editor editor = getSharedPreferences("MyReward", Context.MODE_PRIVATE).edit();
                        editor.putString("cityName", "NA");
                        editor.putString("countryCode", "NA");
                        editor.putString("lat", "0000");
                        editor.putString("lang", "0000");
                        editor.commit();

                        if (signUpButton.getVisibility() == View.VISIBLE) {
                            locationCheckbox.setText(getResources().getString(R.string.location_enabled));
                            locationCheckbox.setVisibility(View.VISIBLE);
                            gettingLocationLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (IOException e) {
                    // The Geocoder reports a failed lookup with IOException; the catch below
                    // handles any other error the same way.
                    SharedPreferences.Editor editor = getSharedPreferences("MyReward", Context.MODE_PRIVATE).edit();
                    editor.putString("cityName", "NA");
                    editor.putString("countryCode", "NA");
                    editor.putString("lat", "0000");
                    editor.putString("lang", "0000");
                    editor.commit();

                    if (signUpButton.getVisibility() == View.VISIBLE) {
                        locationCheckbox.setText(getResources().getString(R.string.location_enabled));
                        locationCheckbox.setVisibility(View.VISIBLE);
                        gettingLocationLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    SharedPreferences.Editor editor = getSharedPreferences("MyReward", Context.MODE_PRIVATE).edit();
                    editor.putString("cityName", "NA");
                    editor.putString("countryCode", "NA");
                    editor.putString("lat", "0000");
                    editor.putString("lang", "0000");
                    editor.commit();

                    if (signUpButton.getVisibility() == View.VISIBLE) {
                        locationCheckbox.setText(getResources().getString(R.string.location_enabled));
                        locationCheckbox.setVisibility(View.VISIBLE);
                        gettingLocationLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Gets the service through its binder. onServiceConnected starts updates as soon as the bind
     * finishes, and onDestroy stops them.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocationBinder binder = (LocationUpdatesService.LocationBinder) service;
            locationService = binder.getService();
            serviceBound = true;
            // From here on fixes arrive through LocationReceiver, and only while the activity is
            // resumed.
            locationService.requestLocationUpdates();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * Wires up the views, then either leaves for the permission screen or starts location and
     * attestation work. It also picks the starting tab from the "first_time" flag and sets the
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        locationReceiver = new LocationReceiver();

        activity = this;
        rewardPrefs = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        firstTimePrefs = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        // This is the app's own API client for sign-in and sign-up. verifyAttestation builds a
        // separate one with a different base URL.
        apiInterface = ApiFactory.createApi(activity);
        networkChecker = new NetworkChecker(getApplicationContext());

        appIcon = (ImageView) findViewById(R.id.app_icon);
        mainLayout = (LinearLayout) findViewById(R.id.main_ll);
        gettingLocationLayout = (LinearLayout) findViewById(R.id.getting_layout);
        checkboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        appNameText = (MyTextView_lato_bold) findViewById(R.id.app_name);
        createNewText = (MyTextView_lato_bold) findViewById(R.id.createNew);
        createOldText = (MyTextView_lato_bold) findViewById(R.id.createOld);
        forgotPassText = (MyTextView_lato_bold) findViewById(R.id.forgotPass);
        termsText = (MyTextView_lato_bold) findViewById(R.id.checkbox_title);
        mobileInput = (MyEditText) findViewById(R.id.user_mobile);
        userNameInput = (MyEditText) findViewById(R.id.user_name);
        referralInput = (MyEditText) findViewById(R.id.referral_number);
        passwordInput = (MyEditText) findViewById(R.id.password);
        termCheckbox = (MyCheckBox_lato_bold) findViewById(R.id.termCheckbox);
        // Hidden until a tab choice shows them: either the first-launch check below or
        // onSignUpTabClick.
        checkboxLayout.setVisibility(View.GONE);
        locationCheckbox = (MyCheckBox_lato_bold) findViewById(R.id.locationCheckbox);
        locationCheckbox.setChecked(false);
        locationCheckbox.setVisibility(View.GONE);
        gettingLocationLayout.setVisibility(View.GONE);
        signInButton = (MyButton_lato_bold) findViewById(R.id.signIn_btn);
        signUpButton = (MyButton_lato_bold) findViewById(R.id.signUp_btn);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_ll);
        appNameLayout = (LinearLayout) findViewById(R.id.ll_app_name);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        // Before Android M all permissions are granted at install, so the else branch skips the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions() != 0) {
                startActivity(new Intent(activity, Marshmallow_permission.class));
                // finish() does not return from onCreate; the setup after this if-block still runs
                // before the activity closes.
                finish();
            } else {
                Intent serviceIntent = new Intent(getApplicationContext(), LocationUpdatesService.class);
                // BIND_AUTO_CREATE starts the service if needed; serviceConnection then calls
                // requestLocationUpdates.
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                buildApiClient();
                initTexts();
            }
        } else {
            Intent serviceIntent = new Intent(getApplicationContext(), LocationUpdatesService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            buildApiClient();
            initTexts();
        }

        // The flag is false until a sign-in or sign-up succeeds, so a fresh install opens on the
        // sign-up form.
        if (!firstTimePrefs.getBoolean("first_time", false)) {
            signUpButton.setVisibility(View.VISIBLE);
            forgotPassText.setVisibility(View.GONE);
            createOldText.setVisibility(View.VISIBLE);
            createNewText.setVisibility(View.GONE);
            signInButton.setVisibility(View.GONE);
            userNameInput.setVisibility(View.VISIBLE);
            referralInput.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.VISIBLE);
            locationCheckbox.setVisibility(View.VISIBLE);
            gettingLocationLayout.setVisibility(View.GONE);
        }

        // Method references keep all click logic in the private handlers below.
        createNewText.setOnClickListener((View view) -> onSignUpTabClick(view));
        createOldText.setOnClickListener((View view) -> onSignInTabClick(view));
        forgotPassText.setOnClickListener((View view) -> onForgotPasswordClick(view));
        signInButton.setOnClickListener((View view) -> onSignInClick(view));
        signUpButton.setOnClickListener((View view) -> onSignUpClick(view));
        termsText.setOnClickListener((View view) -> openTerms(view));
        locationCheckbox.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> onLocationToggled(button, isChecked));

        // REGISTER OBSERVER TO LISTEN FOR KEYBOARD VISIBILITY
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        // Written on every creation of this screen, so both dialogs are re-enabled each time.
        SharedPreferences.Editor editor = rewardPrefs.edit();
        editor.putBoolean("show_quiz_dialog", true);
        editor.putBoolean("show_share_dialog", true);
        editor.commit();
    }

    /**
     * Uses a LocationRequest with default settings only to build the settings request. Fixes
     * themselves come from the bound service.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Needs googleApiClient from buildApiClient and locationSettingsRequest from
     * createLocationRequest, so the two must run in that order. The outcome goes to onResult.
     */
    protected void startLocationUpdates() {
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest)
                .setResultCallback(this);
    }

    /**
     * Request code 1 is the one onResult passes to startResolutionForResult. Any other request
     * code is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    // The user turned location on. The checkbox is replaced by the "getting
                    // location" layout until LocationReceiver gets a fix and swaps them back.
                    locationCheckbox.setVisibility(View.GONE);
                    locationCheckbox.setChecked(true);
                    gettingLocationLayout.setVisibility(View.VISIBLE);
                    break;
                case RESULT_CANCELED:
                    // Unchecking does not trigger onLocationToggled's work, because that method
                    // only acts on true.
                    locationCheckbox.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Only a change to checked starts a settings check. Unchecking leaves the bound service's
     * updates running.
     */
    private void onLocationToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            createLocationRequest();
            startLocationUpdates();
        }
    }

    private void openTerms(View view) {
        Intent intent = new Intent(activity, TermsActivity.class);
        startActivity(intent);
    }

    /**
     * A single client serves both SafetyNet and the location settings check. onConnected starts
     * attestation once it connects.
     */
    private void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(SafetyNet.API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
    }

    /**
     * Runs when the Google API client connects. With network available it shows the loading state
     * and attests; the loading state ends only when attestation finishes on one of its paths.
     */
    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        // This local shadows the field set just above; it holds network availability, not the API
        // client state.
        boolean connected = networkChecker.isConnected();
        if (connected) {
            showLoading();
            attestSafetyNet();
        } else {
            String message = getResources().getString(R.string.internet_error);
            showInternetDialog(message);
        }
    }

    /**
     * Clears both attestation flags, so requests sent while suspended report false.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        connected = false;
        safetynetIntegrity = false;
        safetynetCts = false;
    }

    /**
     * Requests a SafetyNet attestation with a fresh nonce. Success passes the JWS to
     * verifyAttestation; failure clears the flags and ends the loading state.
     */
    private void attestSafetyNet() {
        byte[] nonce = createNonce();
        SafetyNet.getClient(this)
                .attest(nonce, getString(R.string.api_key))
                .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse result) {
                        verifyAttestation(result.getJwsResult());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The flags are cleared whether or not the error is an ApiException.
                        boolean errable = e instanceof ApiException;
                        safetynetIntegrity = false;
                        safetynetCts = false;
                        hideLoading();
                    }
                });
    }

    /**
     * Sends the JWS to Google's attestation-check endpoint through a Retrofit client built just
     * for this call. handleAttestation reads the payload only when the reply says the signature is
     * valid.
     */
    private void verifyAttestation(String result) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.googleapis.com/androidcheck/v1/attestations/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        TrackingConfig trackingConfig = new TrackingConfig();
        trackingConfig.setSignedAttestation(result);
        Call<DebugFlags> call = apiInterface.getResult(trackingConfig, getString(R.string.api_key));
        call.enqueue(new Callback<DebugFlags>() {
            @Override
            public void onResponse(Call<DebugFlags> call, Response<DebugFlags> response) {
                DebugFlags verification = response.body();
                // A missing body counts as an invalid signature, so the flags are cleared and
                // loading ends.
                Boolean validSignature = verification != null && verification.isValidSignature();
                if (validSignature) {
                    handleAttestation(result);
                } else {
                    safetynetIntegrity = false;
                    safetynetCts = false;
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<DebugFlags> call, Throwable t) {
                hideLoading();
                safetynetIntegrity = false;
                safetynetCts = false;
            }
        });
    }

    /**
     * Reads basicIntegrity and ctsProfileMatch from the JWS payload into the flags. It then ends
     * the loading state that onConnected started.
     */
    private void handleAttestation(String attestation) {
        // The middle part of the JWS result holds the JSON payload
        String[] parts = attestation.split("[.]");
        // "[.]" matches a literal dot, so parts[1] is the payload segment. It is decoded as
        // URL-safe Base64 and then read as UTF-8 JSON.
        String payloadJson = new String(Base64.decode(parts[1], Base64.URL_SAFE), Charset.forName("UTF-8"));
        FeatureFlags payload = new Gson().fromJson(payloadJson, FeatureFlags.class);
        safetynetIntegrity = payload.isBasicIntegrity();
        safetynetCts = payload.isCtsProfileMatch();

        hideLoading();
    }

    // 24 random bytes followed by the current time in milliseconds
    private byte[] createNonce() {
        // For a 13-digit millisecond time this gives 24 + 13 = 37 bytes, so no two calls share a
        // nonce.
        String timeMillis = String.valueOf(System.currentTimeMillis());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] randomBytes = new byte[24];
        SecureRandom randomGenerator = new SecureRandom();
        randomGenerator.nextBytes(randomBytes);
        try {
            baos.write(randomBytes);
            baos.write(timeMillis.getBytes());
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream stores bytes in memory; the catch exists because
            // write(byte[]) declares IOException.
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * Called by keyboardListener while the keyboard takes space; showAppName reverses it.
     */
    private void hideAppName(int keyboardHeight) {
        appNameLayout.setVisibility(View.GONE);
    }

    private void showAppName() {
        appNameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the sign-in form. It hides the username, referral, terms and location views and
     * shows the sign-in button and the forgot-password link.
     */
    private void onSignInTabClick(View view) {
        signUpButton.setVisibility(View.GONE);
        forgotPassText.setVisibility(View.VISIBLE);
        createOldText.setVisibility(View.GONE);
        createNewText.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.VISIBLE);
        userNameInput.setVisibility(View.GONE);
        referralInput.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);
        locationCheckbox.setVisibility(View.GONE);
        gettingLocationLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the same views as the first-launch branch in onCreate; the two must stay in step.
     */
    private void onSignUpTabClick(View view) {
        signUpButton.setVisibility(View.VISIBLE);
        forgotPassText.setVisibility(View.GONE);
        createOldText.setVisibility(View.VISIBLE);
        createNewText.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        userNameInput.setVisibility(View.VISIBLE);
        referralInput.setVisibility(View.VISIBLE);
        checkboxLayout.setVisibility(View.VISIBLE);
        locationCheckbox.setVisibility(View.VISIBLE);
        gettingLocationLayout.setVisibility(View.GONE);
    }

    private void onForgotPasswordClick(View view) {
        startActivity(new Intent(activity, ForgotPassword.class));
    }

    /**
     * Checks the trimmed mobile and password, then signs in only when online. Offline shows the
     * info dialog rather than the retry dialog.
     */
    private void onSignInClick(View view) {
        mobileNumber = mobileInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        boolean connection = networkChecker.isConnected();
        if (mobileInput.getText().toString().trim().equals("")) {
            showAlert(getResources().getString(R.string.empty_mobileNumber));
        } else if (passwordInput.getText().toString().trim().equals("")) {
            showAlert(getResources().getString(R.string.empty_password));
        } else if (passwordInput.getText().toString().trim().length() < 3) {
            showAlert(getResources().getString(R.string.limit_password));
        } else {
            if (connection) {
                signIn(mobileNumber, password);
            } else {
                String message = getResources().getString(R.string.internet_error);
                showInfoDialog(message);
            }
        }
    }

    /**
     * Checks fields in order: mobile, username, password present, password length, terms accepted,
     * then network. The first failing check shows its alert and nothing is sent.
     */
    private void onSignUpClick(View view) {
        mobileNumber = mobileInput.getText().toString().trim();
        userName = userNameInput.getText().toString().trim();
        referralCode = referralInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        boolean connection = networkChecker.isConnected();
        if (mobileInput.getText().toString().trim().equals("")) {
            showAlert(getResources().getString(R.string.empty_mobileNumber));
        } else if (userNameInput.getText().toString().trim().equals("")) {
            showAlert(getResources().getString(R.string.empty_user_name));
        } else if (passwordInput.getText().toString().trim().equals("")) {
            showAlert(getResources().getString(R.string.empty_password));
        } else if (passwordInput.getText().toString().trim().length() < 3) {
            showAlert(getResources().getString(R.string.limit_password));
        } else {
            // Terms are checked only after all the text checks pass.
            if (termCheckbox.isChecked()) {
                // Both branches call showOtpDialog, which reads the trimmed fields set above
                // rather than its arguments.
                if (referralInput.getText().toString().trim().equals("")) {
                    if (connection) {
                        showOtpDialog(mobileNumber, userName, null, password);
                    } else {
                        String message = getResources().getString(R.string.internet_error);
                        showInfoDialog(message);
                    }
                } else {
                    if (connection) {
                        showOtpDialog(mobileNumber, userName, referralCode, password);
                    } else {
                        String message = getResources().getString(R.string.internet_error);
                        showInfoDialog(message);
                    }
                }
            } else {
                showAlert(getResources().getString(R.string.terms_accept));
            }
        }
    }

    /**
     * Builds the JSON body with device info, encrypts it with Crypto and sends it. The reply is
     * decrypted before it is read; Status true stores the account and moves on to the next screen.
     */
    private void signIn(String mobile, String password) {
        showLoading();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MobileNumber", mobile);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceInfo", buildDeviceInfo());
            // The same WhichApp value is sent by signUp.
            jsonObject.put("WhichApp", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            // If encryption throws, body stays null and the call below is still made with it.
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {

        }
        // enqueue runs the request in the background and delivers the callback on the main thread,
        // so views can be updated there.
        Call<String> call = apiInterface.signin(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The expected status codes come from integer resources, not constants in the
                // code.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String responseString = response.body().toString();
                    JSONObject responseObject = null;
                    try {
                        try {
                            // A decrypt or parse failure leaves responseObject null, which the
                            // check below turns into the common error alert.
                            responseObject = new JSONObject(Crypto.decrypt(responseString, activity));
                        } catch (Exception e) {
                        }
                        if (responseObject == null) {
                            hideLoading();
                            showAlert(getString(R.string.common_error));
                            return;
                        }
                        // getBoolean throws JSONException if "Status" is missing; the outer catch
                        // swallows it and loading ends after it.
                        boolean status = responseObject.getBoolean("Status");
                        if (status) {
                            SharedPreferences.Editor editor = firstTimePrefs.edit();
                            editor.putBoolean("first_time", true);
                            editor.commit();

                            SharedPreferences.Editor editorReward = rewardPrefs.edit();
                            // Each getX throws if its key is absent. The catch then skips the
                            // rest, so the commit and the screen change do not happen.
                            editorReward.putInt("DeviceId", responseObject.getInt("DeviceId"));
                            editorReward.putInt("RegisterId", responseObject.getInt("RegisterId"));
                            editorReward.putString("UniqueId", responseObject.getString("UniqueId"));
                            editorReward.putString("Name", responseObject.getString("Name"));
                            editorReward.putString("MobileNumber", responseObject.getString("MobileNumber"));
                            editorReward.putString("Password", responseObject.getString("Password"));
                            editorReward.putString("ParentName", responseObject.getString("ParentName"));
                            editorReward.putString("ParentNumber", responseObject.getString("ParentNumber"));
                            // The server sends the key "RefferalCode", but it is stored under
                            // "ReferralCode".
                            editorReward.putString("ReferralCode", responseObject.getString("RefferalCode"));
                            editorReward.putBoolean("IsVerify", responseObject.getBoolean("IsVerify"));
                            editorReward.putString("CountryCode", responseObject.getString("CountryCode"));
                            editorReward.putString("Login", "Login");
                            editorReward.commit();

                            // A verified account goes to the main screen. Otherwise the OTP screen
                            // opens to finish verification.
                            if (responseObject.getBoolean("IsVerify")) {
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, OTPActivity.class);
                                startActivity(intent);
                            }

                            // Closes this screen so Back does not return to it; hideLoading below
                            // still runs on the finishing activity.
                            finish();
                        } else {
                            showAlert(responseObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                    }
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    showAlert(getResources().getInteger(R.integer.SERVER_404) + ": " + getString(R.string.common_error));
                } else {
                    hideLoading();
                    try {
                        // Other codes are expected to carry a JSON error body with "Message".
                        // Anything else falls back to the common error.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        showAlert(jObjError.getString("Message"));
                    } catch (Exception e) {
                        showAlert(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideLoading();
                showAlert(getString(R.string.common_error));
            }
        });
    }

    /**
     * Mirrors signIn but adds UserName and RefferalCode. It is called only from OtpDialog's
     * confirm button, after the user sees the number.
     */
    private void signUp(String mobile, String userName, String referralCode, String password) {
        showLoading();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MobileNumber", mobile);
            jsonObject.put("UserName", userName);
            // A null referral code makes JSONObject.put remove the key, so an empty referral sends
            // no "RefferalCode" field.
            jsonObject.put("RefferalCode", referralCode);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceInfo", buildDeviceInfo());
            jsonObject.put("WhichApp", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(jsonObject.toString(), activity));
        } catch (Exception e) {

        }
        Call<String> call = apiInterface.signup(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String responseString = response.body().toString();
                    JSONObject responseObject = null;
                    try {
                        try {
                            responseObject = new JSONObject(Crypto.decrypt(responseString, activity));
                        } catch (Exception e) {
                        }
                        if (responseObject == null) {
                            hideLoading();
                            showAlert(getString(R.string.common_error));
                            return;
                        }
                        boolean status = responseObject.getBoolean("Status");
                        if (status) {
                            SharedPreferences.Editor editor = firstTimePrefs.edit();
                            editor.putBoolean("first_time", true);
                            editor.commit();

                            SharedPreferences.Editor editorReward = rewardPrefs.edit();
                            editorReward.putInt("DeviceId", responseObject.getInt("DeviceId"));
                            editorReward.putInt("RegisterId", responseObject.getInt("RegisterId"));
                            editorReward.putString("UniqueId", responseObject.getString("UniqueId"));
                            editorReward.putString("Name", responseObject.getString("Name"));
                            // Unlike signIn, the mobile number from the server is trimmed before
                            // it is stored.
                            editorReward.putString("MobileNumber", responseObject.getString("MobileNumber").trim());
                            editorReward.putString("Password", responseObject.getString("Password"));
                            editorReward.putString("ParentName", responseObject.getString("ParentName"));
                            editorReward.putString("ParentNumber", responseObject.getString("ParentNumber"));
                            editorReward.putString("ReferralCode", responseObject.getString("RefferalCode"));
                            editorReward.putBoolean("IsVerify", responseObject.getBoolean("IsVerify"));
                            editorReward.putString("CountryCode", responseObject.getString("CountryCode"));
                            editorReward.putString("Login", "Login");
                            editorReward.commit();

                            if (responseObject.getBoolean("IsVerify")) {
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, OTPActivity.class);
                                startActivity(intent);
                            }

                            finish();
                        } else {
                            showAlert(responseObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                    }
                    hideLoading();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideLoading();
                    // The error code is shown as a string in the dialog; a null title is passed
                    // for both error dialogs.
                    showServerErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideLoading();
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        // Uses the actual response code in the dialog. A body that cannot be
                        // parsed falls back to the plain alert.
                        showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        showAlert(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideLoading();
                showAlert(getString(R.string.common_error));
            }
        });
    }

    /**
     * Builds the device snapshot sent with both requests. It holds hardware and OS fields,
     * identifiers, the installed user apps, the stored location, the attestation flags and a root
     * check. A JSONException or other exception while filling it leaves a partly filled object,
     * which is still returned.
     */
    private JSONObject buildDeviceInfo() {
        String androidKey = getAndroidId();
        String deviceKey = getTelephonyDeviceId();
        String simSerialKey = getSimSerial();
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String androidOS = Build.VERSION.RELEASE;
        String apiLevel = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String versionRelease = android.os.Build.VERSION.RELEASE;

        // Comma-separated list of installed non-system packages
        List<PackageInfo> packInfo = getPackageManager().getInstalledPackages(0);
        // Stays null when the package list is empty. Otherwise it starts as "null" so each package
        // can be added with a leading comma.
        String appList = null;
        if (packInfo.size() > 0) {
            appList = "null";
            for (int i = 0; i < packInfo.size(); i++) {
                PackageInfo p = packInfo.get(i);
                // Keeps only packages without FLAG_SYSTEM, so preinstalled system apps are left
                // out.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
                    appList = appList + "," + p.packageName;
            }
            // For example, "null,a.b,c.d" becomes "a.b,c.d". With no user apps the value stays
            // "null".
            appList = appList.replace("null,", "");
        }

        JSONObject deviceInfoObject = new JSONObject();
        try {
            SharedPreferences prefs = getSharedPreferences("MyReward", Context.MODE_PRIVATE);

            RootBeer rootBeer = new RootBeer(activity);
            deviceInfoObject.put("DeviceKey", deviceKey);
            deviceInfoObject.put("SIMSerialKey", simSerialKey);
            deviceInfoObject.put("AndroidKey", androidKey);
            // Reads the keys LocationReceiver writes, with the same placeholders as defaults when
            // no fix has been saved yet.
            deviceInfoObject.put("Longitude", prefs.getString("lang", "0000"));
            deviceInfoObject.put("Latitude", prefs.getString("lat", "0000"));
            deviceInfoObject.put("City", prefs.getString("cityName", "NA"));
            deviceInfoObject.put("CountryCode", prefs.getString("countryCode", "NA"));
            deviceInfoObject.put("Manufacturer", manufacturer);
            deviceInfoObject.put("Brand", brand);
            deviceInfoObject.put("Product", product);
            deviceInfoObject.put("Model", model);
            deviceInfoObject.put("Device", device);
            deviceInfoObject.put("AndroidOS", androidOS);
            deviceInfoObject.put("ApiLevel", apiLevel);
            deviceInfoObject.put("VersionRelease", versionRelease);
            deviceInfoObject.put("AppList", appList);
            // Sent as a fixed value rather than read from the package info.
            deviceInfoObject.put("VersionName", "1.0");
            deviceInfoObject.put("FCMToken", prefs.getString("fcm_token", ""));
            // These hold whatever the last attestation produced. The loading state hides the
            // buttons until it ends, so a request cannot be sent mid-attestation.
            deviceInfoObject.put("SafetynetIntegrity", safetynetIntegrity);
            deviceInfoObject.put("SafetynetCts", safetynetCts);
            // RootBeer runs its root checks when the request is built.
            deviceInfoObject.put("IsRoot", rootBeer.isRooted());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        return deviceInfoObject;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, with null turned into an empty string.
     */
    private String getAndroidId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1 if it is missing, then reads the device ID
     * right away. A null or empty value becomes an empty string.
     */
    private String getTelephonyDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Same permission handling as getTelephonyDeviceId, applied to the SIM serial number.
     */
    private String getSimSerial() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        String simSerial = telephonyManager.getSimSerialNumber();
        if (simSerial == null || simSerial.length() == 0) {
            simSerial = "";
        }
        return simSerial;
    }

    /**
     * Returns 0 only when all five permissions are granted; any other value means at least one is
     * missing, and onCreate treats that as a reason to leave.
     */
    private int checkPermissions() {
        int permissionTelephone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionGetAct = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int permissionReadSmS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int permissionReceiveSmS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);

        if ((permissionTelephone == PackageManager.PERMISSION_GRANTED) && (permissionLocation == PackageManager.PERMISSION_GRANTED) && (permissionGetAct == PackageManager.PERMISSION_GRANTED) && (permissionReadSmS == PackageManager.PERMISSION_GRANTED) && (permissionReceiveSmS == PackageManager.PERMISSION_GRANTED)) {
            return 0;
        } else {
            return 5;
        }
    }

    /**
     * Passes the activity's trimmed fields from onSignUpClick rather than the parameters. The
     * dialog is shown only if the activity is not finishing, which avoids showing a window for a
     * dead activity.
     */
    private void showOtpDialog(String mobile, String userName, String referralCode, String password) {
        OtpDialog messageDialog = new OtpDialog(activity, mobileNumber, this.userName, this.referralCode, this.password);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    /**
     * Hides the buttons and disables every input. This blocks a second submit while a request or
     * attestation is running; each end path calls hideLoading.
     */
    public void showLoading() {
        buttonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mobileInput.setEnabled(false);
        userNameInput.setEnabled(false);
        referralInput.setEnabled(false);
        passwordInput.setEnabled(false);
    }

    /**
     * Undoes showLoading. Every end path of attestation, signIn and signUp calls it.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        mobileInput.setEnabled(true);
        userNameInput.setEnabled(true);
        referralInput.setEnabled(true);
        passwordInput.setEnabled(true);
    }

    /**
     * Confirms the mobile number before sign-up. Confirming dismisses the dialog and calls the
     * outer activity's signUp with the values captured when the dialog was built.
     */
    public class OtpDialog extends Dialog {

        public Activity hostActivity;
        int mode;
        int counter = 0;
        MyButton_lato_bold yesButton, noButton;
        String mobileNumber, userName, referralCode, password;

        public OtpDialog(Activity hostActivity, String mobileNumber, String userName, String referralCode, String password) {
            super(hostActivity);
            this.hostActivity = hostActivity;
            this.mobileNumber = mobileNumber;
            this.userName = userName;
            this.referralCode = referralCode;
            this.password = password;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_otp);

            MyTextView_lato_bold title = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold message = (MyTextView_lato_bold) findViewById(R.id.message);
            yesButton = (MyButton_lato_bold) findViewById(R.id.btn_yes);
            noButton = (MyButton_lato_bold) findViewById(R.id.btn_no);

            yesButton.setText(getString(R.string.sen_otp));
            noButton.setText(getString(R.string.Change_Number));

            // The title shows only when mode is 1; the int field starts at 0.
            title.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            // The number_check string carries the token "bbb", which is replaced with the number
            // being confirmed.
            message.setText(getString(R.string.number_check).replace("bbb", mobileNumber));

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(); // dismiss dialog when yes button clicked
                    cancel();
                    // The referral code comes from a trimmed EditText, so it is never null here;
                    // an empty string is sent as null so the key is left out.
                    if (referralCode.isEmpty()) {
                        signUp(mobileNumber, userName, null, password);
                    } else {
                        signUp(mobileNumber, userName, referralCode, password);
                    }
                }
            });

            // Only closes the dialog, leaving the form as it was so the number can be edited.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    cancel();
                }
            });
        }
    }

    /**
     * Retry dialog shown when onConnected finds no network. Retrying repeats onConnected's network
     * check and attestation.
     */
    public class InternetDialog extends Dialog {

        public Activity hostActivity;
        String message;
        MyButton_lato_bold retryButton;

        public InternetDialog(Activity hostActivity, String message) {
            super(hostActivity);
            this.hostActivity = hostActivity;
            this.message = message;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_internet);

            MyTextView_lato_bold title = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
            MyTextView_lato_bold message = (MyTextView_lato_bold) findViewById(R.id.internet_message);
            retryButton = (MyButton_lato_bold) findViewById(R.id.btn_tryagain);

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // This reads the activity's API-client flag. The local declared inside holds
                    // network availability.
                    if (connected) {
                        boolean connected = networkChecker.isConnected();
                        if (connected) {
                            showLoading();
                            attestSafetyNet();
                        } else {
                            String message = getResources().getString(R.string.internet_error);
                            showInternetDialog(message);
                        }
                    } else {
                        safetynetIntegrity = false;
                        safetynetCts = false;
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button GeneralDialog with a transparent background and no title. It is skipped
     * if the activity is finishing.
     */
    private void showAlert(String statusMsg) {
        GeneralDialog messageDialog = new GeneralDialog(activity, statusMsg, getString(R.string.ok), 0);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    /**
     * Shows InternetErrorDialog for offline submits; it has no retry, unlike showInternetDialog.
     */
    private void showInfoDialog(String message) {
        InternetErrorDialog messageDialog = new InternetErrorDialog(activity, message);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    /**
     * Shows the inner InternetDialog, whose retry can start attestation again.
     */
    private void showInternetDialog(String message) {
        InternetDialog messageDialog = new InternetDialog(activity, message);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    /**
     * Used only by signUp's error paths; signIn reports errors through showAlert.
     */
    private void showServerErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog messageDialog = new ServerErrorDialog(activity, message, errorCode, title);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    /**
     * Underlines the tail of the two tab-switch labels and the whole of the forgot-password and
     * terms texts. It then fills the referral field from preferences if a saved code exists.
     */
    private void initTexts() {
        String createNewTxt = getString(R.string.creanew);
        SpannableStringBuilder sbcreateNewTxt = new SpannableStringBuilder(createNewTxt);
        // Underlines the last 11 characters. For example, a 20-character string gets a span from 9
        // to 20. The resource must be at least 11 characters long, or setSpan gets a negative
        // start.
        sbcreateNewTxt.setSpan(new UnderlineSpan(), createNewTxt.length() - 11, createNewTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        createNewText.setText(sbcreateNewTxt);

        String createOldTxt = getString(R.string.createold);
        SpannableStringBuilder sbcreateOldTxt = new SpannableStringBuilder(createOldTxt);
        sbcreateOldTxt.setSpan(new UnderlineSpan(), createOldTxt.length() - 7, createOldTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        createOldText.setText(sbcreateOldTxt);

        String forgotTxt = getString(R.string.forgot_pass);
        SpannableStringBuilder sbforgotTxt = new SpannableStringBuilder(forgotTxt);
        sbforgotTxt.setSpan(new UnderlineSpan(), 0, forgotTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        forgotPassText.setText(sbforgotTxt);

        String termsTxt = getString(R.string.terms);
        SpannableStringBuilder sbtermsTxt = new SpannableStringBuilder(termsTxt);
        sbtermsTxt.setSpan(new UnderlineSpan(), 0, termsTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsText.setText(sbtermsTxt);

        // The second test can be true only when the first is, so the field is filled whenever the
        // key exists, even with an empty value.
        if (rewardPrefs.getString("rearral_done", null) != null || !rewardPrefs.getString("rearral_done", "").isEmpty()) {
            referralInput.setText(rewardPrefs.getString("rearral_done", null));
        }
    }

    /**
     * Handles the result of the location-settings check started by startLocationUpdates. Status 0
     * needs nothing; status 6 shows the system dialog, whose answer comes back to onActivityResult
     * with request code 1.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        final int statusCode = status.getStatusCode();
        switch (statusCode) {
            // Other status codes fall through with no action, and the checkbox stays checked.
            case 0:
                // NO need to show the dialog;
                break;
            case 6:
                //  Location settings are not satisfied. Show the user a dialog
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(RegisterActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    //failed to show
                }
                break;
        }
    }

    /**
     * Unbinds only if onServiceConnected ran, then stops the updates that onServiceConnected
     * started.
     */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            // locationService stays non-null here because serviceBound is true only between the
            // connect and disconnect callbacks.
            locationService.removeLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * Pairs with the register in onResume, so each pause removes the one registration made by the
     * last resume.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onPause();
    }

    /**
     * The action string must match the one the location service broadcasts on, or no fixes reach
     * LocationReceiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.velritra.wallet.service.locationupdatesforegroundservice.broadcast"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
