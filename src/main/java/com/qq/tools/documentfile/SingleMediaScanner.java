package com.qq.tools.documentfile;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.qq.tools.Util_Loggers;

import java.util.List;

/**
 * Asks the media scanner to index files written outside MediaStore, so they show up in the
 * gallery. paths and mimeTypes are parallel lists.
 */
public class SingleMediaScanner {
    private final Context mContext;
    private final List<String> mPaths;
    private final List<String> mMimeTypes;

    public SingleMediaScanner(Context context, List<String> paths, List<String> mimeTypes) {
        mContext = context.getApplicationContext();
        mPaths = paths;
        mMimeTypes = mimeTypes;
    }

    /**
     * Returns at once; the scan runs in the media scanner service.
     */
    public void scanFile() {
        MediaScannerConnection.scanFile(mContext,
                mPaths.toArray(new String[0]),
                mMimeTypes.toArray(new String[0]),
                (path, uri) -> Util_Loggers.LogE("SingleMediaScanner scanned " + path + " -> " + uri));
    }
}
