// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds.adPlacer): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds.adPlacer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a content adapter and puts a native ad after every repeating-interval items, as far as
 * ads have loaded. Ad k (from 0) sits at position k * (interval + 1) + interval. After loadAds,
 * one ad is requested for each slot the content fills, also when the content grows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MaxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_VIEW_TYPE = -0x4d4158;

    private final MaxAdPlacerSettings settings;
    private final RecyclerView.Adapter original;
    private final Activity activity;
    private final MaxAdPlacer placer = new MaxAdPlacer();
    private final MaxNativeAdLoader loader;
    private final List<MaxNativeAdView> adViews = new ArrayList<>();
    private boolean loading;
    private int requested;

    public MaxRecyclerAdapter(MaxAdPlacerSettings settings, RecyclerView.Adapter<?> original, Activity activity) {
        this.settings = settings;
        this.original = original;
        this.activity = activity;
        loader = new MaxNativeAdLoader(settings.adUnitId);
        loader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                adViews.add(nativeAdView);
                int position = (adViews.size() - 1) * (interval() + 1) + interval();
                if (isAd(position)) {
                    notifyItemInserted(position);
                    if (placer.listener != null) {
                        placer.listener.onAdLoaded(position);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (placer.listener != null) {
                    placer.listener.onAdClicked(ad);
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
            }
        });
        loader.setRevenueListener(ad -> {
            if (placer.listener != null) {
                placer.listener.onAdRevenuePaid(ad);
            }
        });
        // This stub never calls the placer listener's onAdRemoved, even when the content shrinks
        // and ad slots drop out of the list. MAX's ad placer reports each ad it takes out of the
        // list through that callback.
        original.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                contentChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                contentChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                contentChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                contentChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                contentChanged();
            }
        });
    }

    public MaxAdPlacer getAdPlacer() {
        return placer;
    }

    public void setListener(MaxAdPlacer.Listener listener) {
        placer.listener = listener;
    }

    public void loadAds() {
        loading = true;
        requestAds();
    }

    public int getAdjustedPosition(int originalPosition) {
        return originalPosition + adsBefore(originalPosition / interval());
    }

    /** -1 for an ad position. */
    public int getOriginalPosition(int adjustedPosition) {
        if (isAd(adjustedPosition)) {
            return -1;
        }
        return adjustedPosition - adsBefore((adjustedPosition + 1) / (interval() + 1));
    }

    @Override
    public int getItemCount() {
        int count = original.getItemCount();
        return count + adsBefore(count / interval());
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : original.getItemViewType(getOriginalPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) {
            return original.onCreateViewHolder(parent, viewType);
        }
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(
                placer.adWidthDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : AppLovinSdkUtils.dpToPx(activity, placer.adWidthDp),
                placer.adHeightDp < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : AppLovinSdkUtils.dpToPx(activity, placer.adHeightDp)));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!isAd(position)) {
            original.onBindViewHolder(holder, getOriginalPosition(position));
            return;
        }
        MaxNativeAdView adView = adViews.get((position + 1) / (interval() + 1) - 1);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        FrameLayout frame = (FrameLayout) holder.itemView;
        frame.removeAllViews();
        frame.addView(adView);
    }

    private int interval() {
        return Math.max(settings.repeatingInterval, 1);
    }

    /** How many of the first slots hold a loaded ad. */
    private int adsBefore(int slots) {
        return Math.min(adViews.size(), slots);
    }

    private boolean isAd(int position) {
        int slot = (position + 1) / (interval() + 1);
        return (position + 1) % (interval() + 1) == 0 && slot <= adsBefore(original.getItemCount() / interval());
    }

    private void contentChanged() {
        notifyDataSetChanged();
        requestAds();
    }

    private void requestAds() {
        int slots = settings.repeatingInterval > 0 ? original.getItemCount() / settings.repeatingInterval : 0;
        while (loading && requested < slots) {
            requested++;
            loader.loadAd(new MaxNativeAdView(placer.binder, activity));
        }
    }
}
