// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

/** An ad object a custom network hands to the mediation with its load or bid result. */
public abstract class BaseAd {
}
