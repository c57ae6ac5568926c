// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.domain;

/** Reason an ad closed abnormally; the stand-in closes its ads normally and passes null. */
public class ChartboostMediationAdException extends Exception {
}
