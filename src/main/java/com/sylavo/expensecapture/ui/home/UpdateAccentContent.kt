/*
 * Draws the trailing row of the update card. The row has a download button that calls
 * installUpdate, a small spinner while a download runs, and a retry button that calls refresh.
 * Both buttons act through the shared UpdateViewModel. The isDownloading flag from the observed
 * state sets whether the download button is enabled and whether the spinner shows.
 */
package com.sylavo.expensecapture.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.update.UpdateUiState
import com.sylavo.expensecapture.update.UpdateViewModel

/**
 * The class holds the State object rather than a copied value, so reading value inside invoke
 * makes Compose redraw this row when isDownloading changes. The ColumnScope argument is never
 * used.
 */
internal class UpdateAccentContent(
    private val updateViewModel: UpdateViewModel,
    private val updateState: State<UpdateUiState>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Disabled while downloading, so repeat taps cannot call installUpdate() again until the
            // state clears.
            TextButton(
                onClick = { updateViewModel.installUpdate() },
                enabled = !updateState.value.isDownloading,
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
            ) { Text(stringResource(R.string.update_download)) }
            // Progress spinner next to the download button while a download runs
            if (updateState.value.isDownloading) {
                Spacer(Modifier.width(8.dp))
                CircularProgressIndicator(Modifier.size(16.dp))
            }
            // Retry has no enabled condition, so refresh can still be called while a download is
            // in progress.
            TextButton(
                onClick = { updateViewModel.refresh() },
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
            ) { Text(stringResource(R.string.action_retry)) }
        }
    }
}
