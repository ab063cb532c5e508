/*
 * Shows the app name in the toolbar and, when the launching intent carries a "MaintainceMessage"
 * extra, renders that text as HTML in the description view; without the extra the layout's own
 * text stays.
 */
package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

/**
 * Shown while the server is under maintenance, with the server's "MaintainceMessage" extra.
 */
public class Maintenance extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // No home button is enabled here, unlike the other screens, so the toolbar shows no up
        // arrow.
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.app_name));
        String message = getIntent().getStringExtra("MaintainceMessage");
        if (message != null) {
            MyTextView_Roboto_Light descriptionView = findViewById(R.id.maintenance_description);
            descriptionView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
