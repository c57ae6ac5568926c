/*
 * Picks the ad to show by ranking regular candidates with AggregationCandidateComparator, then
 * testing an already preloaded AdMob ad against the best of them. The static select makes one pass
 * over the list, keeping the best comparator candidate and its value together. It cleans every
 * eCPM with normalizeEcpm and returns an immutable Result that says whether the preload wins and
 * which regular value to use or keep in reserve.
 */
package com.qq.ads.admob.preload;

import com.qq.ads.floor.AggregationCandidateComparator;

import java.util.List;

/**
 * AdMob 预加载候选选择中立核心。
 */
public final class AdmobPreloadCandidateSelector {
    private static final String CHANNEL_ADMOB = "admob";

    private AdmobPreloadCandidateSelector() {
    }

    /**
     * Null lists, null items and items with a null value are skipped, so an empty or all-null
     * input leaves no regular winner. The preload is compared only when hasPreloadedAd is true,
     * and it always carries the admob channel.
     */
    public static <T> Result<T> select(
            List<Candidate<T>> candidates,
            boolean hasPreloadedAd,
            double preloadEcpm
    ) {
        AggregationCandidateComparator comparator = AggregationCandidateComparator.fromConfig("");
        T bestValue = null;
        AggregationCandidateComparator.Candidate bestCandidate = null;
        if (candidates != null) {
            for (Candidate<T> item : candidates) {
                if (item == null || item.value == null) {
                    continue;
                }
                AggregationCandidateComparator.Candidate current = new AggregationCandidateComparator.Candidate(
                        normalizeEcpm(item.ecpm),
                        false,
                        item.channel
                );
                // bestCandidate starts as null, so the comparator decides whether the first valid
                // item is taken; bestValue is only ever updated together with it.
                if (comparator.isBetter(current, bestCandidate)) {
                    bestValue = item.value;
                    bestCandidate = current;
                }
            }
        }
        if (hasPreloadedAd) {
            AggregationCandidateComparator.Candidate preload = new AggregationCandidateComparator.Candidate(
                    normalizeEcpm(preloadEcpm),
                    false,
                    CHANNEL_ADMOB
            );
            if (comparator.isBetter(preload, bestCandidate)) {
                // When the preload wins, regularWinner is null and the best regular value comes
                // back only as regularFallback, which may itself be null.
                return new Result<>(true, null, bestValue, preload.ecpm, preload.channel);
            }
        }
        if (bestCandidate == null) {
            // With no regular candidate and no winning preload, the result carries no values, an
            // eCPM of 0 and an empty channel.
            return new Result<>(false, null, null, 0, "");
        }
        return new Result<>(false, bestValue, bestValue, bestCandidate.ecpm, bestCandidate.channel);
    }

    /**
     * NaN and infinite prices become 0 and negatives are clamped, so -1.5 gives 0 and 2.3 stays
     * 2.3.
     */
    private static double normalizeEcpm(double ecpm) {
        if (Double.isNaN(ecpm) || Double.isInfinite(ecpm)) {
            return 0;
        }
        return Math.max(0, ecpm);
    }

    public static final class Candidate<T> {
        private final T value;
        private final double ecpm;
        private final String channel;

        public Candidate(T value, double ecpm, String channel) {
            this.value = value;
            this.ecpm = ecpm;
            this.channel = channel;
        }
    }

    /**
     * regularWinner and regularFallback hold the same value unless the preload wins.
     */
    public static final class Result<T> {
        private final boolean preloadWins;
        private final T regularWinner;
        private final T regularFallback;
        private final double winningEcpm;
        private final String winningChannel;

        private Result(
                boolean preloadWins,
                T regularWinner,
                T regularFallback,
                double winningEcpm,
                String winningChannel
        ) {
            this.preloadWins = preloadWins;
            this.regularWinner = regularWinner;
            this.regularFallback = regularFallback;
            this.winningEcpm = winningEcpm;
            this.winningChannel = winningChannel;
        }

        public boolean preloadWins() {
            return preloadWins;
        }

        public T regularWinner() {
            return regularWinner;
        }

        public T regularFallback() {
            return regularFallback;
        }

        public double winningEcpm() {
            return winningEcpm;
        }

        public String winningChannel() {
            return winningChannel;
        }
    }
}
