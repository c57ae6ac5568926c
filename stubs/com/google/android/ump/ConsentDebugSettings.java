// Stand-in for the Google User Messaging Platform (com.google.android.ump): not served; plain replacement that lets the project's code run.
package com.google.android.ump;

import android.content.Context;

/** No debug geography or test device is used here. */
public final class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
