/*
 * Presents a wrapped content adapter's rows with a Facebook native ad row inserted after each full
 * group of adItemInterval content rows, so every list position is either an ad slot or maps to one
 * content position. isAdPosition and toContentPosition share the same block arithmetic, which
 * keeps getItemCount, getItemViewType and onBindViewHolder consistent with one another. Ad rows
 * are built by createAdViewHolder, which nests the native ad layout inside a configurable outer
 * layout, and filled by bindAdViewHolder, which loads a NativeAd and fills the holder when it
 * arrives. Instances come only from AdAdapterBuilder, and the AdOptions object stays shared
 * between that builder and the adapter it built.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.velritra.wallet.R;
import com.velritra.wallet.utils.BaseContentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a content adapter and inserts a Facebook native ad after every adItemInterval items.
 */
public class AdInterleavedAdapter extends BaseContentAdapter {

    /**
     * View type returned for ad slots; the wrapped adapter must not use 900 for its own rows, or
     * onCreateViewHolder and onBindViewHolder would treat those rows as ads.
     */
    private static final int AD_VIEW_TYPE = 900;

    /**
     * Same object the builder holds, so calling setForceLoad on that builder after build still
     * changes how this adapter loads ads.
     */
    private final AdOptions options;

    private AdInterleavedAdapter(AdOptions options) {
        super(options.wrappedAdapter);
        this.options = options;

        // Validation runs before the span lookup is replaced, so an interval that does not fit the
        // grid throws before the layout manager is changed.
        validateInterval();
        configureSpanLookup();
    }

    private int toContentPosition(int position) {
        // Each block of adItemInterval + 1 positions ends in one ad, so the ads before a position
        // equal the full blocks ending at or before it. With interval 7: position 6 gives 7 / 8 =
        // 0, content 6; position 8 gives 9 / 8 = 1, content 7. Only reached for non-ad positions.
        final int adsBefore = (position + 1) / (options.adItemInterval + 1); // number of ads before this position
        return position - adsBefore;
    }

    private void validateInterval() {
        // Without a GridLayoutManager there are no columns to check, so any interval is accepted.
        if(options.layoutManager != null) {
            final int spanCount = options.layoutManager.getSpanCount();

            // The interval must be a whole multiple of the column count: an interval of 6 with 3
            // columns passes, 7 with 3 columns throws.
            if (options.adItemInterval % spanCount != 0) {
                throw new IllegalArgumentException(String.format("The adItemInterval (%d) is not divisible by number of columns in GridLayoutManager (%d)",
                        options.adItemInterval, spanCount));
            }
        }
    }

    private void configureSpanLookup() {
        if(options.layoutManager == null) {
            return;
        }
        // The lookup in place before this adapter is kept so ad positions can still ask it for
        // their span size.
        final GridLayoutManager.SpanSizeLookup originalLookup = options.layoutManager.getSpanSizeLookup();

        options.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad positions take whatever size the previous lookup reports for that position;
                // every content position takes exactly one column.
                return isAdPosition(position) ? originalLookup.getSpanSize(position) : 1;
            }
        });
    }

    private boolean isAdPosition(int position) {
        // Position p is an ad when p + 1 is a multiple of adItemInterval + 1; with the default
        // interval of 7 that is positions 7, 15, 23 and so on.
        return (position + 1) % (options.adItemInterval + 1) == 0;
    }

    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The outer layout from options.layoutRes must contain a ViewGroup with id
        // options.containerId, which receives the native ad layout.
        View view = layoutInflater.inflate(options.layoutRes, parent, false);
        final ViewGroup adContainer = ((ViewGroup) view.findViewById(options.containerId));
        final LinearLayout adLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_native_ad, parent, false);

        adContainer.addView(adLayout);
        // The holder finds its views by searching the outer view, so the ad layout has to be added
        // to the container before the holder is built.
        AdViewHolder viewHolder = new AdViewHolder(view);

        return viewHolder;
    }

    public void bindAdViewHolder(final RecyclerView.ViewHolder holder) {

        AdViewHolder adHolder = (AdViewHolder) holder;
        // With forceLoad every bind requests a fresh ad. Without it, bound is set only in
        // onAdLoaded, so a holder whose earlier load failed tries again on its next bind.
        if (options.forceLoad || !adHolder.bound) {
            NativeAd nativeAd = new NativeAd(adHolder.getContext(), options.placementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load hides the native ad container; the outer row itself stays in
                    // the list.
                    adHolder.container.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                    // Only the ad created for this bind may fill the holder.
                    if (ad != nativeAd) {
                        return;
                    }

                    adHolder.container.setVisibility(View.VISIBLE);
                    adHolder.titleText.setText(nativeAd.getAdvertiserName());
                    adHolder.bodyText.setText(nativeAd.getAdBodyText());
                    adHolder.ctaButton.setText(nativeAd.getAdCallToAction());
                    adHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Add adChoicesView
                    adHolder.adChoicesContainer.removeAllViews();
                    // The container was emptied just above, so a reused holder shows only this
                    // ad's AdChoices view rather than one per ad it has held.
                    AdChoicesView adChoicesView = new AdChoicesView(adHolder.getContext(), nativeAd, true);
                    adHolder.adChoicesContainer.addView(adChoicesView);

                    // Register the CTA button and media view to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.ctaButton);
                    clickableViews.add(adHolder.mediaView);
                    nativeAd.registerViewForInteraction(adHolder.container, adHolder.mediaView, adHolder.iconView, clickableViews);
                    adHolder.bound = true;
                }

                @Override
                public void onAdClicked(final Ad ad) { }

                @Override
                public void onLoggingImpression(final Ad ad) { }

                @Override
                public void onMediaDownloaded(final Ad ad) { }
            });

            // The listener is attached before loadAd so the result reaches it; until onAdLoaded or
            // onError runs, a reused holder keeps showing its previous content.
            nativeAd.loadAd();
        }
    }



    @Override
    public int getItemCount() {
        int contentCount = super.getItemCount();
        // One ad follows each complete group of adItemInterval content rows, including a final
        // full group: 14 content rows with interval 7 give 14 + 2 = 16 positions, with ads at 7
        // and 15. adItemInterval must not be 0, or this divides by zero.
        return contentCount + contentCount / options.adItemInterval;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return AD_VIEW_TYPE;
        } else {
            final int contentPosition = toContentPosition(position);
            // Content rows keep the wrapped adapter's own view types, looked up at the content
            // position.
            return super.getItemViewType(contentPosition);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == AD_VIEW_TYPE) {
            bindAdViewHolder(holder);
        } else {
            final int contentPosition = toContentPosition(position);
            super.onBindViewHolder(holder, contentPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            return createAdViewHolder(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holds the native ad views found inside the inflated ad layout, plus the flag
     * bindAdViewHolder reads to decide whether to load again.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        AdIconView iconView;
        TextView titleText;
        TextView bodyText;
        Button ctaButton;
        LinearLayout adChoicesContainer;
        MediaView mediaView;
        TextView sponsoredLabel;
        /**
         * False until an ad has finished loading into this holder; nothing sets it back to false
         * afterwards.
         */
        boolean bound;

        AdViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.fb_native_ad_container);
            iconView = (AdIconView) itemView.findViewById(R.id.adIconView);
            titleText = (TextView) itemView.findViewById(R.id.tvAdTitle);
            bodyText = (TextView) itemView.findViewById(R.id.tvAdBody);
            ctaButton = (Button) itemView.findViewById(R.id.btnCTA);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.adChoicesContainer);
            mediaView = (MediaView) itemView.findViewById(R.id.mediaView);
            sponsoredLabel = (TextView) itemView.findViewById(R.id.sponsored_label);
            bound = false;
        }

        public Context getContext() {
            return container.getContext();
        }
    }

    public static class AdAdapterBuilder {

        private final AdOptions options;

        private AdAdapterBuilder(AdOptions options) {
            this.options = options;
        }

        /**
         * Starts with defaults: an ad after every 7 content rows, the outline layout with
         * ad_container as host, and forceLoad on; layoutManager is left null.
         */
        public static AdAdapterBuilder forPlacement(String placementId, RecyclerView.Adapter wrappedAdapter) {
            AdOptions options = new AdOptions();
            options.placementId = placementId;
            options.wrappedAdapter = wrappedAdapter;
            options.adItemInterval = 7;
            options.layoutRes = R.layout.item_facebook_native_ad_outline;
            options.containerId = R.id.ad_container;
            options.forceLoad = true;

            return new AdAdapterBuilder(options);
        }

        /**
         * Turning forceLoad off lets a holder keep its first loaded ad across rebinds instead of
         * requesting a new one each time.
         */
        public AdAdapterBuilder setForceLoad(boolean forceLoad) {
            options.forceLoad = forceLoad;
            return this;
        }

        /**
         * Builds and returns a new instance of the {@link AdInterleavedAdapter}.
         *
         * @return A new AdInterleavedAdapter wrapping the provided {@link RecyclerView.Adapter}
         * and containing the other ad parameters.
         */
        public AdInterleavedAdapter build() {
            return new AdInterleavedAdapter(options);
        }
    }

    /**
     * Options that control how the native ad rows are laid out and loaded.
     */
    private static class AdOptions {

        String placementId;

        RecyclerView.Adapter wrappedAdapter;

        /**
         * Number of content rows between ads, and also the divisor in getItemCount.
         */
        int adItemInterval;
        boolean forceLoad;
        int layoutRes;
        int containerId;
        GridLayoutManager layoutManager;
    }
}
