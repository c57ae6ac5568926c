/*
 * Entry point and helpers for the sign-in flow. logIn launches ActivitySignIn, which takes its
 * Facebook login manager and Google client from here. That activity also uses getUserInfoData to
 * turn the resulting user into the JSON string it returns to the caller.
 */
package com.dream.house.design.makeover.match.signIn

import android.app.Activity
import android.util.Base64
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SignInUtil {
    /**
     * fb manager
     */
    internal val fbLogInManager : LoginManager
        get() {
            // A getter, so each access goes through LoginManager.getInstance.
            return LoginManager.getInstance()
        }

    /**
     * 登录调用
     */
    @JvmStatic
    fun logIn(reqCode: Int, type: SignInType, activity: Activity) {
        ActivitySignIn.startLogIn(reqCode, type, activity)
    }

    /**
     * google 登录 client
     */
    internal fun getGoogleLogInClient(activity: Activity) : GoogleSignInClient {
        // Default sign-in plus the email scope, whose value becomes unionId.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(activity, gso)
    }



    /**
     * base64编码
     */
    @JvmStatic
    internal fun base64Encode(str: String): String {
        // NO_WRAP keeps the output on one line, and the replacements then swap '/', '+' and '='
        // for '|', '_' and '@'; for example, "a" encodes to "YQ==" and is returned as "YQ@@".
        return String(Base64.encode(str.toByteArray(), Base64.NO_WRAP))
            .replace("/","|")
            .replace("+","_")
            .replace("=","@")
    }

    @JvmStatic
    internal fun getUserInfoData(unionUser: UnionUser): String {
        // The JSON keys differ from the property names (openid, Nickname, AvatarURL, unionid), and
        // only the nickname is Base64-encoded.
        val obj = JSONObject()
        obj.put("pt",unionUser.pt)
        obj.put("openid",unionUser.openId)
        obj.put("Nickname", base64Encode(unionUser.nickName))
        obj.put("AvatarURL",unionUser.profileUrl)
        obj.put("Province",unionUser.province)
        obj.put("City",unionUser.city)
        obj.put("Gender",unionUser.gender)
        obj.put("unionid",unionUser.unionId)
        return obj.toString()
    }

    @JvmStatic
    fun printLog(msg: Any){
    }
}
