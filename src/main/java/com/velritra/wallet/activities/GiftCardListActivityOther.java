/*
 * Shows a second two-column grid of nine gift cards from four parallel static arrays, matched by
 * index, with native ads mixed in through AdInterleavedAdapter. It reuses the list layout, but no
 * banner is loaded here.
 */
package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.adapters.AdInterleavedAdapter;
import com.velritra.wallet.adapters.GiftCardOtherAdapter;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.utils.AdConfig;

public class GiftCardListActivityOther extends AppCompatActivity {

    RecyclerView recyclerView;
    private Toolbar toolbar;
    public static String[] names = new String[]{"Amazon eGift Voucher", "eBay eGift Voucher","iTunes eGift Voucher","play store eGift Voucher","Netflix eGift Voucher",
                                        "facebook eGift Voucher","best buy eGift Voucher","groupon eGift Voucher","walmart eGift Voucher"};

    /**
     * The same id strings also appear in GiftCardListActivity.ids, paired with different names
     * there.
     */
    public static String[] ids = new String[]{"96","97","98","99","100","101","102","104","105"};

    /**
     * Every card here has the same amount string, "1".
     */
    public static String[] amounts = new String[]{"1","1","1","1","1","1","1","1","1"};

    /**
     * Drawable ids in the same order as names, one per card.
     */
    public static int[] images = new int[]{R.drawable.amazon,R.drawable.ebay,R.drawable.itunes,R.drawable.gplay,R.drawable.netflix,R.drawable.fb,
                                    R.drawable.bestbuy,R.drawable.groupon,R.drawable.walmart};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftcardlist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbar_title = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.giftcards));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_giftcard);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // GiftCardOtherAdapter takes the arrays in the order names, amounts, images, ids, and the
        // ad wrapper built next is what the RecyclerView receives.
        GiftCardOtherAdapter giftCardAdapter = new GiftCardOtherAdapter(this, names, amounts, images,ids);
        AdInterleavedAdapter adAdapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(this).getNativePlacementId(),giftCardAdapter).setForceLoad(false).build();
        recyclerView.setAdapter(adAdapter);
    }
}
