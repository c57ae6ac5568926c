/*
 * Exposes the SDK to the game as one stateless facade: each method forwards a single call to a
 * singleton. QQSDKInit handles setup, AB tests and remote config; QQSDKAnalytics handles event
 * tracking; QQSDKAttribution handles attribution and revenue events; QQSDKAds and AdsManager
 * handle ads; QQSDKOaid supplies the OAID. Methods that need an Activity read AppManager's current
 * activity at the moment of the call rather than caching it. Returned values come back unchanged.
 * Most methods are static, but eight are instance methods and need a QQSDKAPI object, which the
 * implicit public constructor allows.
 */
package com.qq.control;

import android.text.TextUtils;

import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.ToolsUtil;

/**
 * 代理类
 */

public class QQSDKAPI {

    //基础sdk
    //初始化log
    public static void initAnalytics() {
        // No argument is passed. initAttribution, startAttribution and initAds are separate calls,
        // so the caller decides the order in which each part starts.
        QQSDKInit.instance().initAnalytics();
    }

    //归因
    public static void initAttribution() {
        // Uses the Application from ToolsUtil rather than an Activity, so unlike startAttribution
        // this call does not depend on which screen is in front.
        QQSDKInit.instance().initAttribution(ToolsUtil.getApplication());
    }

    //开启归因
    public static void startAttribution() {
        // The current Activity is looked up at call time and passed without any check, so whatever
        // AppManager returns reaches QQSDKInit as is.
        QQSDKInit.instance().startAttribution(AppManager.getInstance().currentActivity());
    }

    //广告初始化
    public static void initAds() {
        // Uses the same Activity lookup as startAttribution, so ads are set up against whichever
        // Activity is current when this runs.
        QQSDKInit.instance().initAds(AppManager.getInstance().currentActivity());
    }

    /**
     * 购买验证
     */
    public static void purchaseVerification(String ProductId, String OrderId, int SKU, String Currency, String Receipt) {
        // All five values go through unchanged. SKU is an int here, while logPvBeginSubscribe
        // below takes the SKU as a String.
        QQSDKInit.instance().purchaseVerification(ProductId, OrderId, SKU, Currency, Receipt);
    }

    /**
     * 保存wx open id
     */
    public static void setWXOpenId(String openId) {
        // Only stores the id and does not load anything; setWxIdAndLoadReward combines this with a
        // reward video load.
        ToolsUtil.setWXOpenId(openId);
    }

    public static String getAB(String ab_key) {
        return QQSDKInit.instance().getAB(ab_key);
    }

    public static void refreshGrowthBookCache() {
        QQSDKInit.instance().refreshGrowthBookCache();
    }

    public static void setEncryptionKey(String SK) {
        QQSDKInit.instance().setEncryptionKey(SK);
    }

    public static void setWxIdAndLoadReward(String openId) {
        // The open id is stored first, so it is already saved when the reward video load starts on
        // the next line.
        setWXOpenId(openId);
        loadRewardVideo();
    }

    public static String getRemoteValue(String remoteKey) {
        return QQSDKInit.instance().getRemoteValue(remoteKey);
    }

    public String getRemoteConfigValueWithAB(String key, String value) {
       // Instance method, unlike getRemoteValue above, so callers need a QQSDKAPI object to reach
       // it. Both strings are forwarded as given.
       return QQSDKInit.instance().getRemoteConfigValueWithAB(key,value);
    }

    //AB远程值同步到内部参数
    public static void changeAbResult(String ab_key, String index) {
        // The index is passed as a String, not an int, straight to QQSDKInit.
        QQSDKInit.instance().changeAbResult(ab_key, index);
    }


    //以下是各种统计
    public static void applicationDidEnterBackground() {
        // Calls the same analytics method that AppLifecycleObserver triggers on ON_STOP, so
        // callers can also report the transition by hand.
        QQSDKAnalytics.instance().applicationDidEnterBackground();
    }

    public static void applicationDidBecomeActive() {
        // Calls the same analytics method that AppLifecycleObserver triggers on ON_START.
        QQSDKAnalytics.instance().applicationDidBecomeActive();
    }

    public static void logLaunchEventWithType(String type, String InstallReferralSource, String gameVersion) {
        QQSDKAnalytics.instance().logLaunchEventWithType(type, InstallReferralSource, gameVersion);
    }

    public static void logTaskEvent(String name, String type) {
        QQSDKAnalytics.instance().logTaskEvent(name, type);
    }

    public static void logShowEvent(String type, String view) {
        QQSDKAnalytics.instance().logShowEvent(type, view);
    }

    public static void logClickEvent(String type, String view) {
        QQSDKAnalytics.instance().logClickEvent(type, view);
    }

    public static void logPageViewBeginEvent(String type, String view) {
        QQSDKAnalytics.instance().logPageViewBeginEvent(type, view);
    }

    public static void onFlush() {
        QQSDKAnalytics.instance().onFlush();
    }

    public static void logPageViewEndEvent(String type, String view) {
        QQSDKAnalytics.instance().logPageViewEndEvent(type, view);
    }

    public static void logPageViewBeginEventWithPage(String type, String view) {
        QQSDKAnalytics.instance().logPageViewBeginEventWithPage(type, view);
    }

    public static void logPageViewEndEventWithPage(String type, String view) {
        QQSDKAnalytics.instance().logPageViewEndEventWithPage(type, view);
    }

    public static long getFirstInstallDate() {
        // Returns the long from QQSDKAnalytics unchanged; its unit is decided there.
        return QQSDKAnalytics.instance().getFirstInstallDate();
    }

    public static void logTaskEventWithPage(String type, String name, String view, boolean ty, String view2) {
        // Argument order differs from logTaskEvent: type comes first and name second, followed by
        // the boolean and a second view string.
        QQSDKAnalytics.instance().logTaskEventWithPage(type, name, view, ty, view2);
    }

    public static void logShowEventWithPage(String adTaskName, String sourcePage, String adType, String adPlatForm) {
        QQSDKAnalytics.instance().logShowEventWithPage(adTaskName, sourcePage, adType, adPlatForm);
    }

    public static void logClickEventWithPage(String adTaskName, String sourcePage, String adType, String adPlatForm) {
        QQSDKAnalytics.instance().logClickEventWithPage(adTaskName, sourcePage, adType, adPlatForm);
    }


    public static void setUserProperty(String type, boolean view) {
        QQSDKAnalytics.instance().setUserProperty(type, view);
    }

    public static String getDistinctId() {
        // The distinct id and getGAdId both read from QQSDKAnalytics, while getOaId reads from
        // QQSDKOaid.
        return QQSDKAnalytics.instance().getDistinctId();
    }

    public static String getOaId() {
        return QQSDKOaid.instance().getOaId();
    }

    public static String getGAdId() {
        return QQSDKAnalytics.instance().getGAdId();
    }

    public static void subscribeAppContent(String productId, String formattedTime, float price, String currency, String receipt) {
        // The subscription price is a float here, while logSubscribeRevenue below takes a double.
        QQSDKAnalytics.instance().subscribeAppContent(productId, formattedTime, price, currency, receipt);
    }

    public static void purchaseAppContent(String productId, float amount, String formattedTimeDefault, String receipt) {
        QQSDKAnalytics.instance().purchaseAppContent(productId, amount, formattedTimeDefault, receipt);
    }

    public static void addUserProperty(String key) {
        QQSDKAnalytics.instance().addUserProperty(key);
    }

    public static void setThinkingDataDebugLog() {
        QQSDKAnalytics.instance().setThinkingDataDebugLog();
    }

    public static void logPvBeginHomeEvent() {
        QQSDKAnalytics.instance().logPvBeginHomeEvent();
    }

    public static void logSplashLocation(String channel) {
        QQSDKAnalytics.instance().logSplashLocation(channel);
    }

    public static void logNativeLocation(String channel) {
        QQSDKAnalytics.instance().logNativeLocation(channel);
    }

    public static void logInterLocation(String channel) {
        QQSDKAnalytics.instance().logInterLocation(channel);
    }

    public static void logRewardLocation(String channel) {
        QQSDKAnalytics.instance().logRewardLocation(channel);
    }

    public static void logErrorLocation(String channel, int reward, String urlInfo) {
        QQSDKAnalytics.instance().logErrorLocation(channel, reward, urlInfo);
    }

    public static void logPvBeginSubscribe(String OrderId, String SKU) {
        QQSDKAnalytics.instance().logPvBeginSubscribe(OrderId, SKU);
    }

    public static void logClickSubscribe(String Currency, String Receipt, float localPriceAmount, String formattedTime, String titleName) {
        QQSDKAnalytics.instance().logClickSubscribe(Currency, Receipt, localPriceAmount, formattedTime, titleName);
    }

    public static void logSubscribeSuccess(String OrderId, String SKU, float localPriceAmount, float originalPrice, String PriceStr, String Currency, String Receipt, String StateOfAffairs, String formattedTimeOriginalPurchase, String formattedTimeExpire, int trialDuration, float introPrice) {
        QQSDKAnalytics.instance().logSubscribeSuccess(OrderId, SKU, localPriceAmount, originalPrice, PriceStr, Currency, Receipt, StateOfAffairs, formattedTimeOriginalPurchase, formattedTimeExpire, trialDuration, introPrice);
    }

    public static void logApiResult(boolean result, String type, long start, String time, String msg) {
        // start is a long and time is a String; both are forwarded without conversion.
        QQSDKAnalytics.instance().logApiResult(result, type, start, time, msg);
    }

    //以下是各种归因与广告变现统计
    public void setCustomerUserId(String userId) {
        // Instance method: unlike the neighbouring static calls, callers need a QQSDKAPI object.
        QQSDKAttribution.instance().setCustomerUserId(userId);
    }

    public static void setAFActiveEvent(String activeEvent) {
        QQSDKAttribution.instance().setAFActiveEvent(activeEvent);
    }

    public static void logAppFlyerEvent(String value, String eventName) {
        // This overload takes the value first and the event name second; the one-argument form
        // below passes only the event.
        QQSDKAttribution.instance().logAppFlyerEvent(value, eventName);
    }

    public static void logAppFlyerEvent(String event) {
        QQSDKAttribution.instance().logAppFlyerEvent(event);
    }

    public void logAdjustEvent(String eventTokenId) {
        QQSDKAttribution.instance().logAdjustEvent(eventTokenId);
    }

    public static void logRevenue(float revenue, String currency, String eventName, String logType, String adUnit, boolean adjust) {
        // The adjust flag is forwarded as given; logPurchaseRevenue reuses this same
        // QQSDKAttribution method with the flag set to false.
        QQSDKAttribution.instance().logRevenue(revenue, currency, eventName, logType, adUnit, adjust);
    }

    public static void logAdsFireBaseRevenue(float revenue, String currency, String eventName, String logType, String adUnit) {
        QQSDKAttribution.instance().logAdsFireBaseRevenue(revenue, currency, eventName, logType, adUnit);
    }

    public static void logPurchaseRevenue(double priceInt, String currency, String eventName, String orderId) {
        // Reuses the attribution logRevenue call with the order id in the fourth position, an
        // empty ad unit and adjust set to false. For example, logPurchaseRevenue(4.99, "USD",
        // "purchase", "A1") becomes logRevenue(4.99, "USD", "purchase", "A1", "", false).
        QQSDKAttribution.instance().logRevenue(priceInt, currency, eventName, orderId, "", false);
    }

    public static void logSubscribeRevenue(double priceInt, String currency, String eventName) {
        // Unlike logPurchaseRevenue, this uses its own QQSDKAttribution method and carries no
        // order id.
        QQSDKAttribution.instance().logSubscribeRevenue(priceInt, currency, eventName);
    }

    public void logAdjustSubscribeRevenue(long localPriceAmount, String currency, String value, String receipt, String formattedTime, String productId, long millis) {
        // The price and millis are both longs and are forwarded unchanged, along with the receipt,
        // formatted time and product id.
        QQSDKAttribution.instance().logAdjustSubscribeRevenue(localPriceAmount, currency, value, receipt, formattedTime, productId, millis);
    }

    public void logAdjustPurchaseRevenue(String currency, double priceInt, String value, String receipt, String info, String transactionId) {
        // Currency comes before the price here, the reverse of the order in logPurchaseRevenue.
        QQSDKAttribution.instance().logAdjustPurchaseRevenue(currency, priceInt, value, receipt, info, transactionId);
    }

    public static void logCustomEvent(String eventAction, String eventValue) {
        QQSDKAttribution.instance().logCustomEvent(eventAction, eventValue);
    }

    public static void logAdsAfRevenue(float afRevenue) {
        // Takes only the amount, with no currency or event name; logAdsAdjustRevenue below is the
        // instance-method counterpart.
        QQSDKAttribution.instance().logAdsAfRevenue(afRevenue);
    }

    public void logAdsAdjustRevenue(float revenue) {
        QQSDKAttribution.instance().logAdsAdjustRevenue(revenue);
    }

    public static void logFirebaseEvent(String event, String content) {
        // TextUtils.isEmpty is true for both null and "", so either picks the one-argument
        // overload. For example, ("level_up", null) and ("level_up", "") each call
        // logFirebaseEvent("level_up"), while ("level_up", "5") sends both values.
        if (TextUtils.isEmpty(content)) {
            QQSDKAttribution.instance().logFirebaseEvent(event);
        } else {
            QQSDKAttribution.instance().logFirebaseEvent(event, content);
        }
    }

    public static void logFacebookEvent(String event, String name) {
        // Follows the same rule as logFirebaseEvent: a null or empty name selects the
        // single-argument Facebook call.
        if (TextUtils.isEmpty(name)) {
            QQSDKAttribution.instance().logFacebookEvent(event);
        } else {
            QQSDKAttribution.instance().logFacebookEvent(event, name);
        }
    }

    public static void logFirebaseProperty(String event, String name) {
        // Unlike the two event methods above, there is no empty check here; both strings go
        // through as given.
        QQSDKAttribution.instance().logFirebaseProperty(event, name);
    }

    public static String getAttributionData() {
        return QQSDKAttribution.instance().getAttributionData();
    }

    public static String getAfId() {
        return QQSDKAttribution.instance().getAfId();
    }

    public static String getAttributionId() {
        return QQSDKAttribution.instance().getAttributionId();
    }


    //广告
    //加载并展示开屏广告
    public static void loadAndShowSplash(String placements, int adUnitIndex) {
        // Loads and shows in one call, taking the current Activity at call time. loadSplash and
        // showSplash split the same work into a cache step and a display step.
        QQSDKAds.instance().loadAndShowSplash(AppManager.getInstance().currentActivity(), placements, adUnitIndex);
    }

    //缓存开屏广告
    public static void loadSplash() {
        QQSDKAds.instance().loadSplash(AppManager.getInstance().currentActivity());
    }

    //显示开屏广告
    public static int showSplash(String entrance) {
        // The int from QQSDKAds is returned unchanged; its meaning is defined there.
        return QQSDKAds.instance().showSplash(AppManager.getInstance().currentActivity(), entrance);
    }


    //获取开屏广告缓存状态
    public static boolean getSplashLoadStates() {
        // Reports the splash cache state as QQSDKAds tracks it, which is useful between loadSplash
        // and showSplash.
        return QQSDKAds.instance().getSplashLoadStates();
    }

    //设置开屏广告显示广告间隔
    public static void setSpShowInterval(int hour) {
        // Both this hour value and the load interval below are ints forwarded without range
        // checks.
        QQSDKAds.instance().setSpShowInterval(hour);
    }

    //设置开屏广告加载间隔
    public static void setSpLoadInterval(int interval) {
        QQSDKAds.instance().setSpLoadInterval(interval);
    }

    //缓存原生广告
    public void loadNativeForGame(String key) {
        // Instance method, as is showNativeForGame below; both pass the key along with the current
        // Activity.
        QQSDKAds.instance().loadNativeForGame(AppManager.getInstance().currentActivity(), key);
    }

    //展示原生广告
    public void showNativeForGame(String key) {
        QQSDKAds.instance().showNativeForGame(AppManager.getInstance().currentActivity(), key);
    }

    //缓存原生广告
    public static void loadNativeTemplate() {
        QQSDKAds.instance().loadNativeTemplate(AppManager.getInstance().currentActivity());
    }

    //展示原生广告
    public static int showNativeTemplate(String key, int index) {
        // Takes a key and an index and returns the int from QQSDKAds unchanged.
        return QQSDKAds.instance().showNativeTemplate(AppManager.getInstance().currentActivity(), key, index);
    }

    //隐藏原生广告
    public static void hideNative() {
        // Hiding needs no Activity; hideBanner below follows the same pattern.
        QQSDKAds.instance().hideNative();
    }

    //展示banner广告
    public static void showBanner(boolean isShow) {
        // The isShow flag is forwarded as given. Hiding is also available through hideBanner,
        // which needs no Activity.
        QQSDKAds.instance().showBanner(AppManager.getInstance().currentActivity(), isShow);
    }

    //隐藏banner广告
    public static void hideBanner() {
        QQSDKAds.instance().hideBanner();
    }

    //缓存插屏广告
    public static void loadInterstitial() {
        QQSDKAds.instance().loadInterstitial(AppManager.getInstance().currentActivity());
    }

    //展示插屏广告
    public static int showInterstitial(String key) {
        // Returns the int result from QQSDKAds unchanged; getInterLoadStates tells whether an
        // interstitial is ready first.
        return QQSDKAds.instance().showInterstitial(AppManager.getInstance().currentActivity(), key);
    }

    //获取是否有插屏广告可用
    public static boolean getInterLoadStates() {
        return QQSDKAds.instance().getInterLoadStates();
    }

    //获取插屏广告最大的ecpm
    public static String getInMaxEcpm() {
        // Reads from AdsManager directly, not through QQSDKAds as getRvMaxEcpm does.
        return AdsManager.instance().getInMaxEcpm();
    }

    //过滤插屏渠道
    public static void setInterFilterNetwork(String mAdNetworkName) {
        // The network name is forwarded as given; setRewardFilterNetwork does the same for reward
        // videos.
        QQSDKAds.instance().setInterFilterNetwork(mAdNetworkName);
    }


    //缓存RV
    public static void loadRewardVideo() {
        // Also called by setWxIdAndLoadReward after the open id is stored.
        QQSDKAds.instance().loadRewardVideo(AppManager.getInstance().currentActivity());
    }

    //展示RV
    public static int showRewardVideo(String key) {
        return QQSDKAds.instance().showRewardVideo(AppManager.getInstance().currentActivity(), key);
    }

    //隐藏reward图片提示
    public static void hideRewardTip() {
        // Forwards to hideRewardPicTip, whose name in QQSDKAds differs from this one.
        QQSDKAds.instance().hideRewardPicTip();
    }

    public static boolean getRvLoadStates() {
        return QQSDKAds.instance().getRvLoadStates();
    }

    public static String getRvMaxEcpm() {
        return QQSDKAds.instance().getRvMaxEcpm();
    }

    public static void setRewardFilterNetwork(String mAdNetworkName) {
        QQSDKAds.instance().setRewardFilterNetwork(mAdNetworkName);
    }

    //调用cocos回调
    public static void startCoCosCallback() {
        // Routes to QQSDKInit rather than the ads singleton, with no arguments and no result.
        QQSDKInit.instance().startCoCosCallback();
    }

}
