// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.splashad.api;

/** Details of a dismissal; the stand-in's splash always ends by itself and adds none. */
public class ATSplashAdExtraInfo {
}
