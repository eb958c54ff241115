package com.sylavo.expensecapture.family.data

import kotlin.coroutines.cancellation.CancellationException

sealed class FamilyResult<out T> {
    data class Success<T>(val value: T) : FamilyResult<T>()
    data class Failure(val message: String) : FamilyResult<Nothing>()
}

/** Runs [block], turning an exception into a Failure with its message. */
internal suspend fun <T> familyResult(block: suspend () -> T): FamilyResult<T> = try {
    FamilyResult.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    FamilyResult.Failure(e.message ?: "Something went wrong")
}
