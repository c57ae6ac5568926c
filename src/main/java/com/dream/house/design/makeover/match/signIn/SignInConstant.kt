/*
 * Request code, result codes and intent extra keys shared between callers and the sign-in
 * activity.
 */
package com.dream.house.design.makeover.match.signIn

object SignInConstant {
    const val GSO_SIGN_IN_REQ_CODE = 200

    /**
     * Values stored under KEY_RESULT_CODE.
     */
    const val SUCCESS = 0
    const val ERROR = 1
    const val CANCEL = 2

    const val KEY_REQ_CODE = "signIn_req_code"

    const val KEY_RESULT_CODE = "signIn_result_code"
    const val KEY_RESULT_MSG = "signIn_result_msg"
    const val KEY_RESULT_JSON = "signIn_result_json"

    const val KEY_LOGIN_TYPE = "signIn_type"



}
