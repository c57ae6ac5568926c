// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.domain;

/** Targeting keywords of a load request; the stand-in auction does not use them. */
public class Keywords {
}
