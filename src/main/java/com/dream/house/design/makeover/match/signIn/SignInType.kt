/*
 * Sign-in providers, each mapped to its login-type extra string.
 */
package com.dream.house.design.makeover.match.signIn

enum class SignInType(val singInType: String) {
    GOOGLE("google"),
    FACEBOOK("facebook"),
    NULL("")
}
