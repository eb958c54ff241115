/*
 * Builds the update-available list item for one UpdateInfo. The version name fills the message
 * string and the notes appear under it. The view model and the observed update state go on to
 * UpdateAccentContent, which draws the card's trailing buttons.
 */
package com.sylavo.expensecapture.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.ui.common.AccentInfoCard
import com.sylavo.expensecapture.update.UpdateInfo
import com.sylavo.expensecapture.update.UpdateUiState
import com.sylavo.expensecapture.update.UpdateViewModel

/**
 * "Update available" card shown as a lazy list item; blank release notes
 * are left out of the card.
 */
private class UpdateItemContent(
    private val update: UpdateInfo,
    private val updateViewModel: UpdateViewModel,
    private val updateState: State<UpdateUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A new UpdateAccentContent is created each time this item composes. It is cheap to create
        // because it keeps no state of its own and reads isDownloading from the State it is given.
        AccentInfoCard(
            icon = Icons.Filled.Download,
            accent = MaterialTheme.colorScheme.primary,
            message = stringResource(R.string.home_update_available, update.versionName),
            supporting = update.notes.ifBlank { null },
            trailing = UpdateAccentContent(updateViewModel, updateState),
        )
    }
}
