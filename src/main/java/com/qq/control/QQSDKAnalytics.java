/*
 * Forwards analytics calls from the app to an implementation class that is looked up by name
 * through reflection, so the app still runs when that class is absent. checkAnalytics must succeed
 * first; until it does, each forwarding method only logs an error, and getters return an empty
 * string or 0. The static analyticsEnable flag is the shared switch that every method checks
 * before touching iAnalytics. initThinkingData also clears a stored new-user flag, then hands the
 * reason flag and setup values to the implementation.
 */
package com.qq.control;

import android.content.Context;

import com.qq.control.Interface.IAnalytics;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class QQSDKAnalytics {

	private static final String INVOKE_CLASS_NAME = "com.qq.analytics.ThinkingManager";

	/**
	 * Lazily creates one shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static QQSDKAnalytics instance() {
		if (QQSDKAnalyticsInstance == null)
			QQSDKAnalyticsInstance = new QQSDKAnalytics();
		return QQSDKAnalyticsInstance;
	}

	private static QQSDKAnalytics QQSDKAnalyticsInstance = null;

	/**
	 * analyticsClass and iAnalytics are set only by checkAnalytics and stay null while lookup has
	 * not succeeded.
	 */
	Class analyticsClass = null;
	IAnalytics iAnalytics = null;
	/**
	 * Static so the enabled state is shared by the class, not by one instance; once true,
	 * checkAnalytics returns at once without repeating the reflection lookup.
	 */
	private static boolean analyticsEnable = false;
	/**
	 * Defaults to 1 and reaches the implementation only inside initThinkingData, so setReasonFlag
	 * must be called before initThinkingData to change what is sent.
	 */
	private int mReasonFlag = 1;

	public static final String analyticsVer = "2";

	/**
	 * Returns true when the implementation is already loaded, or loads it now; any failure, such
	 * as the class being absent, the instance method missing or the result not implementing
	 * IAnalytics, is logged and gives false.
	 */
	protected boolean checkAnalytics() {
		if(analyticsEnable)
			return true;
		try {
			analyticsClass = Class.forName(INVOKE_CLASS_NAME);
			Method instance = analyticsClass.getMethod("instance");
			// instance is called as a static method, so the receiver passed to invoke is ignored;
			// a result that is not an IAnalytics throws ClassCastException and lands in the catch.
			iAnalytics = (IAnalytics)instance.invoke(analyticsClass);
		} catch (Exception e) {
			Util_Loggers.LogE("ThinkingManager invoke Exception = " + e.toString());
			return false ;
		}
		// Set only after the lookup fully succeeds, so a failed attempt leaves the flag false and
		// a later call tries the lookup again.
		analyticsEnable = true ;
		return true;
	}

	/**
	 * Like the forwarding methods below, this passes its arguments straight through when enabled
	 * and otherwise only logs, so calls made before checkAnalytics succeeds are dropped, not
	 * queued.
	 */
	public void setUserId(String userId) {
		if (analyticsEnable) {
			iAnalytics.setUserId(userId);
		} else {
			Util_Loggers.LogE("setUserId contentPackages  = false");
		}
	}
	public void setReasonFlag(int reasonFlag) {
		mReasonFlag = reasonFlag;
	}
	/**
	 * Runs the preference step even when analytics is disabled; only the final hand-off to the
	 * implementation depends on analyticsEnable.
	 */
	protected void initThinkingData(Context context, String appId, String namePostfix, String serverUrl) {
		Long tb_installTime = 0L;
		boolean readFailed;
		try {
			// A missing stored value reads as the 0L default, which counts as no recorded install
			// time.
			tb_installTime = Util_CommPrefers.getLong("tb_installTime",0L);
			readFailed = false;
		}catch (Exception exception){
			Util_Loggers.LogE(" initThinkingData Exception = " + exception.getMessage());
			readFailed = true;
			tb_installTime = 0L;
		}
		//已有安装时间或读取失败时，重置新用户标记
		if(0L != tb_installTime || readFailed){
			Util_CommPrefers.putBoolean("IS_ABTEST_NEWUEER",false);
		}
		if (analyticsEnable) {
			// The reason flag is passed before initThinkingData so the implementation has it
			// during its own setup.
			iAnalytics.setReasonFlag(mReasonFlag);
			iAnalytics.initThinkingData(context, appId, namePostfix, serverUrl);
		} else {
			Util_Loggers.LogE("initThinkingData contentPackages  = false");
		}
	}
	public void applicationDidEnterBackground() {
		if (analyticsEnable) {
			iAnalytics.applicationDidEnterBackground();
		} else {
			Util_Loggers.LogE("applicationDidEnterBackground contentPackages  = false");
		}
	}
	public  void applicationDidBecomeActive() {
		if (analyticsEnable) {
			iAnalytics.applicationDidBecomeActive();
		} else {
			Util_Loggers.LogE("applicationDidBecomeActive contentPackages  = false");
		}
	}
	public void  logLaunchEventWithType(String eventType, String eventAction, String eventLabel) {
		if (analyticsEnable) {
			iAnalytics.logLaunchEventWithType(eventType, eventAction, eventLabel);
		} else {
			Util_Loggers.LogE("logLaunchEventWithType contentPackages  = false");
		}
	}
	public void logTaskEvent(String name, String status){
		if (analyticsEnable) {
			iAnalytics.logTaskEvent(name, status);
		} else {
			Util_Loggers.LogE("logTaskEvent contentPackages  = false");
		}

	}
	public void logCustomEventSdk(String eventName,String propertiesStr){
		if (analyticsEnable) {
			iAnalytics.logCustomEventSdk(eventName, propertiesStr);
		} else {
			Util_Loggers.LogE("logCustomEventSdk contentPackages  = false");
		}
	}

	public  void logShowEvent(String showType, String showName){
		if (analyticsEnable) {
			iAnalytics.logShowEvent(showType,showName);
		} else {
			Util_Loggers.LogE("logShowEvent contentPackages  = false");
		}
	}
	public  void logClickEvent(String clickType, String clickName){
		if (analyticsEnable) {
			iAnalytics.logClickEvent(clickType,clickName);
		} else {
			Util_Loggers.LogE("logClickEvent contentPackages  = false");
		}
	}
	public void logPageViewBeginEvent(String pageName,String pageRefer){
		if (analyticsEnable) {
			iAnalytics.logPageViewBeginEvent(pageName,pageRefer);
		} else {
			Util_Loggers.LogE("logPageViewBeginEvent contentPackages  = false");
		}
	}
	public void onFlush() {
		if (analyticsEnable) {
			iAnalytics.onFlush();
		} else {
			Util_Loggers.LogE("onFlush contentPackages  = false");
		}
	}
	public void logPageViewEndEvent(String pageName,String pageRefer){
		if (analyticsEnable) {
			iAnalytics.logPageViewEndEvent(pageName,pageRefer);
		} else {
			Util_Loggers.LogE("logPageViewEndEvent contentPackages  = false");
		}
	}
	public void logPageViewBeginEventWithPage(String pageName,String pageRefer){
		if (analyticsEnable) {
			iAnalytics.logPageViewBeginEventWithPage(pageName,pageRefer);
		} else {
			Util_Loggers.LogE("logPageViewBeginEventWithPage contentPackages  = false");
		}
	}
	public void logPageViewEndEventWithPage(String pageName,String pageRefer){
		if (analyticsEnable) {
			iAnalytics.logPageViewEndEventWithPage(pageName,pageRefer);
		} else {
			Util_Loggers.LogE("logPageViewEndEventWithPage contentPackages  = false");
		}
	}
	/**
	 * Returns 0 when the implementation is not loaded, so callers cannot tell that case apart from
	 * a recorded time of 0.
	 */
	public long getFirstInstallDate(){
		Long installTime = 0L;
		if (analyticsEnable) {
			installTime = iAnalytics.getFirstInstallDate();
		} else {
			Util_Loggers.LogE("getFirstInstallDate contentPackages  = false");
		}
		return installTime;
	}
	public void logTaskEventWithPage(String taskId, String taskName,String taskDataStatus,boolean eventStatus,String pageName){
		if (analyticsEnable) {
			iAnalytics.logTaskEventWithPage(taskId, taskName,taskDataStatus,eventStatus,pageName);
		} else {
			Util_Loggers.LogE("logTaskEventWithPage contentPackages  = false");
		}
	}
	public  void logShowEventWithPage(String showType, String showName ,String isSystemButton,String pageName){
		if (analyticsEnable) {
			iAnalytics.logShowEventWithPage(showType, showName ,isSystemButton,pageName);
		} else {
			Util_Loggers.LogE("logShowEventWithPage contentPackages  = false");
		}
	}
	public  void logClickEventWithPage(String clickType, String clickName, String isSystemButton, String pageName){
		if (analyticsEnable) {
			iAnalytics.logClickEventWithPage(clickType,clickName,isSystemButton,pageName);
		} else {
			Util_Loggers.LogE("logClickEventWithPage contentPackages  = false");
		}
	}
	/**
	 * The JSONObject overload and the String overload below reach different methods on the
	 * implementation; the String form is the one logged as Unity use.
	 */
	public void setUserProperty(JSONObject jsonObject,boolean isAdd){
		if (analyticsEnable) {
			iAnalytics.setUserProperty(jsonObject, isAdd);
		} else {
			Util_Loggers.LogE("setUserProperty contentPackages  = false");
		}
	}
	public void setUserProperty(String jsonObject,boolean isAdd){
		// Logs the raw string on every call, before the enabled check, so it appears even when the
		// call is then dropped.
		Util_Loggers.LogE("jsonObject === " + jsonObject);
		if (analyticsEnable) {
			iAnalytics.setUserProperty(jsonObject, isAdd);
		} else {
			Util_Loggers.LogE("setUserProperty Unity use contentPackages  = false");
		}
	}
	//媒体渠道还原，统计使用
	public void updateTrackerNetwork(String mediaMask , String campaignMask , String agencyMask , String landingPageFinalURl, String mediaSource , String initiator){
		if (analyticsEnable) {
			iAnalytics.updateTrackerNetwork(mediaMask,campaignMask,agencyMask,landingPageFinalURl,mediaSource,initiator);
		} else {
			Util_Loggers.LogE("updateTrackerNetwork contentPackages  = false");
		}

	}
	/**
	 * Gives an empty string when disabled, so callers should treat empty as no id.
	 */
	public String getDistinctId(){
		String distinctId = "";
		if (analyticsEnable) {
			distinctId = iAnalytics.getDistinctId();
		} else {
			Util_Loggers.LogE("getDistinctId contentPackages  = false");
		}
		return distinctId;
	}
	/**
	 * Same fallback as getDistinctId: empty string when the implementation is not loaded.
	 */
	public String getGAdId(){
		String googleAdId = "";
		if (analyticsEnable) {
			googleAdId = iAnalytics.getGAdId();
		} else {
			Util_Loggers.LogE("getGAdId contentPackages  = false");
		}
		return googleAdId;
	}
	public void subscribeAppContent(String productId, String orderId , double price, String currency, String itemId){
		if (analyticsEnable) {
			iAnalytics.subscribeAppContent(productId,orderId,price,currency,itemId);
		} else {
			Util_Loggers.LogE("subscribeAppContent contentPackages  = false");
		}
	}
	public void purchaseAppContent(String contentType, double contentName , String contentId, String itemContent){
		if (analyticsEnable) {
			iAnalytics.purchaseAppContent(contentType,contentName,contentId,itemContent);
		} else {
			Util_Loggers.LogE("purchaseAppContent contentPackages  = false");
		}
	}
	/**
	 * As with setUserProperty, the JSONObject and String forms forward to separate overloads on
	 * the implementation.
	 */
	public void addUserProperty(JSONObject jsonProperty){
		if (analyticsEnable) {
			iAnalytics.addUserProperty(jsonProperty);
		} else {
			Util_Loggers.LogE("addUserProperty contentPackages  = false");
		}
	}
	public void addUserProperty(String jsonProperty){
		if (analyticsEnable) {
			iAnalytics.addUserProperty(jsonProperty);
		} else {
			Util_Loggers.LogE("addUserProperty Unity use contentPackages  = false");
		}
	}
	//调试开关
	public  void  setThinkingDataDebugLog(){
		if (analyticsEnable) {
			iAnalytics.setThinkingDataDebugLog();
		} else {
			Util_Loggers.LogE("setThinkingDataDebugLog Unity use contentPackages  = false");
		}
	}
	/**
	 * The version is logged only after it has been passed on; when disabled only the error line is
	 * logged.
	 */
	public void setSdkVersion(String sdkVersionName) {
		if (analyticsEnable) {
			iAnalytics.setSdkVersion(sdkVersionName);
			Util_Loggers.LogE("setSdkVersion mSdkVersion  = " + sdkVersionName);
		} else {
			Util_Loggers.LogE("setSdkVersion contentPackages  = false");
		}
	}
	/**
	 * Returns an empty string when disabled, even if setSdkVersion was called earlier, because
	 * that call was dropped too.
	 */
	public String getSdkVersion() {
		String sdkVersion = "";
		if (analyticsEnable) {
			sdkVersion = iAnalytics.getSdkVersion();
		} else {
			Util_Loggers.LogE("getSdkVersion contentPackages  = false");
		}
		return sdkVersion;
	}

	public  void logPvBeginHomeEvent(){
		if (analyticsEnable) {
			iAnalytics.logPvBeginHomeEvent();
		} else {
			Util_Loggers.LogE("logPvBeginHome contentPackages  = false");
		}

	}

	//splash 入口
	public void logSplashLocation(String splashLabel){
		if (analyticsEnable) {
			iAnalytics.logSplashLocation(splashLabel);
		} else {
			Util_Loggers.LogE("logSplashLocation contentPackages  = false");
		}
	}
	//inter 入口
	public void logInterLocation(String interLabel){
		if (analyticsEnable) {
			iAnalytics.logInterLocation(interLabel);
		} else {
			Util_Loggers.LogE("logInterLocation contentPackages  = false");
		}
	}
	//reward 入口
	public void logRewardLocation(String rewardLabel){
		if (analyticsEnable) {
			iAnalytics.logRewardLocation(rewardLabel);
		} else {
			Util_Loggers.LogE("logRewardLocation contentPackages  = false");
		}
	}
	//native ad 入口
	public void logNativeLocation(String nativeLabel){
		if (analyticsEnable) {
			iAnalytics.logNativeLocation(nativeLabel);
		} else {
			Util_Loggers.LogE("logNativeLocation contentPackages  = false");
		}
	}
	//各广告错误信息上报
	public void logErrorLocation(String errorEvent,int errorCode,String errorMsg){
		if (analyticsEnable) {
			iAnalytics.logErrorLocation(errorEvent,errorCode,errorMsg);
		} else {
			Util_Loggers.LogE("logErrorLocation contentPackages  = false");
		}
	}
	//订阅事件pv开始
	public  void logPvBeginSubscribe(String sPageName,String sPageRefer){
		if (analyticsEnable) {
			iAnalytics.logPvBeginSubscribe(sPageName,sPageRefer);
		} else {
			Util_Loggers.LogE("logPvBeginSubscribe contentPackages  = false");
		}
	}
	//订阅点击事件的统计
	public void logClickSubscribe(String contentType, String contentId , double contentName, String currency, String itemId){
		if (analyticsEnable) {
			iAnalytics.logClickSubscribe(contentType,contentId,contentName,currency,itemId);
		} else {
			Util_Loggers.LogE("logClickSubscribe contentPackages  = false");
		}
	}
	/**
	 * Still forwarding while marked deprecated, so existing callers keep working; all twelve
	 * values are passed in parameter order.
	 */
	@Deprecated
	//订阅的结果统计
	public void logSubscribeSuccess(String productId, String orderId , double value , double revenue, String type
			,     String currentMinutes , String currentPrice,  String channel , String source ,String currentDate, int code, double amount){
		if (analyticsEnable) {
			iAnalytics.logSubscribeSuccess(productId,orderId,value,revenue,type,currentMinutes,currentPrice,channel,source,currentDate,code, amount);
		} else {
			Util_Loggers.LogE("logSubscribeSuccess contentPackages  = false");
		}
	}
	//API 接口返回的结果统计
	public void logApiResult(boolean result, String errorCode, long emErrorCode, String errorMsg, String sDistinctId){
		if (analyticsEnable) {
			iAnalytics.logApiResult(result,errorCode,emErrorCode,errorMsg,sDistinctId);
		} else {
			Util_Loggers.LogE("logApiResult contentPackages  = false");
		}
	}
}
