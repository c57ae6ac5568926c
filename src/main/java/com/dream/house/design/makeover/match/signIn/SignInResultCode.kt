/*
 * Marks Int parameters meant to carry one of the SignInConstant result codes.
 */
package com.dream.house.design.makeover.match.signIn

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class SignInResultCode
