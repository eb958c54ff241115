/*
 * Acts as a no-argument callback that sets the shared delete-confirmation flag back to false.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmAction(
  private val showDeleteConfirmDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showDeleteConfirmDelegate.value = false
  }
}
