/*
 * Wraps Google's User Messaging Platform consent API around one Activity and the app-wide
 * ConsentInformation it obtains, plus a region check that asks AppLovin first and then ATSDK.
 * gatherConsent refreshes consent info and lets UMP show its form only when required.
 * requestConsentInfoUpdate refreshes and succeeds at once if ads may be requested; otherwise it
 * shows a cached or newly loaded form. A form cache and a showing flag are shared by
 * requestConsentInfoUpdate, loadConsentForm and showConsentForm, so at most one of their forms is
 * on screen at a time.
 */
package com.qq.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.brilano.sdk.core.api.ATSDK;
import com.brilano.sdk.core.api.NetTrafficeCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class GoogleMobileAdsConsentManager {
  private final ConsentInformation consentInformation;
  /**
   * Holds a loaded form until it is shown; it is read with getAndSet(null) so a cached form is
   * taken by one request only, and cleared on dismissal.
   */
  private final AtomicReference<ConsentForm> consentFormCache = new AtomicReference<>(null);

  /**
   * Set while showConsentForm has a form on screen and reset in its dismissal callback; a second
   * show attempt meanwhile is dropped.
   */
  private final AtomicBoolean isConsentFormShowing = new AtomicBoolean(false);
  /**
   * Captured at construction and used by requestConsentInfoUpdate, the private load and show
   * helpers and the callback-based showPrivacyOptionsForm; the other methods use the Activity
   * passed to them.
   */
  private final Activity activity;
  public interface FormCallback {
    void onFormClosed();
  }
  public interface OnConsentGatheringCompleteListener {
    void consentGatheringComplete(FormError error);
  }
  public interface EuropeCheckCallback {
    void onResult(boolean isInEurope);
    void onError(String errorMessage);
  }
  public interface ConsentCallback {
    void onConsentSuccess();
    void onConsentFail(FormError formError);
  }
  public ConsentInformation getConsentInformation() {
    return consentInformation;
  }
  public GoogleMobileAdsConsentManager(Activity activity) {
    this.activity = activity;
    consentInformation = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
  }
  /**
   * A GDPR geography from the AppLovin configuration answers true at once; otherwise ATSDK
   * decides. A null ATSDK error becomes "Unknown error", so onError never receives null.
   */
  public void checkIfInEurope(Activity activity, EuropeCheckCallback callback) {
    if (AppLovinSdk.getInstance(activity.getApplicationContext()).getConfiguration().getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
      callback.onResult(true);
    } else{
      ATSDK.checkIsEuTraffic(activity.getApplicationContext(), new NetTrafficeCallback() {
        @Override
        public void onResultCallback(boolean isEuTraffic) {
          callback.onResult(isEuTraffic);
        }
        @Override
        public void onErrorCallback(String error) {
          callback.onError(error == null ? "Unknown error" : error);
        }
      });
    }
  }
  public boolean canRequestAds() {
    return consentInformation.canRequestAds();
  }
  public boolean isPrivacyOptionsRequired() {
    return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }
  public void gatherConsent(
          Activity activity,
          OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    // A debug-settings builder with no options set, so the request carries default debug settings.
    ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();
    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
        .setConsentDebugSettings(debugSettings).build();
    // On success UMP loads and shows the form only if consent requires it; on failure the listener
    // gets the update error directly.
    consentInformation.requestConsentInfoUpdate(activity, params,() -> {
      loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener);
    },
        formError -> onConsentGatheringCompleteListener.consentGatheringComplete(formError));
  }
  private void loadAndShowConsentFormIfRequired(Activity activity, OnConsentGatheringCompleteListener listener) {
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, createTypeSafeCallback(listener));
  }
  /**
   * Adapts the listener to UMP's dismissal interface, passing the form error through unchanged.
   */
  private ConsentForm.OnConsentFormDismissedListener createTypeSafeCallback(OnConsentGatheringCompleteListener listener) {
    return new ConsentForm.OnConsentFormDismissedListener() {
      @Override
      public void onConsentFormDismissed(FormError formError) {
        listener.consentGatheringComplete(formError);
      }
    };
  }
  /**
   * Loads and shows a form whatever the current consent status; both a dismissal and a load
   * failure end in onFormClosed, with the error dropped, and a null callback is allowed.
   */
  public void loadAndShowConsentForm(Activity activity, FormCallback formCallback) {
    UserMessagingPlatform.loadConsentForm(activity, consentForm -> {
      consentForm.show(activity, formError -> {
        if (null != formCallback)
          formCallback.onFormClosed();
      });
    }, formError -> {
      if (null != formCallback)
        formCallback.onFormClosed();
    });
  }
  public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
    UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
  }

  /**
   * Null debugSettings gives default request parameters. Example: if canRequestAds is true after
   * the update, onConsentSuccess fires and no form is loaded.
   */
  public void requestConsentInfoUpdate(ConsentDebugSettings debugSettings, ConsentCallback callback) {
    ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
    if (debugSettings != null) {
      paramsBuilder.setConsentDebugSettings(debugSettings);
    }
    ConsentRequestParameters params = paramsBuilder.build();
    consentInformation.requestConsentInfoUpdate(activity, params, () -> {
      if (consentInformation.canRequestAds()) {
        callback.onConsentSuccess();
      } else {
        // Taking the cached form out means a later request will not show the same form again.
        ConsentForm cachedForm = consentFormCache.getAndSet(null);
        if (cachedForm != null) {
          showConsentForm(cachedForm, callback);
        } else {
          loadConsentForm(callback);
        }
      }
    },callback::onConsentFail);
  }
  private void loadConsentForm(ConsentCallback callback) {
    UserMessagingPlatform.loadConsentForm(activity, consentForm -> {
      // Cached before showing, so a request arriving before dismissal can reuse it; dismissal
      // clears it.
      consentFormCache.set(consentForm);
      showConsentForm(consentForm, callback);
    }, callback::onConsentFail);
  }
  private void showConsentForm(ConsentForm consentForm, ConsentCallback callback) {
    // If a form is already showing, this returns without calling the callback.
    if (isConsentFormShowing.compareAndSet(false, true)) {
      consentForm.show(activity, formError -> {
        isConsentFormShowing.set(false);
        consentFormCache.set(null);
        // Success is judged by canRequestAds after dismissal, not by formError, so a dismissal
        // without error still calls onConsentFail, with null, when ads cannot be requested.
        if (consentInformation.canRequestAds()) {
          callback.onConsentSuccess();
        } else {
          callback.onConsentFail(formError);
        }
      });
    }
  }

  public void showPrivacyOptionsForm(ConsentCallback callback) {
    UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
      // A null formError is the only success signal here.
      if (formError == null) {
        callback.onConsentSuccess();
      } else {
        callback.onConsentFail(formError);
      }
    });
  }
}
