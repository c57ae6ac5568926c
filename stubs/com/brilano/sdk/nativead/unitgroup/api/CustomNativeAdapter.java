// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.unitgroup.api;

import com.brilano.sdk.core.api.ATBaseAdAdapter;

/** A custom native adapter hands its loaded CustomNativeAd to the load listener. */
public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
