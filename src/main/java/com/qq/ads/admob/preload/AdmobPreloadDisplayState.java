/*
 * Lets exactly one caller claim a preloaded ad: tryConsume returns true only for the first call,
 * even across threads, and the flag never resets.
 */
package com.qq.ads.admob.preload;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 标记一个预加载广告在当前真实展示流程内是否已被消费。
 */
public final class AdmobPreloadDisplayState {
    private final AtomicBoolean consumed = new AtomicBoolean(false);

    public boolean tryConsume() {
        return consumed.compareAndSet(false, true);
    }

    public boolean isConsumed() {
        return consumed.get();
    }
}
