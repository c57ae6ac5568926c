/*
 * A popup that fills the screen, inflated from pop_permission_hint, with a single button. The
 * button always closes the popup before it notifies the listener.
 */
package com.dream.house.design.makeover.match.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dream.house.design.makeover.match.R;

/**
 * Popup shown after a permission was denied, with one action that asks again or opens settings.
 */
public class PermissionHintPop extends PopupWindow {

    public interface IPermissionHintListener {
        void onClick();
    }

    /**
     * This is null until setClickListener is called, and a tap made then only dismisses the popup.
     */
    private IPermissionHintListener mListener;

    public PermissionHintPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_permission_hint, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getContentView().findViewById(R.id.btn_action).setOnClickListener(v -> {
            // The popup is dismissed first, so it is already gone when the listener runs.
            dismiss();
            if (mListener != null) {
                mListener.onClick();
            }
        });
    }

    public void setClickListener(IPermissionHintListener listener) {
        mListener = listener;
    }
}
