/*
 * A popup that fills the screen and is inflated from pop_permission_access. Its allow and reject
 * buttons both report to the one listener. Neither button dismisses the popup, so the listener
 * decides when it closes.
 */
package com.dream.house.design.makeover.match.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dream.house.design.makeover.match.R;

/**
 * Full-screen popup that explains the permissions, with an allow and a reject button.
 */
public class PermissionAccessPop extends PopupWindow {

    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }

    /**
     * This is null until setClickListener is called, and any tap made before then is ignored.
     */
    private IPermissionAccessListener mListener;

    public PermissionAccessPop(Activity activity) {
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // window size comes from the MATCH_PARENT arguments.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_permission_access, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View root = getContentView();
        root.findViewById(R.id.btn_allow).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickAllow();
            }
        });
        root.findViewById(R.id.btn_reject).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickReject();
            }
        });
    }

    public void setClickListener(IPermissionAccessListener listener) {
        mListener = listener;
    }
}
