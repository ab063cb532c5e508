package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

/**
 * Shows the help page whose address comes in the "url" extra (the offer wall's and the release
 * memory screen's info menu).
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((MyTextView_lato_bold) findViewById(R.id.toolbar_title)).setText(getString(R.string.help));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        WebView webView = (WebView) findViewById(R.id.help_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // No page is stored yet: the screen stays blank
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }
}
