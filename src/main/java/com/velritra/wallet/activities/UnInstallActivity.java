/*
 * Lists the apps from a server-supplied release list that are installed on this device, or
 * explains why none are shown. onCreate binds the views and calls setupViews, which fills the
 * description, adds a banner when AdConfig has an ad unit id, and then calls fetchReleaseList. Its
 * asynchronous callback decrypts the reply and keeps the installed packages as Notice rows for
 * InstalledAppsAdapter, or puts a message in the no-data panel or a dialog. The "MyReward"
 * preferences supply the request ids, the country code that decides how "zzz"-separated texts
 * appear, and the help address for the info menu.
 */
package com.velritra.wallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.InstalledAppsAdapter;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Notice;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.AdConfig;
import com.velritra.wallet.utils.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnInstallActivity extends AppCompatActivity {
    ListView listView;
    MyTextView_lato_regular noDataText, descriptionText;
    LinearLayoutCompat noDataLayout, listLayout;
    ProgressBar progressBar;
    NetworkChecker networkChecker;
    AppCompatActivity context;
    SharedPreferences prefs;
    EarnMoneyDbHelper dataStore;
    private Toolbar toolbar;
    private ApiInterface apiService;
    /**
     * Holds the rows for the list. Each reply clears it before refilling it, and the adapter is
     * built over this same list.
     */
    ArrayList<Notice> offerList = new ArrayList<>();
    AdView adView;
    LinearLayout adContainer;

    /**
     * Every field is assigned before setupViews runs, because setupViews reads prefs and
     * descriptionText and ends by starting the request, which needs apiService, networkChecker and
     * the list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_install);
        context = UnInstallActivity.this;
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiService = ApiFactory.createApi(context);
        dataStore = new EarnMoneyDbHelper(context);
        networkChecker = new NetworkChecker(context);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listview_uninstall);
        noDataText = findViewById(R.id.nodata);
        descriptionText = findViewById(R.id.descr);
        noDataLayout = findViewById(R.id.ll_nodata);
        listLayout = findViewById(R.id.ll_listview);
        progressBar = findViewById(R.id.pbar);
        setupViews();
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Shows a one-button dialog with the given text. It is skipped while the activity is
     * finishing, so no dialog is put on a window that is going away.
     */
    private void showMessage(String message) {
        final GeneralDialog dialog = new GeneralDialog(this, message, getString(R.string.ok), 0, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) dialog.show();
    }

    /**
     * Presence is judged by whether getPackageInfo throws NameNotFoundException. The returned info
     * is discarded, so GET_ACTIVITIES only affects what the lookup loads.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_menu, menu);
        return true;
    }

    /**
     * Every item is reported as handled. The info item opens HelpActivity with the stored
     * "uninstall_url" as its "url" extra, which is an empty string when that key was never saved.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        super.onOptionsItemSelected(item);
        if (id == R.id.info) {
            Intent mIntent = new Intent(context, HelpActivity.class);
            mIntent.putExtra("url", prefs.getString("uninstall_url", ""));
            startActivity(mIntent);
        }
        return true;
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.realish_memory));
        // A missing CountryCode counts as "IN". For a description "AzzzB", "IN" shows A and B
        // separated by a blank line, while any other code shows only "B".
        if (prefs.getString("CountryCode", "IN").equals("IN")) {
            descriptionText.setText(getString(R.string.release_description).replace("zzz", "\n\n"));
        } else {
            // Outside "IN" only the text after the first "zzz" is shown. The string must hold at
            // least one "zzz", or sections[1] is out of bounds.
            String sections[] = getString(R.string.release_description).split("zzz");
            descriptionText.setText(sections[1].trim());
        }

        adContainer = findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(context);
        // The banner is built only when a unit id exists; otherwise the container is collapsed so
        // it takes no space.
        if (adConfig.getBannerAdUnitId() != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // The request is started last, once the description and ad area are set up.
        fetchReleaseList();
    }

    /**
     * The progress bar is shown first, and each outcome below hides it again. With no network, no
     * request is made and the internet error dialog appears. Otherwise the ids go out as JSON,
     * with 0, 0 and "" for values never saved. The JSON is encrypted by Crypto and sent as UTF-8
     * plain text, and the reply string is decrypted the same way.
     */
    private void fetchReleaseList() {
        showProgress();
        if (networkChecker.isNetworkAvailable()) {
            JSONObject mainObject = new JSONObject();
            try {
                mainObject.put("RegisterId", prefs.getInt("RegisterId", 0));
                mainObject.put("DeviceId", prefs.getInt("DeviceId", 0));
                mainObject.put("UniqueId", prefs.getString("UniqueId", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = null;
            try {
                body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(mainObject.toString(), context));
            } catch (Exception ignored) {
            }
            apiService.unInstallData(body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    // Clearing first keeps rows from a previous reply from being repeated when the
                    // list is rebuilt.
                    offerList.clear();
                    // The HTTP code is compared with the app's configured SUCCESS value; only this
                    // branch decrypts the body.
                    if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                        String responseString = response.body().toString();

                        try {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(Crypto.decrypt(responseString, context));
                            } catch (Exception ignored) {
                            }
                            // A reply that cannot be read is shown as a failed request.
                            if (object == null) {
                                showMessage(getString(R.string.common_error));
                            } else if (object.getBoolean("Status")) {
                                JSONArray dataArray = object.getJSONArray("OfferReleaseList");
                                // Entries whose "OfferPackage" is not installed are dropped. A
                                // list of three packages with one installed gives a single row,
                                // and that row keeps the server's "IsUninstall" value.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    if (isPackageInstalled(jsonObject.getString("OfferPackage"))) {
                                        Notice mNotice = new Notice();
                                        mNotice.setPackageName(jsonObject.getString("OfferPackage"));
                                        mNotice.setIsUninstall(jsonObject.getInt("IsUninstall"));
                                        offerList.add(mNotice);
                                    }
                                }

                                // An empty result after filtering shows the fixed "No data found"
                                // text instead of the list. This happens whether the server list
                                // was empty or none of its packages are installed.
                                if (offerList.size() > 0) {
                                    listLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    InstalledAppsAdapter mAdapter = new InstalledAppsAdapter(context, offerList);
                                    listView.setAdapter(mAdapter);
                                } else {
                                    listLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    noDataText.setText("No data found");
                                }
                            } else {
                                // A false Status puts the server's message in the no-data panel
                                // rather than in a dialog.
                                listLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);

                                // Server messages use the same "zzz" split rule as the
                                // description. Outside "IN" a message without "zzz" is shown whole.
                                if (!prefs.getString("CountryCode", "IN").equals("IN")) {
                                    String sections[] = object.getString("Message").split("zzz");
                                    noDataText.setText(sections[sections.length > 1 ? 1 : 0].trim());
                                } else {
                                    noDataText.setText(object.getString("Message").replace("zzz", "\n\n"));
                                }
                            }

                        } catch (JSONException e) {
                        }
                        hideProgress();
                    } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                        // The configured 404 code hides the list and shows the generic error in
                        // the panel, without reading the body.
                        hideProgress();
                        listLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.common_error));
                    } else {
                        // Any other code reads the error body as plain JSON, not decrypted, and
                        // shows its "Message". An unreadable body or a missing key falls back to
                        // the generic error text.
                        hideProgress();
                        JSONObject errorObject;
                        try {
                            errorObject = new JSONObject(response.errorBody().string());
                            listLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(errorObject.getString("Message"));
                        } catch (Exception e) {
                            listLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText(getString(R.string.common_error));
                        }
                    }
                }

                // A transport failure ends the loading and shows the generic error dialog.
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    hideProgress();
                    showMessage(getString(R.string.common_error));
                }
            });
        } else {
            hideProgress();
            showMessage(getString(R.string.internet_error));
        }
    }

    /**
     * The banner view is made in code and given the unit id from a fresh AdConfig. It is added to
     * the container before the ad request is sent, so the ad loads into a view already placed in
     * the layout.
     */
    public void loadAd() {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(context);
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
