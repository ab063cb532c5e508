/*
 * Shows a web page in a WebView, reading its address from the "MyReward" shared preferences under
 * "about_us_url", and adds a banner ad below it. onCreateView binds the views and calls
 * setupWebView before loadUrl, so the client callbacks are in place for the very first load. The
 * client toggles the progress bar during loading. On a load error it replaces the main layout with
 * the no-data message. handleBackPress lets the host step back through the WebView history before treating
 * a back press as not handled here.
 */
package com.velritra.wallet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.dialog.BackPressHandler;
import com.velritra.wallet.utils.AdConfig;

public class AboutUsFragment extends Fragment implements BackPressHandler {
    View rootView;
    WebView webView;
    LinearLayoutCompat noDataLayout;
    MyTextView_lato_regular noDataText;
    LinearLayout mainLayout;
    SharedPreferences preferences;
    AdView adView;
    LinearLayout adContainer;
    private ProgressBar progressBar;

    /**
     * Must run before the first loadUrl in onCreateView; otherwise the first page's start, finish
     * and error callbacks would not reach this client.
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
                mainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The page failing to load hides the whole main layout and shows the internet
                // error text, until the next page starts; a failed image or script leaves the page.
                // The WebView may still report after the fragment has left its activity.
                if (!request.isForMainFrame() || getActivity() == null) {
                    return;
                }
                mainLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Asks the host activity to rebuild its options menu after the page fails to load.
                getActivity().invalidateOptionsMenu();
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.internet_error));
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true keeps the link
                // from being handed to another app. This also builds up the history that handleBackPress
                // walks back through.
                webView.loadUrl(url);
                return true;
            }
        });
        // Clearing the cache and history makes each opening fetch fresh content, and canGoBack
        // starts out false.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

    }

    /**
     * The banner is added to adContainer before the request is made. Its unit id comes from
     * AdConfig.getBannerAdUnitId, which onCreateView has already checked for null.
     */
    public void loadAd() {
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(getActivity());
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("YOUR_TEST_DEVICE_ID").
                addTestDevice("").
                build();

        adView.loadAd(adRequest);

    }


    // Goes back inside the web view when it has history.
    @Override
    public boolean handleBackPress() {
        // If the user has followed two links, the first two calls step back a page each and return
        // true. The third returns false, leaving the back press to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        preferences = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        noDataText = (MyTextView_lato_regular) rootView.findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_nodata);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_ll);
        webView = (WebView) rootView.findViewById(R.id.info_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        setupWebView();
        // The URL must already be stored in the shared preferences under "about_us_url".
        webView.loadUrl(preferences.getString("about_us_url", ""));
        adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(getActivity());
        // The banner is created only when a banner id is configured. Otherwise the container is
        // hidden so it takes no space.
        if (adConfig.getBannerAdUnitId() != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
        return rootView;
    }
}
