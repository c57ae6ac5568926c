/*
 * Coordinates three interstitial ad instances behind one IInAd. iInAdTopon is loaded directly by
 * loadIs, while iInAdMax and iInAdAdmob sit in mMaxAdList and are reloaded by a main-looper
 * Handler timer. When mListener is set, every load success or failure from any of the three is
 * forwarded to it, and unless an ad is playing it also advances TimerStart. After postDelayTime
 * seconds TimerStart destroys and reloads the lower-priced list entry, and it stops once TIMER_MAX
 * rounds have passed. showIs stops the timer and picks an ad through the price comparison in
 * maxPriceCustomContent, and a close or play failure calls loadIs to start the cycle again.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.admobInterstitialad.AdmobInterImpl;
import com.qq.ads.max.MaxInterstitialad.MaxInterImpl;
import com.qq.ads.topon.toponInterstitialad.ToponInterImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATCustomContentInfo;
import com.brilano.sdk.core.api.ATSDKGlobalSetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AllIntermpl extends AdsInstance implements IInAd {


    /**
     * Static, so every AllIntermpl shares these three instances and a later init replaces them for
     * all of them.
     */
    static IInAd iInAdTopon;
    static IInAd iInAdMax;

    static IInAd iInAdAdmob;
    /**
     * Last list entry the timer reloaded; only the handler writes it.
     */
    static IInAd nowLoadIn;
    private InterManagerListener mListener;
    /**
     * Activity from the latest loadIs, held weakly; the timer and the close and play-failure paths
     * reload with it, so get() yields null once the activity has been collected.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Index 0 holds iInAdMax and index 1 iInAdAdmob; the "max1"/"max2" labels, clcWhoToLoad and
     * clcRvOrIn all rely on this order.
     */
    private List<IInAd> mMaxAdList = new ArrayList<>();
    private Handler mHandler;
    private boolean mIsAutoLoaded = true;
    /**
     * When true the next load starts as soon as an ad shows; when false it starts when the ad
     * closes.
     */
    private boolean isAdShowLoad   = false;
    private boolean mIsFlowAd   = true;
    private String mScenes;
    /**
     * Load callbacks restart the timer in any state but PLAYING; init and loadIs set DIP, showIs
     * sets PLAYING, and TimerStart sets STOP when the rounds run out.
     */
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;
    static class RunInWhere{
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_PLAYING = 100;

    }

    /**
     * Number of timer rounds allowed before the reload cycle stops; init can override it from
     * sdk_cfg_loop_times.
     */
    private int TIMER_MAX = 3;

    private String mLoadId = "";
    private String minterstitialId = "";

    private int lastLoadId = 0;


    private double mAdLoadSuccessTime;

    /**
     * Rounds counted so far by TimerStart; only TimerStop resets it to 0.
     */
    private int iTimerRunWhere = 0;
    @Override
    public void setIsManagerListener(InterManagerListener adsManagerListener) {
        mListener = adsManagerListener;
    }

    @Override
    public void init(String unitId, boolean IsAutoLoaded, int canShowWhatIs) {
        mIsAutoLoaded = IsAutoLoaded;
        minterstitialId = unitId;
        mMaxAdList = new ArrayList<>();
        // Each init creates new instances in place of the shared static ones; only the two list
        // instances are created with auto-load on.
        iInAdTopon = new ToponInterImpl();
        iInAdMax = new MaxInterImpl();
        iInAdAdmob = new AdmobInterImpl();
        mMaxAdList.add(iInAdMax);
        mMaxAdList.add(iInAdAdmob);

        iRunInWhere = RunInWhere.RunInWhere_DIP;

        // iInAdTopon gets the unit id passed in, while the list instances take their ids from
        // InitAdsImpl's adlist.
        iInAdTopon.init(minterstitialId,false,1);


        String minterstitial0 = InitAdsImpl.getMaxAdlistAdlist().getInterId();
        String minterstitial1 = InitAdsImpl.getMaxAdlistAdlist().getInterId1();
        iInAdMax.init(minterstitial0,true,1);


        iInAdAdmob.init(minterstitial1,true,1);

        // TimerStart uses mHandler directly, so initHandler has to have run before any load
        // callback reaches it.
        initListener();

        initHandler();

        String databack = QQSDKInit.instance().getRemoteValue("sdk_cfg_loop_times");
        // Integer.parseInt throws NumberFormatException if a value passes checkReady but is not an
        // integer.
        if(QQSDKInit.instance().checkReady(databack)){
            TIMER_MAX = Integer.parseInt(databack);
            Util_Loggers.LogE("sdk_loop_maxTime   come back come go max num ============" + iTimerRunWhere);
        }

        String databack1 = QQSDKInit.instance().getRemoteValue("sdk_cfg_delay_time");
        if(QQSDKInit.instance().checkReady(databack1)){
            // Seconds: TimerStart multiplies it by 1000, so the default 5 gives a 5000 ms delay.
            postDelayTime = Integer.parseInt(databack1);
            log("topon loop load time ============" + postDelayTime);

        }

    }

    @Override
    public void setInterAdsGroup(String keyName, String keyGroup) {
    }

    @Override
    public void setPollTimes(int times) {
    }

    @Override
    public void loadIs(Activity activity) {
        // Returns the state to DIP so the load result can restart the timer; only iInAdTopon is
        // loaded here, and the list instances are reloaded by the timer.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        mRefAct = new WeakReference<>(activity);
        iInAdTopon.loadIs(mRefAct.get());
    }

    @Override
    public boolean hasIs() {
        // checkWhoHas falls back to iInAdTopon when none is ready, so the answer is then that
        // instance's own hasIs.
        IInAd showWhat = checkWhoHas();
        return showWhat.hasIs();
    }

    @Override
    public void showIs(Activity activity,String utmsource) {

        // Cancels any pending reload and sets PLAYING so load callbacks during the ad do not
        // restart the timer; the loadIs after a close or play failure moves the state back to DIP.
        TimerStop();
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        // Chooses by price, falling back to the ready ad that hasIs checked when the priced one
        // is not loaded.
        IInAd showWhat = clcWhoToShow();
        if (!showWhat.hasIs()) {
            showWhat = checkWhoHas();
        }
        showWhat.showIs(activity,utmsource);



    }

    @Override
    public void destroy() {
        // Resets only the inherited mECpm; the handler, the timer and the three instances stay as
        // they are.
        mECpm = 0;
    }

    @Override
    public void clearIn() {


    }

    @Override
    public void setAdsFilterNetwork(String adsFilterNetwork) {

    }

    @Override
    public double getEcpm() {
        // Goes through clcWhoToShow, so each call runs the price comparison and returns the ecpm
        // of the instance showIs would pick.
        return getMaxEcpm();
    }

    private double getMaxEcpm() {
        IInAd showWhat = clcWhoToShow();
        return showWhat.getEcpm();
    }


    private void initHandler(){
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Message 0 destroys the lower-priced list entry and loads it again
                            // with the activity from loadIs; its load callback then drives the
                            // next round.
                            int whichLoaded = clcWhoToLoad();
                            nowLoadIn = mMaxAdList.get(whichLoaded);
                            nowLoadIn.destroy();
                            nowLoadIn.loadIs(mRefAct.get());
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Delay between timer rounds, in seconds.
     */
    private int postDelayTime = 5;

    private void TimerStop(){

        // Resetting the counter gives the next loadIs cycle its full TIMER_MAX rounds.
        iTimerRunWhere = 0;
        mHandler.removeMessages(0);
    }

    // Schedules the next reload round until TIMER_MAX rounds have run.
    private void TimerStart() {
        // With TIMER_MAX 3, load results 1 to 3 each schedule a reload and the fourth sets STOP,
        // so three timed reloads follow a loadIs; a result from any of the three instances counts
        // as a round.
        iTimerRunWhere++;
        if (iTimerRunWhere > TIMER_MAX) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            log("Flood washed away the Dragon King Temple come back come go end...");
            return;
        }
        // Removing the pending message first keeps at most one reload queued, even when several
        // instances report close together.
        mHandler.removeMessages(0);
        sendDelayedMessage(postDelayTime * 1000);
    }

    private void sendDelayedMessage(int delayMillis) {
        // Null until initHandler runs, and in that case no message is queued.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    /**
     * Each of the three instances gets its own listener with the same logic: forward to mListener,
     * then drive the timer or a reload.
     */
    public void initListener(){
        iInAdTopon.setIsManagerListener(new InterManagerListener() {
            @Override
            public void onInterstitialRequest(String adsId, LtvBean ltvBean) {
                if (mListener != null){
                    mListener.onInterstitialRequest(adsId,ltvBean);
                }
            }

            @Override
            public void onInterstitialLoaded(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialLoaded(ltvBean,adsId);
                }
                // Skipped while an ad plays, so a load result that arrives during the show cannot
                // start a reload.
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING){

                    TimerStart();

                }
            }

            @Override
            public void onInterstitialLoadedFailed(LtvBean ltvBean,int errorCode, String errorMsg,String adsId,String adsPlatform) {
                if (mListener != null){
                    mListener.onInterstitialLoadedFailed(ltvBean,errorCode,errorMsg,adsId,adsPlatform);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }



            @Override
            public void onInterstitialShow(LtvBean ltvBean,String adsId) {


                // The diff is iInAdTopon's ecpm minus the shown ad's ecpm; for example 2.5 and 1.0
                // give 1.5.
                ltvBean.setDiff(getDiff(iInAdTopon.getEcpm(),ltvBean.getEcpm()));
                if (mListener != null){
                    mListener.onInterstitialShow(ltvBean,adsId);
                }
                if( isAdShowLoad){
                    loadIs(mRefAct.get());
                }
            }

            @Override
            public void onInterstitialPlayFailed(LtvBean ltvBean,int psId, String adsId,String  msgResult,String mGlobalWhere) {
                if (mListener != null){
                    mListener.onInterstitialPlayFailed(ltvBean,psId,adsId,msgResult,mGlobalWhere);
                }
                // A failed play reloads at once regardless of isAdShowLoad, returning the state to
                // DIP.
                loadIs(mRefAct.get());
            }

            @Override
            public void onInterstitialClick(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialClick(ltvBean,adsId);
                }
            }

            @Override
            public void onInterstitialClose(LtvBean ltvBean,String adsId) {

                if (mListener != null){
                    mListener.onInterstitialClose(ltvBean,adsId);
                }
                // loadIs here sets DIP again, ending the PLAYING state that showIs set.
                if( !isAdShowLoad){
                    loadIs(mRefAct.get());
                }
            }



            @Override
            public void onAdUserLtv(LtvBean mLtvBean) {
                if (mListener != null){
                    mListener.onAdUserLtv(mLtvBean);
                }
            }
        });

        // Same handling as the iInAdTopon listener; the diff on show is still measured against
        // iInAdTopon's ecpm.
        iInAdMax.setIsManagerListener(new InterManagerListener() {
            @Override
            public void onInterstitialRequest(String adsId, LtvBean ltvBean) {
                if (mListener != null){
                    mListener.onInterstitialRequest(adsId,ltvBean);
                }
            }

            @Override
            public void onInterstitialLoaded(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialLoaded(ltvBean,adsId);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {

                    TimerStart();
                }
            }

            @Override
            public void onInterstitialLoadedFailed(LtvBean ltvBean,int errorCode, String errorMsg,String adsId,String adsPlatform) {
                if (mListener != null){
                    mListener.onInterstitialLoadedFailed(ltvBean,errorCode,errorMsg,adsId,adsPlatform);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();

                }
            }

            @Override
            public void onInterstitialShow(LtvBean ltvBean,String adsId) {
                ltvBean.setDiff(getDiff(iInAdTopon.getEcpm(),ltvBean.getEcpm()));
                if (mListener != null){
                    mListener.onInterstitialShow(ltvBean,adsId);
                }
                if( isAdShowLoad){
                    loadIs(mRefAct.get());

                }
            }

            @Override
            public void onInterstitialPlayFailed(LtvBean ltvBean,int psId, String adsId,String  msgResult,String mGlobalWhere) {
                if (mListener != null){
                    mListener.onInterstitialPlayFailed(ltvBean,psId,adsId,msgResult,mGlobalWhere);
                }
                loadIs(mRefAct.get());
            }

            @Override
            public void onInterstitialClick(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialClick(ltvBean,adsId);
                }
            }

            @Override
            public void onInterstitialClose(LtvBean ltvBean,String adsId) {

                if (mListener != null){
                    mListener.onInterstitialClose(ltvBean,adsId);
                }
                if( !isAdShowLoad){
                    loadIs(mRefAct.get());

                }
            }

            @Override
            public void onAdUserLtv(LtvBean mLtvBean) {
                if (mListener != null){
                    mListener.onAdUserLtv(mLtvBean);
                }
            }
        });

        // Same handling as the iInAdMax listener.
        iInAdAdmob.setIsManagerListener(new InterManagerListener() {
            @Override
            public void onInterstitialRequest(String adsId, LtvBean ltvBean) {
                if (mListener != null){
                    mListener.onInterstitialRequest(adsId,ltvBean);
                }
            }

            @Override
            public void onInterstitialLoaded(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialLoaded(ltvBean,adsId);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }

            @Override
            public void onInterstitialLoadedFailed(LtvBean ltvBean,int errorCode, String errorMsg,String adsId,String adsPlatform) {
                if (mListener != null){
                    mListener.onInterstitialLoadedFailed(ltvBean,errorCode,errorMsg,adsId,adsPlatform);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();

                }
            }

            @Override
            public void onInterstitialShow(LtvBean ltvBean,String adsId) {


                ltvBean.setDiff(getDiff(iInAdTopon.getEcpm(),ltvBean.getEcpm()));
                if (mListener != null){
                    mListener.onInterstitialShow(ltvBean,adsId);
                }
                if( isAdShowLoad){
                    loadIs(mRefAct.get());

                }
            }

            @Override
            public void onInterstitialPlayFailed(LtvBean ltvBean,int psId, String adsId,String  msgResult,String mGlobalWhere) {
                if (mListener != null){
                    mListener.onInterstitialPlayFailed(ltvBean,psId,adsId,msgResult,mGlobalWhere);
                }
                loadIs(mRefAct.get());
            }

            @Override
            public void onInterstitialClick(LtvBean ltvBean,String adsId) {
                if (mListener != null){
                    mListener.onInterstitialClick(ltvBean,adsId);
                }
            }

            @Override
            public void onInterstitialClose(LtvBean ltvBean,String adsId) {

                if (mListener != null){
                    mListener.onInterstitialClose(ltvBean,adsId);
                }
                if( !isAdShowLoad){
                    loadIs(mRefAct.get());
                }
            }

            @Override
            public void onAdUserLtv(LtvBean mLtvBean) {
                if (mListener != null){
                    mListener.onAdUserLtv(mLtvBean);
                }
            }
        });
    }


    /**
     * Priority runs iInAdTopon, then iInAdMax, then iInAdAdmob, whatever their prices; with none
     * ready it still returns iInAdTopon, so callers get an instance rather than null once init has
     * run.
     */
    private IInAd checkWhoHas() {
        boolean toponInterIsReady = (iInAdTopon != null && iInAdTopon.hasIs());
        boolean maxInterIsReady = (iInAdMax != null && iInAdMax.hasIs());
        boolean admobInterIsReady = (iInAdAdmob != null && iInAdAdmob.hasIs());

        if (toponInterIsReady) {
            return iInAdTopon;
        } else if (maxInterIsReady) {
            return iInAdMax;
        } else if (admobInterIsReady) {
            return iInAdAdmob;
        } else {
            return iInAdTopon;
        }
    }

    private IInAd clcWhoToShow(){
        IInAd showWhat = iInAdTopon;
        // Entry prices come from mMaxAdList, so "max1" means iInAdMax and "max2" iInAdAdmob; any
        // other label leaves the iInAdTopon default.
        String maxPrice = maxPriceCustomContent(mMaxAdList.get(0).getEcpm(),mMaxAdList.get(1).getEcpm());
        switch (maxPrice){
            case "topon":
                showWhat = iInAdTopon;
                break;
            case "max1":
                showWhat = iInAdMax;
                break;
            case "max2":
                showWhat = iInAdAdmob;
                break;
        }
        return showWhat;
    }


    // Index of the lower-priced slot, which is the one reloaded next.
    private int clcWhoToLoad() {
        // Ties go to index 1: ecpm 2.0 and 2.0, or 3.0 and 2.0, both pick iInAdAdmob; only a case
        // like 1.0 and 2.0 picks iInAdMax.
        int maxScore = mMaxAdList.get(0).getEcpm() >= mMaxAdList.get(1).getEcpm() ? 1 : 0;
        return maxScore;
    }

    private double clcWhoToCompare() {
        double max1Ecpm = mMaxAdList.get(0).getEcpm();
        double max2Ecpm = mMaxAdList.get(1).getEcpm();
        // Higher of the two list prices, with index 0 winning ties.
        return max1Ecpm >= max2Ecpm ? max1Ecpm : max2Ecpm;
    }

    public String maxPriceCustomContent(double price1 ,double price2) {
        List<ATCustomContentInfo> list = new ArrayList<>();
        // The iInAdTopon entry carries the unit id rather than a price, while the other two carry
        // the prices passed in.
        ATCustomContentInfo atTopon = new ATCustomContentInfo(minterstitialId,"topon");
        ATCustomContentInfo atMax1 = new ATCustomContentInfo(price1,"max1");
        ATCustomContentInfo atMax2 = new ATCustomContentInfo(price2,"max2");
        list.add(atTopon);
        list.add(atMax1);
        list.add(atMax2);
        ATCustomContentInfo maxPriceCustomContentInfo =
                ATSDKGlobalSetting.customContentReviewResult(list);
        Util_Loggers.LogE("final maxPriceCustomContentInfo: "+maxPriceCustomContentInfo);
        // The label is the returned entry's custom content object as a string; clcWhoToShow
        // expects one of the three labels set above.
        String content = maxPriceCustomContentInfo.getCustomContentObject().toString();
        list.clear();
        return content;
    }

    public String clcRvOrIn(String whichMaxIn) {
        double price1 = 0;
        // An unknown key leaves the price at 0.
        switch (whichMaxIn){
            case "max1":
                price1 = mMaxAdList.get(0).getEcpm();
                break;
            case "max2":
                price1 = mMaxAdList.get(1).getEcpm();
                break;
        }
        List<ATCustomContentInfo> list = new ArrayList<>();
        ATCustomContentInfo atMax1 = new ATCustomContentInfo(price1,"RewardedVideo");
        list.add(atMax1);
        // Sets that list price against the interstitial id from InitAdsImpl's topon adlist; the
        // returned content string is "RewardedVideo" or "Interstitial" according to which entry
        // the review call gives back.
        String tad = InitAdsImpl.getToponAdlist().getInterId();
        ATCustomContentInfo atMax2 = new ATCustomContentInfo(tad,"Interstitial");
        list.add(atMax2);
        ATCustomContentInfo maxPriceCustomContentInfo =
                ATSDKGlobalSetting.customContentReviewResult(list);
        String content = maxPriceCustomContentInfo.getCustomContentObject().toString();
        return content;
    }



    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }

    /**
     * Returns the first argument minus the second; callers pass iInAdTopon's ecpm first, whatever
     * the parameter names say.
     */
    public double getDiff(double max,double topon) {
        return max-topon;
    }
}
