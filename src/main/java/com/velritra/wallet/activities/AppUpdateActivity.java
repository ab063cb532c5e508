/*
 * Shows an update prompt whose HTML message arrives in the launching intent's "AppUpdateMessage"
 * extra, and sends the user to this app's store listing when they tap the update button. onCreate
 * wires the toolbar, renders the message and attaches both click handlers; openStore and goBack
 * run only from those handlers.
 */
package com.velritra.wallet.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class AppUpdateActivity extends AppCompatActivity {
    MyButton_lato_bold updateButton;
    MyTextView_lato_bold titleView;
    MyTextView_Roboto_Light updateDescriptionView;
    private Toolbar toolbar;
    /**
     * Tries the store app's details URI for this package first. If no installed activity handles
     * that scheme, startActivity throws ActivityNotFoundException, and the same listing opens as a
     * web page in whatever handles http links.
     */
    private void openStore(View v) {
        try{
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ getPackageName())));
        }
        catch (android.content.ActivityNotFoundException exp)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName())));
        }
    }

    /**
     * Finishes rather than calling onBackPressed, so the toolbar arrow closes this screen
     * directly.
     */
    private void goBack(View v){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        titleView = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(view -> goBack(view));

        updateButton = (MyButton_lato_bold)
                findViewById(R.id.btn_update);

        updateDescriptionView =
                (MyTextView_Roboto_Light)
                        findViewById(R.id.update_description);

        Spanned spanned;
        // Android N added the fromHtml overload that takes flags. Older versions only have the
        // one-argument form, which behaves like the legacy mode chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(getIntent().getStringExtra
                            ("AppUpdateMessage"), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(getIntent().getStringExtra("AppUpdateMessage"));
        }
        updateDescriptionView.setText(spanned);
        updateButton.setOnClickListener(view -> {
          openStore(view);
        });
    }
}
