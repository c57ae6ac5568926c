/*
 * Forwards every IInAd call to one shared TInterImpl that createInAd builds on first use, so all
 * InterImpl objects act on the same instance.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;

import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;

public class InterImpl implements IInAd {
  static IInAd iInAd;
  /**
   * The null check builds TInterImpl only on the first call; later calls return the same object,
   * and nothing here resets it.
   */
  public static IInAd createInAd(){
    if(iInAd == null)
    iInAd = new TInterImpl();
    return iInAd;
  }


  private void log(String str) {
    Util_Loggers.LogE(str);
  }

  @Override
  public void setIsManagerListener(InterManagerListener adsManagerListener) {
    createInAd().setIsManagerListener(adsManagerListener);
  }


  @Override
  public void setInterAdsGroup(String keyName, String keyGroup) {
    createInAd().setInterAdsGroup(keyName, keyGroup);
  }

  @Override
  public void setPollTimes(int times) {
    createInAd().setPollTimes(times);
  }

  @Override
  public void init(String unitId, boolean IsAutoLoaded, int canShowWhatIs) {
    createInAd().init(unitId, IsAutoLoaded,canShowWhatIs);
  }

  @Override
  public void loadIs(Activity activity) {
    createInAd().loadIs(activity);
  }

  @Override
  public boolean hasIs() {
    return createInAd().hasIs();
  }

  @Override
  public void showIs(Activity activity, String utmsource) {
    createInAd().showIs(activity, utmsource);
  }

  @Override
  public void destroy() {
    createInAd().destroy();
  }

  @Override
  public void setAdsFilterNetwork(String adsFilterNetwork) {
    createInAd().setAdsFilterNetwork(adsFilterNetwork);

  }

  @Override
  public double getEcpm() {
    return createInAd().getEcpm();
  }

  @Override
  public void clearIn() {
    createInAd().clearIn();

  }
  }
