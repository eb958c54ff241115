/*
 * The outcome of a repository write, either a value or an error message; Failure is typed Nothing,
 * so it fits any T.
 */
package com.sylavo.expensecapture.splitpay.data

sealed class SplitPayResult<out T> {
    data class Success<T>(val value: T) : SplitPayResult<T>()
    data class Failure(val message: String) : SplitPayResult<Nothing>()
}
