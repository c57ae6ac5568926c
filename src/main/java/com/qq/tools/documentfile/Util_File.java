/*
 * Reads manifest meta-data and asset text, copies files, and saves images or videos to the shared
 * gallery. Both meta-data readers go through getMetaData, which returns null on any failure so
 * each reader falls back to its default. saveImage, saveVideo and saveToAlbum all end in
 * insertToGallery, which chooses MediaStore or a direct file copy by Android version. copyFile and
 * the private copy loop do the byte copying for both the public copy API and the pre-Android 10
 * gallery path.
 */
package com.qq.tools.documentfile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Manifest meta-data, asset and gallery file helpers.
 */
public class Util_File {
    /**
     * fileType for saveToAlbum: 0 is an image (PNG), 1 a video (MP4).
     */
    private static final int TYPE_IMAGE = 0;
    /**
     * insertToGallery compares only against TYPE_IMAGE, so any other value, 2 for example, is
     * stored as an MP4 under Movies.
     */
    private static final int TYPE_VIDEO = 1;

    /**
     * The meta-data value, or false when the key is absent, is not a boolean, or cannot be read
     * (no context yet, no meta-data).
     */
    public static boolean readValueFromManifestForBool(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // A value written in the manifest as a string instead of a boolean makes getBoolean return
        // the false default.
        return metaData != null && metaData.getBoolean(key, false);
    }

    /**
     * The meta-data value as text (a number or boolean is converted), or "" when it is absent.
     */
    public static String readValueFromManifestToString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.get returns whatever type the manifest produced, so an integer 123 comes back as
        // "123" and a boolean as "true".
        Object value = metaData != null ? metaData.get(key) : null;
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Null when the context is null or the lookup throws; info.metaData is itself null when the
     * app declares no meta-data.
     */
    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            Util_Loggers.LogE("read manifest meta-data failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The text of an asset file (UTF-8), lines joined with '\n'; "" when it cannot be read.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        // The asset is opened inside the try, so a null context or a missing asset lands in the
        // catch and yields "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes only between lines, so a file holding "a", "b" and a trailing
                // newline returns "a\nb"; CRLF endings also come back as "\n".
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("getJson " + fileName + " failed: " + e.getMessage());
            return "";
        }
        return builder.toString();
    }

    /**
     * Copies souceFilePath to desFilePath, creating missing parent folders. The source may also be
     * a content:// URI. Returns 0 on success and -1 on any failure.
     */
    public static int copyFile(Context context, String souceFilePath, String desFilePath) {
        try {
            File target = new File(desFilePath);
            File parent = target.getParentFile();
            // An existing parent skips mkdirs; a parent that cannot be created gives -1 before any
            // stream is opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return -1;
            }
            InputStream in = souceFilePath.startsWith(ContentResolver.SCHEME_CONTENT)
                    ? context.getContentResolver().openInputStream(Uri.parse(souceFilePath))
                    : new FileInputStream(souceFilePath);
            // openInputStream can return null, which counts as a failure.
            if (in == null) {
                return -1;
            }
            // Both streams are closed whether the copy succeeds or throws; a throw reaches the
            // outer catch and returns -1.
            try (InputStream input = in; OutputStream output = new FileOutputStream(target)) {
                copy(input, output);
            }
            return 0;
        } catch (Exception e) {
            Util_Loggers.LogE("copyFile failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Saves at the top level of Pictures (here) or Movies (saveVideo), since the album is empty,
     * under the file's own name.
     */
    public static void saveImage(Context context, File file) {
        insertToGallery(context, file, "", file.getName(), TYPE_IMAGE);
    }

    public static void saveVideo(Context context, File file) {
        insertToGallery(context, file, "", file.getName(), TYPE_VIDEO);
    }

    /**
     * Adds the file to the gallery under Pictures/albumName (images) or Movies/albumName (videos)
     * as saveName.
     */
    public static void saveToAlbum(String filePath, String albumName, String saveName, int fileType) {
        // With no application yet or an empty path, nothing happens and nothing is logged.
        Context context = ToolsUtil.getApplication();
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // An empty saveName falls back to the source file's name.
        insertToGallery(context, file, albumName, TextUtils.isEmpty(saveName) ? file.getName() : saveName, fileType);
    }

    /**
     * From Android 10 the file is copied into a new MediaStore entry. Before that it is copied
     * into the public folder and handed to the media scanner. Failures are only logged.
     */
    private static void insertToGallery(Context context, File file, String albumName, String saveName, int fileType) {
        // Example: albumName "Fun" with fileType 0 gives folder "Pictures/Fun" and "image/png";
        // fileType 1 gives "Movies/Fun" and "video/mp4".
        boolean image = fileType == TYPE_IMAGE;
        String folder = image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        if (!TextUtils.isEmpty(albumName)) {
            folder = folder + File.separator + albumName;
        }
        // The MIME type follows fileType only, not the file's actual content.
        String mimeType = image ? "image/png" : "video/mp4";
        try {
            // RELATIVE_PATH in MediaStore exists from Android 10 (Q), so only then can the entry
            // be placed in a subfolder this way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = context.getContentResolver();
                // The entry is created before any bytes are written; a null URI means the insert
                // was refused and nothing else happens.
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    Util_Loggers.LogE("insertToGallery: MediaStore refused " + saveName);
                    return;
                }
                try (InputStream input = new FileInputStream(file); OutputStream output = resolver.openOutputStream(uri)) {
                    if (output == null) {
                        // Deleting the just-inserted row keeps an empty gallery entry from staying
                        // behind when no output stream can be opened.
                        resolver.delete(uri, null, null);
                        return;
                    }
                    copy(input, output);
                } catch (Exception e) {
                    // Same cleanup after a failed copy; the rethrow sends the error to the outer
                    // catch, which only logs it.
                    resolver.delete(uri, null, null);
                    throw e;
                }
            } else {
                // copyFile creates any missing album folder under the public directory before
                // writing.
                File target = new File(Environment.getExternalStoragePublicDirectory(folder), saveName);
                // The scanner runs only when the copy returned 0, so a failed copy never reaches
                // the gallery index.
                if (copyFile(context, file.getAbsolutePath(), target.getAbsolutePath()) == 0) {
                    new SingleMediaScanner(context, Collections.singletonList(target.getAbsolutePath()),
                            Collections.singletonList(mimeType)).scanFile();
                }
            }
        } catch (Exception e) {
            Util_Loggers.LogE("insertToGallery failed: " + e.getMessage());
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        // Writes only the bytes each read returns: a 20000-byte file goes out as 8192, 8192 and
        // 3616; read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }
}
