/*
 * Provider-neutral user profile in which only pt is required and every other field has a default.
 */
package com.dream.house.design.makeover.match.signIn

data class UnionUser(
    val pt: String,
    val openId: String = "",
    val nickName: String = "",
    val profileUrl: String = "",
    val province: String = "",
    val city: String = "",
    val gender: Int = -1,
    val unionId: String = ""
)
