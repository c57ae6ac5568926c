/*
 * A RelativeLayout that creates a ToponBannerView for the same context and keeps it in view
 * without adding it as a child. The listener, load and hide methods have empty bodies.
 */
package com.qq.ads.bannerad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.ads.topon.toponBannerad.ToponBannerView;
import com.qq.control.Interface.BannerAdListener;

public class BannerView extends RelativeLayout {
    RelativeLayout view=null;

    public BannerView(Context context) {
        super(context);
        view=new ToponBannerView(context);
    }

    public void setBannerListener(BannerAdListener bannerAdListener){

    }

    public void loadBanner(Activity activity, String placement, ViewGroup viewGroup, String tech, String adFormatType){

    }

    public void hideBanner(){

    }
}
