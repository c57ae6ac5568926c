// Stand-in for Chartboost Core (com.chartboost.core): not served; plain replacement that lets the project's code run.
package com.chartboost.core.initialization;

public class ModuleInitializationResult {

    private final Exception exception;

    public ModuleInitializationResult(Exception exception) {
        this.exception = exception;
    }

    /** Null when the module initialised. */
    public Exception getException() {
        return exception;
    }
}
