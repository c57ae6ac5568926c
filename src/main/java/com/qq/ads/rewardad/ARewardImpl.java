/*
 * Combines two rewarded-video providers, a ToponRewardImpl and an AdmobRewardImpl, behind one
 * IRvAd. init must run before any other call: it creates both providers, starts each with its own
 * reward id and no auto-load, attaches listeners that relay every provider event to the listener
 * given to setRvManagerListener, and reads a remote flag that enables Admob as a fallback. loadRv
 * requests only Topon, and Admob is requested only after a Topon load failure while that flag is
 * on. Showing prefers Topon unless Admob alone has an ad ready.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.admobRewardad.AdmobRewardImpl;
import com.qq.ads.topon.toponRewardad.ToponRewardImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

public class ARewardImpl    extends AdsInstance  implements IRvAd {



    /**
     * These are static, so every instance shares the same two providers and each init call
     * replaces them for all of them.
     */
    static IRvAd iRvAdTopon;
    static  IRvAd     iRvAdAdmob;


    private RvManagerListener mListener;
    private WeakReference<Activity> mRefAct;
    /**
     * When true and mIsFlowAd is false, a close or play failure from either provider starts a new
     * loadRv.
     */
    private boolean mIsAutoLoaded = true; //是否要自动加载
    private boolean mIsFlowAd = true; //是否为流量
    /**
     * Starts true and is changed only by init, and only when the remote value passes checkReady;
     * then exactly "1" keeps the Admob fallback on.
     */
    private boolean mIsLoadA = true;

    private int TIMER_MAX = 5;
    private String mLoadId = "";
    private double mAdLoadSuccessTime;
    private String mScenes;
    private int lastLoadId = 0;

    @Override
    public double ecpm() {
        return getMaxEcpm();
    }

    @Override
    public int group() {
        return getMaxGroup();
    }

    @Override
    public void setAdsGroup(int g) {

    }

    /**
     * Same answer as hasRv, so true when either provider holds a ready ad.
     */
    @Override
    public boolean isOKState() {
        return hasRv();
    }

    @Override
    public void setRewardPlatformCode(String rewardPlatformCode) {

    }

    @Override
    public void setPollTimes(int p) {

    }

    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }

    @Override
    public String countryCode() {
        // countryCode is inherited; null or empty gives "", otherwise it is uppercased, so "us"
        // becomes "US".
        return TextUtils.isEmpty(countryCode) ? "" : countryCode.toUpperCase();
    }

    @Override
    public void setIsFlowAd(boolean f) {
        mIsFlowAd = f;
    }

    /**
     * mGroup is inherited from AdsInstance.
     */
    private int getMaxGroup() {
        return mGroup;
    }
    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        mListener =listener;
    }

    @Override
    public void init(String unitId, boolean autoLoad) {
        this.mIsAutoLoaded = autoLoad;

        iRvAdTopon=new ToponRewardImpl();
        iRvAdAdmob= new AdmobRewardImpl();

        // Each provider takes its own reward id from the InitAdsImpl ad lists.
        String   toponId= InitAdsImpl.getToponAdlist().getRewardId();
        String     admobId= InitAdsImpl.getAdmobAdlist().getRewardId();

        // false keeps the providers from loading on their own, so loads happen only through this
        // class.
        iRvAdTopon.init(toponId,false) ;
        iRvAdAdmob.init(admobId,false);

        // Must follow the two assignments above, because initListener dereferences both provider
        // fields.
        initListener();


        String mIsOpen = QQSDKInit.instance().getRemoteValue("sdk_admob_isopon");
        Util_Loggers.LogE("SDK_ADMOB_ISOPEN"+"...mIsOpen==="+mIsOpen);
        // checkReady is tested before equals is called on the remote value; if the check fails,
        // mIsLoadA keeps its previous value.
        if(QQSDKInit.instance().checkReady(mIsOpen)){
            mIsLoadA = mIsOpen.equals("1") ;

        }
    }

    /**
     * Both adapters relay each event to mListener when it is set; the Topon one also starts the
     * Admob fallback, and both can trigger a reload after a close or play failure.
     */
    public void initListener() {

        iRvAdTopon.setRvManagerListener(new RvManagerListener() {

            @Override
            public void onRewardVideoRequest(String unitId, LtvBean ltvCode, int p1) {
                if (mListener != null)
                    mListener.onRewardVideoRequest(unitId, ltvCode, p1);
            }

            @Override
            public void onRewardVideoLoaded(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onRewardVideoLoaded(unitId, ltvCode, scenes, p2);
             }

            @Override
            public void onUserRewarded(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onUserRewarded(unitId, ltvCode, scenes, p2);

            }

            @Override
            public void onRewardVideoLoadedFailed(String unitId, LtvBean ltvCode, int p2, String scenes, String p3, int group) {
                if (mListener != null)
                    mListener.onRewardVideoLoadedFailed(unitId, ltvCode, p2, scenes, p3, group);

                // Topon failed to load: fall back to Admob when enabled remotely
                if(mIsLoadA){
                    // Uses the activity stored by the most recent loadRv, so this depends on
                    // loadRv having run first; if that activity has been collected, get() returns
                    // null and null is passed on.
                    iRvAdAdmob.loadRv(mRefAct.get());
                }

            }

            @Override
            public void onRewardVideoShow(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onRewardVideoShow(unitId, ltvCode, scenes, p2);
            }

            @Override
            public void onRewardVideoPlayFailed(String unitId, LtvBean ltvCode, int p2, String scenes, String p3, int group) {
                if (mListener != null)
                    mListener.onRewardVideoPlayFailed(unitId, ltvCode, p2, scenes, p3, group);

                // A failed play counts like a close here: under auto-load outside flow mode, a new
                // load starts at Topon.
                if (mIsAutoLoaded && !mIsFlowAd) loadRv(mRefAct.get());
            }

            @Override
            public void onRewardVideoClick(String scenes, LtvBean ltvCode, String unitId, int p3) {
                if (mListener != null)
                    mListener.onRewardVideoClick(scenes, ltvCode, unitId, p3);
            }

            @Override
            public void onRewardVideoClose(String scenes, LtvBean ltvCode, String unitId, int p3) {
                if (mListener != null)
                    mListener.onRewardVideoClose(scenes, ltvCode, unitId, p3);

                // The reload goes through this class's loadRv, so it asks Topon first again, not
                // the provider that just closed.
                if (mIsAutoLoaded && !mIsFlowAd)
                    loadRv(mRefAct.get());
            }

            @Override
            public void onAdUserLtv(LtvBean ltvCode, int group) {
                if (mListener != null)
                    mListener.onAdUserLtv(ltvCode, group);
            }
        });


        iRvAdAdmob.setRvManagerListener(new RvManagerListener() {

            @Override
            public void onRewardVideoRequest(String unitId, LtvBean ltvCode, int p1) {
                if (mListener != null)
                    mListener.onRewardVideoRequest(unitId, ltvCode, p1);
            }

            @Override
            public void onRewardVideoLoaded(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onRewardVideoLoaded(unitId, ltvCode, scenes, p2);
            }

            @Override
            public void onUserRewarded(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onUserRewarded(unitId, ltvCode, scenes, p2);

            }

            @Override
            public void onRewardVideoLoadedFailed(String unitId, LtvBean ltvCode, int p2, String scenes, String p3, int group) {
                // An Admob load failure is only relayed, so each Topon failure leads to at most
                // one Admob attempt.
                if (mListener != null)
                    mListener.onRewardVideoLoadedFailed(unitId, ltvCode, p2, scenes, p3, group);
            }

            @Override
            public void onRewardVideoShow(String unitId, LtvBean ltvCode, String scenes, int p2) {
                if (mListener != null)
                    mListener.onRewardVideoShow(unitId, ltvCode, scenes, p2);
            }

            @Override
            public void onRewardVideoPlayFailed(String unitId, LtvBean ltvCode, int p2, String scenes, String p3, int group) {
                if (mListener != null)
                    mListener.onRewardVideoPlayFailed(unitId, ltvCode, p2, scenes, p3, group);

                // Same reload rule as the Topon adapter, again starting at Topon.
                if (mIsAutoLoaded && !mIsFlowAd) loadRv(mRefAct.get());
            }

            @Override
            public void onRewardVideoClick(String scenes, LtvBean ltvCode, String unitId, int p3) {
                if (mListener != null)
                    mListener.onRewardVideoClick(scenes, ltvCode, unitId, p3);
            }

            @Override
            public void onRewardVideoClose(String scenes, LtvBean ltvCode, String unitId, int p3) {
                if (mListener != null)
                    mListener.onRewardVideoClose(scenes, ltvCode, unitId, p3);

                if (mIsAutoLoaded && !mIsFlowAd)
                    loadRv(mRefAct.get());
            }

            @Override
            public void onAdUserLtv(LtvBean ltvCode, int group) {
                if (mListener != null)
                    mListener.onAdUserLtv(ltvCode, group);
            }
        });



    }


    @Override
    public void loadRv(Activity a) {

        // Each call replaces the weak reference that the fallback and reload callbacks later read.
        mRefAct =new WeakReference<>(a);
        iRvAdTopon.loadRv(mRefAct.get());

    }


    @Override
    public boolean hasRv() {
      // True if either provider is ready, because the chooser returns a ready provider whenever
      // one exists.
      return  ClcWhoToShow().hasRv();

    }

    @Override
    public void showRV(Activity ctx, String scene) {

        // The provider is picked when show is called, so an ad that became ready after loading is
        // still found.
        final IRvAd  irc = ClcWhoToShow();
         irc.showRV( ctx,  scene);
    }



    // Topon is preferred; Admob is used only when it alone has an ad ready
    private IRvAd ClcWhoToShow() {
        // The null checks let this run before init without throwing.
        boolean  bbk0 = iRvAdTopon!=null && iRvAdTopon.hasRv();
        boolean  bbk1 = iRvAdAdmob!=null && iRvAdAdmob.hasRv();

        //都有
        if (bbk0 && bbk1){
            return iRvAdTopon;
        }
        if (bbk0 ) {
            return iRvAdTopon;
        }
        if(bbk1){
            return iRvAdAdmob;
        }
        // Neither is ready, so the show request still goes to Topon, which then handles the
        // missing ad itself.
        return iRvAdTopon;
    }

    @Override
    public String getAdLoadId() {
        return mLoadId;
    }

    @Override
    public void clearRv() {
        // Only the inherited mECpm is reset; ads held by either provider are left in place.
        mECpm =0;
    }



    /**
     * Calls toString on o, so o must not be null.
     */
    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }


    private double getMaxEcpm() {

      return 0;
    }





}
