/*
 * Shows the combined terms and privacy page in a WebView, loading the URL that StartActivity
 * stored under "terms_services_privacy_policy_url". setupWebView installs a client that drives the
 * progress bar and the no-data panel and decides which links leave the WebView. It then clears the
 * cache and history and loads the page.
 */
package com.velritra.wallet.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;

public class TermsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    SharedPreferences preferences;
    WebView webView;
    MyTextView_lato_regular noDataText;
    LinearLayoutCompat noDataLayout;
    LinearLayout mainLayout;
    private ProgressBar progressBar;

    /**
     * When a page starts loading, the bar appears and the no-data panel is hidden; when it
     * finishes, the bar is hidden. On an error the main layout is hidden and the internet error is
     * shown. An empty stored URL is passed to loadUrl as is.
     */
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                mainLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.internet_error));
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("https://play.google.com") || url.contains("market://")) {

                    try {
                        // First try load the url in Google Play.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);

                        // Fall back to the Play Store web page.
                        view.loadUrl("http://play.google.com/store/apps/"
                                + uri.getHost() + "?" + uri.getQuery());
                        return false;
                    }


                } else if (url.contains("youtube.com")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        webView.loadUrl(url);
                    }

                } else {
                    // Every other link is loaded explicitly here, and returning true stops the
                    // WebView from also loading it itself.
                    webView.loadUrl(url);
                }
                return true;
            }


        });

        // Cache and history are cleared and form-data saving is off before the first load, so each
        // visit fetches the page afresh.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(preferences.getString("terms_services_privacy_policy_url", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noDataText = (MyTextView_lato_regular)findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat)findViewById(R.id.ll_nodata);
        mainLayout = (LinearLayout)findViewById(R.id.main_ll);

        webView = (WebView)findViewById(R.id.info_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        MyTextView_lato_bold toolbar_title = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.nav_terms));

        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupWebView();
    }
}
