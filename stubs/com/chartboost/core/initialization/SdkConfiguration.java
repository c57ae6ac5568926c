// Stand-in for Chartboost Core (com.chartboost.core): not served; plain replacement that lets the project's code run.
package com.chartboost.core.initialization;

import java.util.List;
import java.util.Set;

public class SdkConfiguration {

    public final String chartboostApplicationIdentifier;

    public SdkConfiguration(String chartboostApplicationIdentifier, List<?> modules, Set<String> skippedModuleIdentifiers) {
        this.chartboostApplicationIdentifier = chartboostApplicationIdentifier;
    }
}
