/*
 * Holds the context and placement ID shared by custom network ads. Subclasses supply loading,
 * showing, listener registration and readiness, while the currency defaults to USD. The three
 * bidding-notification hooks do nothing unless a subclass overrides them.
 */
package com.qq.ads.topon.custom;

import android.app.Activity;
import android.content.Context;

import com.brilano.sdk.core.api.ATAdConst;

/**
 * BaseCustomAd - 自定义网络广告基类
 */
public abstract class BaseCustomAd {
    /**
     * Both fields are final and set once in the constructor, so an ad object is tied to a single
     * placement.
     */
    protected final Context context;
    protected final String placementId;

    public BaseCustomAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 显示广告
     */
    public abstract void show(Activity activity);

    /**
     * 设置广告监听器
     */
    public abstract void setAdListener(Object listener);

    /**
     * 检查广告是否准备就绪
     */
    public abstract boolean isReady();

    /**
     * 获取广告竞价货币类型
     */
    public ATAdConst.CURRENCY getCurrency() {
        // Subclasses that do not override this report prices in USD, matching the currency the
        // bidding adapters send.
        return ATAdConst.CURRENCY.USD;
    }

    /**
     * 发送竞价赢得通知
     */
    public void sendWinNotification(double secondPrice, double winPrice) {
        // 默认空实现，子类可重写
    }

    /**
     * 发送竞价失败通知
     */
    public void sendLossNotification(String lossReason, double winPrice) {
        // 默认空实现，子类可重写
    }

    /**
     * 发送广告展示通知
     */
    public void sendDisplayNotification(boolean success, double price) {
        // 默认空实现，子类可重写
    }
}
