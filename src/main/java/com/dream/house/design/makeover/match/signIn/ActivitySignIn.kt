/*
 * Runs one Google or Facebook sign-in as a short-lived activity and hands the outcome back to the
 * caller as its activity result. Callers start it through the companion startLogIn, which stores
 * the type string and request code as extras. onCreate picks the provider from that type and
 * records it in signInType, which onActivityResult later reads to route the provider's reply.
 * Every path (success, cancel or error) ends in setSignInResult, which packs a code, a message and
 * an optional user JSON into the result intent and finishes the activity.
 */
package com.dream.house.design.makeover.match.signIn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException

class ActivitySignIn : Activity() {
    /**
     * Created only when Facebook sign-in starts and stays null for Google, which is why
     * onActivityResult reaches it with a safe call.
     */
    private var fbCallBackManager: CallbackManager? = null

    /**
     * Set once in onCreate and read in onActivityResult to choose which provider's result handling
     * runs; it stays null for an unsupported type.
     */
    private var signInType: SignInType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is compared with each enum's singInType string; a missing extra gives null and
        // falls through to the error branch.
        val loginType = intent.getStringExtra(SignInConstant.KEY_LOGIN_TYPE)
        if (loginType == SignInType.GOOGLE.singInType){
            signInType = SignInType.GOOGLE
            startGoogleLogIn()
        }else if (loginType == SignInType.FACEBOOK.singInType){
            signInType = SignInType.FACEBOOK
            startFacebookLogIn()
        }else {
            setSignInResult(SignInConstant.ERROR,"unsupported logIn type",null)
        }

    }

    /**
     * 开始fb登录
     */
    private fun startFacebookLogIn(){
        fbCallBackManager = CallbackManager.Factory.create()
        val fbLogInManager = SignInUtil.fbLogInManager
        // Clears any current Facebook session before a new login starts.
        fbLogInManager.logOut()
        // These callbacks fire only after onActivityResult forwards the result to
        // fbCallBackManager, so registration has to happen before logIn.
        fbLogInManager.registerCallback(fbCallBackManager, object : FacebookCallback<LoginResult>{
            override fun onCancel() {
                setSignInResult(SignInConstant.CANCEL,"fb callBack cancel",null)
            }

            override fun onError(error: FacebookException) {
                setSignInResult(SignInConstant.ERROR,error.message ?: "fb unknown error",null)
            }

            override fun onSuccess(result: LoginResult) {
                // Success does not finish the activity yet: a Graph request fetches the profile,
                // and that request's callback ends it.
                getFbUserWithToken(result.accessToken)
            }

        })
        // The email permission is what lets the profile request return the email later stored as
        // unionId.
        fbLogInManager.logIn(this, listOf("email", "public_profile"))
    }

    /**
     * 获取fb user 信息
     */
    private fun getFbUserWithToken(accessToken: AccessToken){
        val parameters = Bundle()
        // Lists the fields the me request should return; picture.type(large) yields the nested
        // picture.data.url read below.
        parameters.putString("fields", "email,id,name,gender,picture.type(large)")
        val request = GraphRequest.newMeRequest(accessToken){ jsonObject, response ->
            if (jsonObject != null){
                SignInUtil.printLog(jsonObject.toString())
                // A missing picture or data object yields null, and the avatar then becomes an
                // empty string.
                val picUrl = jsonObject.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
                // The Facebook id goes into openId and the email into unionId; province, city and
                // gender keep their UnionUser defaults.
                setSignInResult(SignInConstant.SUCCESS,"success",UnionUser(pt = "Facebook", openId = jsonObject.optString("id"), nickName =  jsonObject.optString("name"), profileUrl = picUrl ?: "", unionId = jsonObject.optString("email")))
            }else{
                setSignInResult(SignInConstant.ERROR,"fb account null",null)
            }
        }
        request.parameters = parameters
        // Asynchronous, so the activity stays open until the lambda above calls setSignInResult.
        request.executeAsync()
    }

    /**
     * 开始google登录
     */
    private fun startGoogleLogIn(){
        val googleLogInClient = SignInUtil.getGoogleLogInClient(this)
        // Signs out first so the account chooser appears instead of the last account being reused
        // silently.
        googleLogInClient.signOut()
        val signInIntent: Intent = googleLogInClient.signInIntent
        // The reply comes back to onActivityResult below.
        startActivityForResult(signInIntent, SignInConstant.GSO_SIGN_IN_REQ_CODE)
    }


    /**
     * 登录回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routing relies on signInType from onCreate, not on requestCode.
        when(signInType){
            SignInType.GOOGLE -> {
                val signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in fails or is cancelled; the catch
                    // turns that into ERROR with the exception message, so a Google cancel never
                    // reports CANCEL.
                    val result = signedInAccountFromIntent.getResult(ApiException::class.java)
                    if (result != null){
                        // Null account fields become empty strings; the Google email is stored as
                        // unionId.
                        val userInfoJson = UnionUser(pt = "Google", openId = result.id ?: "", nickName = result.displayName ?: "", profileUrl = result.photoUrl?.toString() ?: "",unionId = result.email ?: "")
                        setSignInResult(SignInConstant.SUCCESS,"success",userInfoJson)
                    }else{
                        setSignInResult(SignInConstant.ERROR,"google account null",null)
                    }
                }catch (e: Exception){
                    setSignInResult(SignInConstant.ERROR,e.message ?: "google unknown error",null)
                }
            }
            SignInType.FACEBOOK -> {
                // Hands the result to the Facebook SDK, which then calls one of the callbacks
                // registered in startFacebookLogIn.
                fbCallBackManager?.onActivityResult(requestCode,resultCode,data)
            }
            else -> {
                setSignInResult(SignInConstant.ERROR,"unsupported signIn type",null)
            }
        }
    }

    /**
     * 登录结果
     */
    private fun setSignInResult(@SignInResultCode code : Int, msg : String, user : UnionUser?){
        SignInUtil.printLog("${code}==${msg}==${user}")
        val intentReq = Intent()
        // This is the number the caller passed to startLogIn; when the extra is absent it reads
        // -1, no result is set and the activity only finishes.
        val reqCode = intent.getIntExtra(SignInConstant.KEY_REQ_CODE,-1)
        if (reqCode != -1){
            if (user != null){
                // Only the success paths pass a user, so the JSON extra is present only with
                // SUCCESS.
                intentReq.putExtra(SignInConstant.KEY_RESULT_JSON, SignInUtil.getUserInfoData(user))
            }
            intentReq.putExtra(SignInConstant.KEY_RESULT_CODE,code)
            intentReq.putExtra(SignInConstant.KEY_RESULT_MSG,msg)
            setResult(reqCode,intentReq)
        }
        // Reached on every outcome, so each launch yields at most one result.
        finish()
    }

    /**
     * 禁用返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes every key event, back included, so the key cannot close the
        // activity in the middle of a sign-in.
        return true
    }

    /**
     * 活动启动
     */
    companion object {
        /**
         * The same reqCode is both stored as an extra and used for startActivityForResult, so the
         * caller's onActivityResult sees it as requestCode.
         */
        fun startLogIn(reqCode: Int, type: SignInType, activity: Activity){
            val intent = Intent(activity, ActivitySignIn::class.java)
            intent.putExtra(SignInConstant.KEY_LOGIN_TYPE,type.singInType)
            intent.putExtra(SignInConstant.KEY_REQ_CODE,reqCode)
            activity.startActivityForResult(intent,reqCode)
        }
    }

}
