package com.google.android.ads.googlebannerrefresh;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Internal state holder for items that are loading and items that are loaded.
 *
 * <p>This contains no Android or AdMob dependencies.
 */
final class BannerAdCacheQueue<T> {

    // Ads that are ready to be shown.
    private final ArrayDeque<T> loadedItems = new ArrayDeque<>();

    // Ads currently being loaded.
    private final LinkedHashSet<T> loadingItems = new LinkedHashSet<>();

    /**
     * Null is ignored; adding an item already loading changes nothing.
     */
    void addLoading(T item) {
        if (item == null) return;
        loadingItems.add(item);
    }

    void markLoaded(T item) {
        if (item == null) return;
        // Only items still in the loading set move to loaded, so a removed or unknown item is
        // never queued.
        if (loadingItems.remove(item)) {
            loadedItems.offer(item);
        }
    }

    /** Removes and returns the oldest loaded item */
    T pollLoaded() {
        return loadedItems.poll();
    }

    void remove(T item) {
        if (item == null) return;
        loadingItems.remove(item);
        loadedItems.remove(item);
    }

    int getLoadedCount() {
        return loadedItems.size();
    }

    int getLoadingCount() {
        return loadingItems.size();
    }

    int getTotalCount() {
        return getLoadedCount() + getLoadingCount();
    }

    /**
     * Returns a copy in oldest-first order; later queue changes don't affect it.
     */
    List<T> snapshotLoaded() {
        return new ArrayList<>(loadedItems);
    }

    List<T> snapshotLoading() {
        return new ArrayList<>(loadingItems);
    }

    void clear() {
        loadedItems.clear();
        loadingItems.clear();
    }
}
