// Stand-in for Chartboost Core (com.chartboost.core): not served; plain replacement that lets the project's code run.
package com.chartboost.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.core.initialization.ModuleInitializationResult;
import com.chartboost.core.initialization.ModuleObserver;
import com.chartboost.core.initialization.SdkConfiguration;

public final class ChartboostCore {

    private static final PublisherMetadata publisherMetadata = new PublisherMetadata();

    private ChartboostCore() {
    }

    public static PublisherMetadata getPublisherMetadata() {
        return publisherMetadata;
    }

    /** Answers on the main looper; an empty application id fails. */
    public static void initializeSdkFromJava(Context context, SdkConfiguration configuration, ModuleObserver observer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Exception error = TextUtils.isEmpty(configuration.chartboostApplicationIdentifier)
                    ? new IllegalArgumentException("Chartboost application id is empty") : null;
            observer.onModuleInitializationCompleted(new ModuleInitializationResult(error));
        });
    }

    /** Privacy facts the publisher declares. */
    public static final class PublisherMetadata {
        private volatile boolean userUnderage;

        public void setIsUserUnderage(boolean userUnderage) {
            this.userUnderage = userUnderage;
        }
    }
}
