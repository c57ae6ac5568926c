// Stand-in for Chartboost Core (com.chartboost.core): not served; plain replacement that lets the project's code run.
package com.chartboost.core.initialization;

public interface ModuleObserver {
    void onModuleInitializationCompleted(ModuleInitializationResult result);
}
