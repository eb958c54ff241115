package com.sylavo.expensecapture.export

/** Outcome of a restore operation. */
sealed class RestoreResult {
    object Success : RestoreResult()

    object InvalidFile : RestoreResult()

    /**
     * Failed carries a message for any error other than an invalid file.
     */
    data class Failed(val message: String) : RestoreResult()
}
