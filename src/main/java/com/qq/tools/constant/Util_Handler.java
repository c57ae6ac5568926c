package com.qq.tools.constant;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Util_Handler {

    /**
     * A Handler that keeps its message callback only weakly, so a pending message does not keep
     * the owner alive. With a null callback it serves posted Runnables only.
     */
    public static class HandlerHolder extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        public HandlerHolder(Handler.Callback callback, Looper looper) {
            super(looper);
            mCallback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
