/*
 * Shows the user's profile from the "MyReward" shared preferences, lets them edit name, password
 * and referral code, and sends the changes to the server. onCreate binds the views, fills them
 * through setupViews and wires three click handlers. The edit icon unlocks the fields and slides
 * in the save/cancel row. Cancel slides the row out and restores the stored values. Save validates
 * the input and calls updateProfile, which posts an encrypted JSON body and, on a Status true
 * reply, writes the returned values back to preferences and reruns setupViews. showProgress and
 * hideProgress swap the progress bar against the button row and edit icon.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity
{

    /**
     * Held so the anonymous listeners and Retrofit callbacks can pass this activity as the Context
     * for animations, Crypto and dialogs.
     */
    AppCompatActivity activity;
    ProgressBar progressBar;
    /**
     * Read by setupViews and the cancel handler, and written by updateProfile's success branch;
     * RedeemHistory opens the same "MyReward" file for RegisterId and UniqueId.
     */
    SharedPreferences preferences;

    private Toolbar toolbar;

    private ImageView editIcon;
    private AppCompatEditText nameEditText, mobileEditText, passwordEditText, parentNameEditText, parentNumberEditText, referralEditText;
    private AppCompatButton saveButton, cancelButton;
    private LinearLayoutCompat parentProfileLayout, buttonLayout, referralLayout;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        this.activity = this;

        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiService = ApiFactory.createApi(activity);

        MainActivity.showInterstitialIfNeeded();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editIcon = (ImageView) findViewById(R.id.edit_it);
        nameEditText = (AppCompatEditText) findViewById(R.id.et_name_my);
        mobileEditText = (AppCompatEditText) findViewById(R.id.et_mobile_my);
        passwordEditText = (AppCompatEditText) findViewById(R.id.et_paswword);
        parentNameEditText = (AppCompatEditText) findViewById(R.id.et_name_inv);
        parentNumberEditText = (AppCompatEditText) findViewById(R.id.et_mobile_inv);
        referralEditText = (AppCompatEditText) findViewById(R.id.et_referral);
        saveButton = (AppCompatButton) findViewById(R.id.save_btn);
        cancelButton = (AppCompatButton) findViewById(R.id.cancel_btn);
        parentProfileLayout = (LinearLayoutCompat) findViewById(R.id.patent_profile_ll);
        buttonLayout = (LinearLayoutCompat) findViewById(R.id.btn_ll);
        referralLayout = (LinearLayoutCompat) findViewById(R.id.referral_layout);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        // Must run after every findViewById above, because it reads those fields to set fonts,
        // visibility and text.
        setupViews();


        // Bound here because setupAds adds the banner into this container, so it has to exist
        // before that call.
        this.adContainer = (LinearLayout) this.findViewById(R.id.adView);


        // Without a banner unit id the container is collapsed rather than left as empty space.
        if(new AdConfig(activity).getBannerAdUnitId() != null)
        {
            setupAds();
        }
        else
        {
            adContainer.setVisibility(View.GONE);
        }

        editIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only name, referral and password are unlocked; setupViews keeps the mobile field
                // disabled. The referral field is enabled even when its row is hidden.
                nameEditText.setEnabled(true);

                referralEditText.setEnabled(true);

                passwordEditText.setEnabled(true);

                editIcon.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                // Attached rather than started, so the slide plays when the newly visible row is
                // next drawn.
                Animation slide_in = AnimationUtils.loadAnimation(activity, R.anim.slide_in);
                buttonLayout.setAnimation(slide_in);

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and stop at the first failure. For example, "   " trims to
                // empty and gives empty_password, while "ab " trims to "ab" (length 2) and gives
                // limit_password.
                if (nameEditText.getText().toString().trim().equals(""))
                {
                    showMessageDialog(getResources().getString(R.string.empty_user_name));

                }else if (passwordEditText.getText().toString().trim().equals(""))
                {
                    showMessageDialog(getResources().getString(R.string.empty_password));

                }else if(passwordEditText.getText().toString().trim().length() < 3)
                {
                    showMessageDialog(getResources().getString(R.string.limit_password));
                }
                else
                {
                    // Locks the form while the request runs; updateProfile's showProgress then
                    // hides the button row so save cannot be pressed twice.
                    nameEditText.setEnabled(false);

                    passwordEditText.setEnabled(false);

                    referralEditText.setEnabled(false);

                    updateProfile(nameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel relocks name and password at once, but the rest of the reset waits for
                // the slide-out to finish.
                nameEditText.setEnabled(false);

                passwordEditText.setEnabled(false);

                Animation slide_out = AnimationUtils.loadAnimation(activity, R.anim.slide_out);

                // Hiding the row and restoring text are done in onAnimationEnd so the row stays
                // visible while it slides away.
                slide_out.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        buttonLayout.setVisibility(View.GONE);
                        editIcon.setVisibility(View.VISIBLE);

                        // Discards unsaved edits by reloading the last stored values, with the
                        // same fallbacks that setupViews uses.
                        nameEditText.setText(preferences.getString("Name", getResources().getString(R.string.app_name)));
                        passwordEditText.setText(preferences.getString("Password", "12345"));


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

                buttonLayout.startAnimation(slide_out);


            }
        });

    }

    /**
     * Shows a one-button GeneralDialog with no title bar and a transparent window background. It
     * is shown only if the activity is not finishing, because a network callback can arrive after
     * the user has left the screen.
     */
    private void showMessageDialog(String msg)
    {
        GeneralDialog mDialog = new GeneralDialog(activity, msg, getString(R.string.ok), 0);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing())
        {
            mDialog.show();
        }
    }

    // Update profile
    private void updateProfile(String name, String password)
    {
        // The progress bar replaces the button row until a callback calls hideProgress. The
        // referral code is read here and not passed in by the save handler.
        showProgress();
        String referralCode = referralEditText.getText().toString().trim();
        JSONObject jsonBody = new JSONObject();
        try
        {
            // The account identifiers come from preferences; if a key is absent, the given default
            // is sent.
            jsonBody.put("RegisterId", preferences.getInt("RegisterId", 0));
            jsonBody.put("UserName", name);
            jsonBody.put("Password", password);
            jsonBody.put("RefferalCode", referralCode);
            jsonBody.put("UniqueId", preferences.getString("UniqueId",""));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        RequestBody requestBody = null;
        try
        {
            // The server receives the Crypto-encrypted JSON text, not raw JSON, and onResponse
            // decrypts the reply with the same class. If encryption throws, requestBody stays
            // null.
            requestBody = RequestBody.create(MediaType.parse("application/plain; charset=utf-8"), Crypto.encrypt(jsonBody.toString(), activity));
        }catch (Exception e){}

        Call<String> updateCall = apiService.updateProfile(requestBody);

        // enqueue runs the call asynchronously; Retrofit on Android delivers these callbacks on
        // the main thread, so the views can be touched directly.
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                hideProgress();
                showMessageDialog(getString(R.string.common_error));
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                // Three branches compare the HTTP code with the SUCCESS and SERVER_404 integer
                // resources, and any other code falls into the last branch.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS))
                {
                    String data = response.body().toString();
                    JSONObject jsonObject = null;

                    try
                    {
                        try
                        {
                            // A decryption or parse failure leaves jsonObject null, which leads to
                            // the generic error below. A reply with Status false shows the
                            // server's own Message instead.
                            jsonObject = new JSONObject(Crypto.decrypt(data, activity));
                        }catch (Exception e){}

                        if (jsonObject == null)
                        {
                            showMessageDialog(getString(R.string.common_error));
                        }
                        else if(jsonObject.getBoolean("Status"))
                        {
                            // Stores the values the server returned, not the ones submitted.
                            // ParentName and ParentNumber are refreshed too, so if ParentNumber
                            // changes from empty to a number, the setupViews call below hides the
                            // referral row and shows the parent details.
                            SharedPreferences sharedPreferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            String Name = jsonObject.getString("UserName");
                            String Password = jsonObject.getString("Password");
                            String ParentName = jsonObject.getString("ParentName");
                            String ParentNumber = jsonObject.getString("ParentNumber");
                            editor.putString("Name", Name);
                            editor.putString("Password", Password);
                            editor.putString("ParentName", ParentName);
                            editor.putString("ParentNumber", ParentNumber);
                            // commit writes synchronously and finishes before setupViews reloads
                            // the fields from preferences.
                            editor.commit();
                            referralEditText.setText("");

                            ProfileActivity.this.setupViews();
                            MainActivity.updateUserName();
                        }
                        else
                        {
                            showMessageDialog(jsonObject.getString("Message"));
                        }
                    }
                    catch (JSONException e)
                    {

                    }
                    catch (Exception e)
                    {

                    }
                    // Runs after whichever inner outcome happened, including a caught exception,
                    // and returns the screen to view mode.
                    hideProgress();
                }
                else if (response.code() == getResources().getInteger(R.integer.SERVER_404))
                {

                    hideProgress();
                    // A 404 goes to ServerErrorDialog with the SERVER_404 value as the code text
                    // and no title.
                    showServerErrorDialog(getString(R.string.common_error),  String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                }
                else
                {
                    hideProgress();
                    try
                    {
                        // For other codes the error body is parsed as JSON for its Message. If
                        // reading or parsing fails, the generic error dialog is shown instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showServerErrorDialog(jsonObject.getString("Message"),  String.valueOf(response.code()), null);
                    }
                    catch (Exception e)
                    {
                        showMessageDialog(getString(R.string.common_error));
                    }

                }
            }
        });
    }

    /**
     * Same window setup and finishing check as showMessageDialog, but it also passes an error code
     * and a title, which is null at the current call sites.
     */
    private void showServerErrorDialog(String message, String errorCode, String title)
    {
        ServerErrorDialog mDialog = new ServerErrorDialog(activity, message, errorCode, title);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing())
        {
            mDialog.show();
        }
    }


    /**
     * Called from onCreate and again after a successful update, so it reapplies the toolbar,
     * fonts, visibility and text each time from the current preferences.
     */
    private void setupViews()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold mTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.edit_profile));

        // Loads the font from assets on every call; it is applied to the inputs and the save
        // button.
        Typeface face = Typeface.createFromAsset((activity).getAssets(), "fonts/Lato-Regular.ttf");

        nameEditText.setTypeface(face);
        mobileEditText.setTypeface(face);
        passwordEditText.setTypeface(face);
        parentNameEditText.setTypeface(face);
        parentNumberEditText.setTypeface(face);
        saveButton.setTypeface(face);


        // The mobile number is never made editable; the edit handler leaves it disabled.
        mobileEditText.setEnabled(false);

        // An empty or missing ParentNumber means no parent is linked yet, so the referral row is
        // offered. Otherwise the referral field is locked and hidden, and the parent fields are
        // filled.
        if(preferences.getString("ParentNumber", null) == null || preferences.getString("ParentNumber", null).isEmpty())
        {
            referralLayout.setVisibility(View.VISIBLE);
            parentProfileLayout.setVisibility(View.GONE);

        }
        else
        {
            referralEditText.setEnabled(false);
            referralLayout.setVisibility(View.GONE);
            referralLayout.setVisibility(View.GONE);
            parentProfileLayout.setVisibility(View.VISIBLE);

            parentNameEditText.setText(preferences.getString("ParentName", getResources().getString(R.string.app_name)));
            parentNumberEditText.setText(preferences.getString("ParentNumber", "1234567890"));
        }

        // Fallbacks apply only when a key is absent from preferences.
        nameEditText.setText(preferences.getString("Name", getResources().getString(R.string.app_name)));
        mobileEditText.setText(preferences.getString("MobileNumber", "1234567890"));
        passwordEditText.setText(preferences.getString("Password", "12345"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


    }




    AdView adView;
    LinearLayout adContainer;
    /**
     * Builds a standard banner with the AdConfig unit id, adds it to adContainer and loads a
     * request that registers test devices.
     */
    public void setupAds() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(activity).getBannerAdUnitId());
        adContainer.addView(adView);



        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        adView.loadAd(adRequest);
    }


    /**
     * Hiding the button row while the request is in flight stops repeated saves or cancels.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Returns to view mode: the button row stays hidden and the edit icon comes back so the user
     * can edit again. The fields were already disabled by the save handler.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        editIcon.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key is consumed and routed to onBackPressed, the same action as the
        // toolbar navigation arrow.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                activity.onBackPressed();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
