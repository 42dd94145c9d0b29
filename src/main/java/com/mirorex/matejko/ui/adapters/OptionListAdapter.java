/*
 * Fills a RecyclerView with two kinds of rows, chosen by each item's view type: type 1 option rows
 * that show an OptionsList entry and react to clicks, and type 2 rows holding a banner ad that
 * loads as soon as its holder is built. getItemViewType passes the item's type to
 * onCreateViewHolder, and onBindViewHolder binds only type 1 rows. A click on an option row either
 * opens a store page (positions 3 and 6) or starts the row's activity with its position as an
 * extra. When the pro package is absent, the activity starts after one shared interstitial ad if
 * that ad has already loaded.
 */
package com.mirorex.matejko.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mirorex.matejko.R;
import com.mirorex.matejko.helpers.PackageHelper;
import com.mirorex.matejko.helpers.Utils;

import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing items, indexed by adapter position; a null list yields zero rows.
     */
    private List<OptionsList> feedItemList;
    /**
     * Context used both to start every target activity or store page and to construct the
     * interstitial.
     */
    private Context mContext;

    /**
     * One interstitial shared by all option rows; it is rebuilt whenever a clicked row names a
     * different ad unit, so the field holds one ad unit at a time.
     */
    private InterstitialAd mInterstitialAd;

    public OptionListAdapter(Context context, List<OptionsList> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 inflates the option row layout and type 2 the ad row layout; no other case
        // assigns a holder.
        switch (viewType) {
            case 1:
                View custom = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.options_list_item, viewGroup, false);
                viewHolder = new CustomViewHolder(custom);
                break;
            case 2:
                View admob = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_ads, viewGroup, false);
                viewHolder = new ViewHolderAdMob(admob);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Types come from the same item list as getItemViewType, so the cast below matches the
        // holder built for this position.
        final OptionsList feedItem = feedItemList.get(i);


        CustomViewHolder customViewHolder;
        // Type 2 rows need no binding because ViewHolderAdMob requests its ad in its constructor.
        switch (feedItem.getViewType()) {
            case 1: {
                customViewHolder = (CustomViewHolder) viewHolder;
                customViewHolder.textViewTitle.setText(feedItem.getTitle());
                customViewHolder.textViewSubTitle.setText(feedItem.getSubTitle());
                customViewHolder.imageView.setImageDrawable(feedItem.getDrawable());
                // The interstitial is created once, only when the pro package is absent, so a
                // rebind keeps a loaded ad; the click handler checks the same condition again and
                // switches it to the clicked row's ad unit.
                if (!Utils.isProInstalled(mContext) && mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(mContext);
                    mInterstitialAd.setAdUnitId(feedItem.getAdsUnit());
                }

                // A new listener is set on every bind, replacing the one left from the holder's
                // previous item, so a click always acts on the row's current feedItem.
                customViewHolder.mConstraint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Positions 3 and 6 lead to store pages rather than activities; for
                            // position 6 with the pro package installed, the click does nothing.
                            if (feedItem.getPosition() == 3 || feedItem.getPosition() == 6) {
                                if (feedItem.getPosition() == 6) {
                                    if (!Utils.isProInstalled(mContext)) {
                                        try {
                                            // The market scheme is tried first; when no installed
                                            // app handles it, ActivityNotFoundException falls back
                                            // to the web URL for the same package.
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageHelper.PG_UNLOCKER)));
                                        } catch (ActivityNotFoundException anfe) {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.PG_UNLOCKER)));
                                        }
                                    }
                                } else {
                                    try {
                                        // Position 3 opens the store page of a fixed package
                                        // whether or not pro is installed.
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mirorex.personalize")));
                                    } catch (ActivityNotFoundException anfe) {
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mirorex.personalize")));
                                    }
                                }
                            } else {
                                if (!Utils.isProInstalled(mContext)) {
                                    // A click on a row with another ad unit replaces the shared
                                    // ad, including any ad it had loaded, with a fresh one.
                                    if (!feedItem.getAdsUnit().equals(mInterstitialAd.getAdUnitId())) {
                                        mInterstitialAd = new InterstitialAd(mContext);
                                        mInterstitialAd.setAdUnitId(feedItem.getAdsUnit());
                                    }
                                    // The listener is reset on each click, so when the ad closes
                                    // it requests the next ad and then launches the activity of
                                    // the row clicked last.
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            requestNewInterstitial();
                                            Intent i = new Intent(mContext, feedItem.getClassName());
                                            i.putExtra("selected_option", feedItem.getPosition());
                                            mContext.startActivity(i);
                                        }
                                    });
                                    // A load is requested before isLoaded is checked, so a click
                                    // can only show an ad that finished loading earlier; otherwise
                                    // it goes straight to the activity.
                                    requestNewInterstitial();

                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        // "selected_option" carries the row's position, so the
                                        // started activity can tell which option was chosen.
                                        Intent i = new Intent(mContext, feedItem.getClassName());
                                        i.putExtra("selected_option", feedItem.getPosition());
                                        mContext.startActivity(i);
                                    }
                                } else {
                                    // With pro installed no ad is involved and the row's activity
                                    // starts directly.
                                    Intent i = new Intent(mContext, feedItem.getClassName());
                                    i.putExtra("selected_option", feedItem.getPosition());
                                    mContext.startActivity(i);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception inside the handler ends the click here without
                            // propagating.
                            e.fillInStackTrace();
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Builds a request that marks one test device and loads it into the current shared
     * interstitial; it can run only after mInterstitialAd has been created.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("112F7D4F733FA3D9526C3917B99E2704")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item so that onCreateViewHolder and onBindViewHolder both key off the
        // same stored type.
        return feedItemList.get(position).getViewType();
    }

    /**
     * Looks up the row's icon, title, subtitle and clickable container once, so each bind only
     * sets values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewSubTitle;
        protected ConstraintLayout mConstraint;

        public CustomViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_options_list);
            textViewTitle = view.findViewById(R.id.tv_title_options_list);
            textViewSubTitle = view.findViewById(R.id.tv_subtitle_options_list);
            mConstraint = view.findViewById(R.id.constraint_list_item);
        }
    }

    /**
     * Loads its banner once, when the holder is created; binding does nothing for this type, so a
     * reused ad holder keeps its first ad.
     */
    public static class ViewHolderAdMob extends RecyclerView.ViewHolder {

        public AdView mAdView;

        public ViewHolderAdMob(View itemView) {
            super(itemView);

            mAdView = itemView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("68DDBCF26184CE3F0B1005EBAE44D1AF").build();
            mAdView.loadAd(adRequest);
        }
    }
}
