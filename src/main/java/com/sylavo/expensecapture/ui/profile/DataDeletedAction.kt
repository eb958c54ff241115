/*
 * Function object that forwards each invocation to the wrapped callback.
 */
package com.sylavo.expensecapture.ui.profile

/** Callback after data deleted. */
internal class DataDeletedAction(private val onDataDeleted: () -> Unit) : () -> Unit {

    override operator fun invoke() {
        onDataDeleted()
    }
}
