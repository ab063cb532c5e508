/*
 * Shows an offer for another app, built from the launching intent's extras: name, icon, button
 * text, account, package, keyword list and two flags. Description texts come from the MyReward
 * preferences and are shown differently depending on the stored country code. The download button
 * opens the target app when it is installed and its store page otherwise. onResume closes the
 * screen once the package has a launch intent, first recording in preferences that the item should
 * be removed.
 */
package com.velritra.wallet.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class InstallActivity extends AppCompatActivity {
    private ApiInterface api;
    AppCompatActivity activity;
    ProgressBar progressBar;
    private Toolbar toolbar;
    MyTextView_lato_bold titleText;
    MyTextView_lato_semiBold accountText;
    MyTextView_lato_regular descriptionText;
    MyTextView_lato_regular earnMoreText;
    MyButton_lato_bold downloadButton;
    ImageView icon;
    String packageName;
    SharedPreferences prefs;
    View  rowView;

    LinearLayout keywordsLayout;
    LinearLayout earnMoreLayout;

    /**
     * Fills the views from the intent and preferences; onCreate calls it only after every view is
     * bound, since it uses them all.
     */
    private void populateViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.app_name));

        titleText.setText(getIntent().getStringExtra("appname"));

        // Outside "IN" the second piece of the stored text is shown, or the whole text when it has
        // no "zzz", as the default "Install and open" has none.
        if (prefs.getString("CountryCode", "IN").equals("IN")) {
            // In "IN" each "zzz" becomes a blank line, so the whole text is shown. For example,
            // "Install appzzzOpen it" shows as two paragraphs there, but only "Open it" elsewhere.
            descriptionText.setText(prefs.getString("DescriptionAction1", "Install and open").replace("zzz", "\n\n"));
        } else {
            String[] description = prefs.getString("DescriptionAction1", "Install and open").split("zzz");
            descriptionText.setText(description[description.length > 1 ? 1 : 0].trim());
        }

        downloadButton.setText(getIntent().getStringExtra("btntext"));
        Picasso.get().load(getIntent().getStringExtra("icon")).into(icon);
        packageName = getIntent().getStringExtra("packagename");
        accountText.setText(getIntent().getStringExtra("account"));


        // Keyword offers show the earn-more block and one copyable row per keyword; other offers
        // hide the block.
        if (getIntent().getBooleanExtra("IsKeyword", false)) {
            earnMoreLayout.setVisibility(View.VISIBLE);

            if (prefs.getString("CountryCode", "IN").equals("IN")) {
                earnMoreText.setText(prefs.getString("EarnMore", "description not available").replace("zzz", "\n\n"));
            } else {
                // Same rule as the description outside "IN".
                String[] earnMoreArray = prefs.getString("EarnMore", "description not available").split("zzz");
                earnMoreText.setText(earnMoreArray[earnMoreArray.length > 1 ? 1 : 0].trim());
            }

            String keywords = getIntent().getStringExtra("keyword");
            if (keywords != null && !keywords.isEmpty()) {
                // Splits on commas and drops the spaces around them, so "a , b,c" gives a, b and
                // c.
                List<String> keywordArray = Arrays.asList(keywords.split("\\s*,\\s*"));
                addKeywordRows(keywordArray);
            }
        } else {
            earnMoreLayout.setVisibility(View.GONE);
        }

        // The button is shown only for direct-download offers.
        if (getIntent().getBooleanExtra("IsDownloadDirect", false)) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }


    }

    /**
     * Puts the keyword on the clipboard under the label KEYWORDS and confirms it with a toast.
     */
    private void copyKeyword(String keyword,View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("KEYWORDS", keyword);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity,getString(R.string.copied),Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates one row per keyword and appends it; each copy button's lambda captures its own
     * keyword.
     */
    private void addKeywordRows(List<String> keywords) {
        if(keywords.size()>0){
            for(String keyword:keywords){
                rowView = getLayoutInflater().inflate(R.layout.keywords_row, null);
                MyTextView_lato_medium keywordText = (MyTextView_lato_medium) rowView.findViewById(R.id.keywords);
                MyButton_lato_bold copyButton = (MyButton_lato_bold) rowView.findViewById(R.id.btn_copy);
                keywordText.setText(keyword);
                copyButton.setOnClickListener((View view)->{copyKeyword(keyword,view);});
                keywordsLayout.addView(rowView);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

        activity = this;
        api = ApiFactory.createApi(activity);
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        icon = (ImageView) findViewById(R.id.icon);

        titleText = (MyTextView_lato_bold) findViewById(R.id.app_title);
        accountText = (MyTextView_lato_semiBold) findViewById(R.id.acountname);
        descriptionText = (MyTextView_lato_regular) findViewById(R.id.tv_descr);
        earnMoreText = (MyTextView_lato_regular) findViewById(R.id.tv_earnmore_description);
        downloadButton = (MyButton_lato_bold) findViewById(R.id.btn_download);


        earnMoreLayout = (LinearLayout) findViewById(R.id.earn_more_layout);
        keywordsLayout = (LinearLayout) findViewById(R.id.linear_layout_tags1);
        keywordsLayout.setOrientation(LinearLayout.VERTICAL);

        populateViews();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An installed app is launched in a new task. Otherwise the market link is tried,
                // falling back to the web store page when nothing handles it, and both carry the
                // referral code string as referrer.
                Intent LaunchIntent = getPackageManager().
                        getLaunchIntentForPackage(packageName);
                if (LaunchIntent != null) {
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(LaunchIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + getString(R.string.referral_code))));
                    } catch (android.content.ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + getString(R.string.referral_code))));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Intent LaunchIntent = getPackageManager().
                getLaunchIntentForPackage(getIntent().getStringExtra("packagename"));
        if (LaunchIntent != null) {
            downloadButton.setText(getResources().getString(R.string.open));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isItemRemove", true);
            editor.putInt("position", getIntent().getIntExtra("position", 1));
            editor.commit();
            finish();
        } else {
            downloadButton.setText(getIntent().getStringExtra("btntext"));
        }
        super.onResume();
    }
}
