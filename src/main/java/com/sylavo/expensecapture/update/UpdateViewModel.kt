/*
 * Holds the update state a screen observes. A check runs once when the model is created, and its
 * result becomes the available update. installUpdate acts only when an update is set, and keeps
 * isDownloading true while the download-and-install call runs. refresh and dismiss replace the
 * whole state object.
 */
package com.sylavo.expensecapture.update

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(private val context: Context) : ViewModel() {

    private val _uiState = MutableStateFlow(UpdateUiState())
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val update = UpdateChecker.checkForUpdate(context)
            _uiState.value = UpdateUiState(available = update)
        }
    }

    fun installUpdate() {
        val current = _uiState.value
        // Returns silently when no update is known, so a call made before the first check finishes
        // does nothing.
        val update = current.available ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDownloading = true)
            try {
                UpdateChecker.downloadAndLaunchInstall(context, update)
            } finally {
                // This is in a finally block, so the flag is cleared even if the download throws
                // or the coroutine is cancelled.
                _uiState.value = _uiState.value.copy(isDownloading = false)
            }
        }
    }

    /** Runs the update check again. */
    fun refresh() {
        viewModelScope.launch {
            // Building a fresh state here also resets isDownloading and any other field to its
            // default.
            _uiState.value = UpdateUiState(available = UpdateChecker.checkForUpdate(context))
        }
    }

    fun dismiss() {
        _uiState.value = UpdateUiState(available = null)
    }
}
