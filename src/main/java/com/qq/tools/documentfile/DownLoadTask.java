/*
 * Lazily created process singleton: instance() builds it once, and registerDownloadApk attaches
 * one receiver for DownloadManager's completion broadcast to the application context. Each
 * broadcast's download id goes to installIfApk, which queries DownloadManager for that download's
 * status and media type. Only a successful download typed as an APK gets its content URI opened
 * with ACTION_VIEW, which hands it to the installer.
 */
package com.qq.tools.documentfile;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.qq.tools.Util_Loggers;

/**
 * Installs APKs fetched through the system DownloadManager: once registered, every finished
 * download whose type is an APK is handed to the package installer.
 */
public class DownLoadTask {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Created on first call to the synchronized instance(), so concurrent first callers still
     * share one object.
     */
    private static DownLoadTask instance;

    private BroadcastReceiver mReceiver;

    public static synchronized DownLoadTask instance() {
        if (instance == null) {
            instance = new DownLoadTask();
        }
        return instance;
    }

    /**
     * Registers on the application context, once per process, so the receiver outlives the
     * activity.
     */
    public synchronized void registerDownloadApk(Activity context) {
        // A second call is a no-op, so repeated calls never register the receiver twice.
        if (mReceiver != null) {
            return;
        }
        Context app = context.getApplicationContext();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Broadcasts without the id extra get -1 and are ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != -1) {
                    installIfApk(ctx, id);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 added the flag argument and apps targeting Android 14 must pass one; exported
        // lets the broadcast, which the system's download service sends from another process,
        // reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(mReceiver, filter);
        }
    }

    private static void installIfApk(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        // The cursor is closed before the install step; a null or empty cursor, as for a download
        // that has since been removed, ends here.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            // A finished PDF download, or an APK whose download failed, stops here without any
            // install attempt.
            if (status != DownloadManager.STATUS_SUCCESSFUL || !APK_MIME_TYPE.equals(mimeType)) {
                return;
            }
        }
        Uri apk = manager.getUriForDownloadedFile(downloadId);
        if (apk == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, APK_MIME_TYPE);
        // NEW_TASK is needed because the receiver's context is not an Activity; the read grant
        // lets the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An exception such as ActivityNotFoundException when no app handles the intent is logged,
        // not rethrown.
        try {
            context.startActivity(install);
        } catch (Exception e) {
            Util_Loggers.LogE("install apk failed: " + e.getMessage());
        }
    }
}
