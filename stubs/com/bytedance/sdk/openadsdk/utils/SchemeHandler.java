// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.utils;

import android.net.Uri;

import com.bytedance.sdk.openadsdk.core.WebPageHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SchemeHandler {
    /** Every "bytedance:" URI handled, oldest first. */
    public static final List<Uri> handled = new CopyOnWriteArrayList<>();

    private SchemeHandler() {
    }

    public static void handle(Uri uri, WebPageHost host) {
        handled.add(uri);
        System.out.println("SchemeHandler.handle " + uri);
    }
}
