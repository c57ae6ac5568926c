// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.adapter.parameters): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.adapter.parameters;

/** What MAX passes to an adapter's initialize; the project reads nothing from it. */
public interface MaxAdapterInitializationParameters {
}
