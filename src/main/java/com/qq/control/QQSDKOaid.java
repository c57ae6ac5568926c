/*
 * Holds the device OAID and loads an optional OAID module by reflection. loadMsaOaId must run
 * before initOAID, which otherwise only logs. The ID is read from memory and falls back to the
 * stored preference value.
 */
package com.qq.control;

import android.text.TextUtils;

import com.qq.control.Interface.IOaid;
import com.qq.control.Interface.InitOaidResult;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

/*
 * OAID相关逻辑
 */
public class QQSDKOaid {
    //OAID SDK
    private static final String INVOKE_OAID_CLASS_NAME               = "com.qq.oaid.OaIdHelp";

    private static QQSDKOaid QQSDKOAidInstance = null;

    IOaid mIOaId = null;

    //存储OaId实时值
    private String mOaId;


    public static QQSDKOaid instance() {
        if (QQSDKOAidInstance == null) {
            QQSDKOAidInstance = new QQSDKOaid();
        }
        return QQSDKOAidInstance;
    }

    public void setOaId(String oaId){
        mOaId = oaId;
    }

    public String getOaId(){

        // The in-memory value wins. When it is null or empty, the stored value is cached, and an
        // empty stored value is returned as it is.
        if(TextUtils.isEmpty(mOaId)) mOaId = Util_CommPrefers.getUserOaId();

        return mOaId;
    }

    protected void initOAID(InitOaidResult listener) {
        try {
            // If loadMsaOaId failed, the handle is null, so this only logs and the listener is
            // never called.
            if(null != mIOaId){
                mIOaId.init(listener);
            }else{
                Util_Loggers.LogE("initOAID not initialized yet...");
            }

        } catch (Exception exception) {
            Util_Loggers.LogE("OaId reflection exception Exception = " + exception.toString());
        }
    }

    protected void loadMsaOaId(){
        try {
            Class javaClass;
            javaClass = Class.forName(INVOKE_OAID_CLASS_NAME);
            mIOaId = (IOaid) javaClass.newInstance();
            // The handle is assigned before this call, so if loadMsaOaId throws, initOAID can
            // still use the module.
            mIOaId.loadMsaOaId();
        } catch (Exception exception) {
            Util_Loggers.LogE("OaId loadMsaOaId Exception = " + exception.toString());
        }
    }
}
