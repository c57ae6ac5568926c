// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.adapters): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

/** Base of custom adapters. MAX builds them with its SDK instance, which the stand-in's need not keep. */
public abstract class MediationAdapterBase implements MaxAdapter {
    protected MediationAdapterBase(AppLovinSdk sdk) {
    }
}
