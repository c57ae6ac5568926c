package com.qq.tools.documentfile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

import java.io.File;

/**
 * Sharing through the system share sheet. Files are handed out through the app's FileProvider
 * (authority: package name + ".fileProvider"), so they must lie under a path it exposes.
 */
public class ShareToBaseAction {
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Shares the file straight to Instagram. filetype "image" sends it as an image, anything else
     * as a video. Nothing happens when Instagram is not installed.
     */
    public static void shareInstagram(String path, String shareContent, String filetype) {
        Intent intent = buildShareIntent(path, shareContent, "", "image".equals(filetype) ? "image/*" : "video/*");
        if (intent == null) {
            return;
        }
        intent.setPackage(INSTAGRAM_PACKAGE);
        start(intent);
    }

    /**
     * Opens the share sheet. contentType "text" shares shareContent alone; "image" or "video"
     * attach the file at path with shareContent as text. remarks becomes the subject and the
     * sheet's title.
     */
    public static void shareNative(String path, String shareContent, String remarks, String contentType) {
        Intent intent;
        if ("text".equals(contentType) || TextUtils.isEmpty(path)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            intent.putExtra(Intent.EXTRA_SUBJECT, remarks);
        } else {
            intent = buildShareIntent(path, shareContent, remarks, "image".equals(contentType) ? "image/*" : "video/*");
            if (intent == null) {
                return;
            }
        }
        start(Intent.createChooser(intent, remarks));
    }

    /**
     * null when there is no application yet or the file is outside the provider's paths.
     */
    private static Intent buildShareIntent(String path, String text, String subject, String mimeType) {
        Context context = ToolsUtil.getApplication();
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            File file = new File(path.replace("file://", ""));
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } catch (IllegalArgumentException e) {
            Util_Loggers.LogE("share: file not exposed by the FileProvider: " + path);
            return null;
        }
    }

    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ToolsUtil.getApplication().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util_Loggers.LogE("share: no app can take " + intent);
        }
    }
}
