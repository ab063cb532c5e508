/*
 * Shows the terms of service page in a WebView, loaded from the URL stored under
 * "terms_services_url" in the MyReward preferences, with an optional banner ad. setupWebView
 * installs the WebView's clients before loadUrl runs, so the first page's start, finish and error
 * callbacks reach them. The progress bar shows from each page start until it finishes, and a
 * failed main page swaps the page area for the no-data message. handleBackPress lets the host step
 * back through the WebView's history before it leaves the screen.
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.dialog.BackPressHandler;
import com.velritra.wallet.utils.AdConfig;

public class TermsFragment extends Fragment implements BackPressHandler {
    View rootView;
    WebView webView;
    /**
     * Shown instead of mainLayout while a main-page load error is displayed; each new page start
     * hides it again.
     */
    LinearLayoutCompat noDataLayout;
    MyTextView_lato_regular noDataText;
    LinearLayout mainLayout;
    SharedPreferences prefs;
    private ProgressBar progressBar;

    /*------------------------------------------
        Ads variable
    ________________________________________*/
    AdView adView;
    LinearLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the policy screen, so the same view ids are looked up below.
        rootView = inflater.inflate(R.layout.fragment_policy, container, false);
        prefs = getActivity().getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        noDataText = (MyTextView_lato_regular) rootView.findViewById(R.id.nodata);
        noDataLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_nodata);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_ll);
        webView = (WebView) rootView.findViewById(R.id.info_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Must run before loadUrl: the clients have to be in place for the first load's callbacks,
        // and clearHistory then leaves the terms page as the first history entry.
        setupWebView();
        webView.loadUrl(prefs.getString("terms_services_url", ""));

        // Here the page load starts before the banner is set up; the two do not depend on each
        // other.
        adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        // The banner is built only when AdConfig supplies an ad unit id; otherwise the container
        // is removed from the layout.
        if (new AdConfig(getActivity()).getBannerAdUnitId() != null) {

            loadAd();
        }else{
            adContainer.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public boolean handleBackPress() {
        // Returning true tells the caller the press went to the WebView; false lets the caller
        // handle it as usual.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void setupWebView() {
        webView.setWebChromeClient(new TermsChromeClient(getActivity()));
        /*------------------------------------------------------------------------------------
		 * 	WebView Setting set webview default
		 ______________________________________________________________________________________ */
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page, including ones that failed, so the progress bar never stays
                // up after a load ends.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start resets the error state, which is the only way the no-data view
                // is hidden again.
                progressBar.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When the page fails to load (not an image or script in it) the page area is
                // hidden and the no-data message shows the internet error, until the next page starts.
                // The WebView may still report after the fragment has left its activity.
                if (!request.isForMainFrame() || getActivity() == null) {
                    return;
                }
                mainLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Asks the activity to rebuild its options menu after an error.
                getActivity().invalidateOptionsMenu();
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.internet_error));
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in an external browser, so they also
                // enter the back history used by handleBackPress.
                webView.loadUrl(url);
                return true;
            }
        });

        // Passing true also removes the cached files on disk, so each new view fetches the page
        // again from the network.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Keeps the context it is given but overrides nothing, so the default WebChromeClient
     * behaviour applies.
     */
    private class TermsChromeClient extends WebChromeClient {
        Context context;

        public TermsChromeClient(Context context) {
            this.context = context;
        }
    }

    /**
     * Builds a banner AdView in code with the unit id from AdConfig, adds it to the container and
     * requests an ad; each call adds another view.
     */
    public void loadAd(){
        adView = new AdView(getActivity());
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(new AdConfig(getActivity()).getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
    }

}
