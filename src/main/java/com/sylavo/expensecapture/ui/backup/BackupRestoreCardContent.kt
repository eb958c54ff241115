/*
 * Draws the body of the Google Drive backup card from state holders the caller owns, so reading
 * their .value here makes the card redraw whenever they change. driveSignedIn chooses between the
 * signed-in controls and a single sign-in button. driveBusy disables the signed-in buttons and
 * shows a spinner, and driveMessage shows status text. The click handlers come from helper
 * functions that receive these same holders, so any value they write to them shows up here.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.BackupRestoreCardContent(
    driveSignedIn: MutableState<Boolean>,
    driveBusy: MutableState<Boolean>,
    scope: CoroutineScope,
    driveMessage: MutableState<String?>,
    context: Context,
    app: App,
    showDriveRestoreConfirm: MutableState<Boolean>,
    driveSignInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // This inner Column adds 16dp padding and 12dp gaps inside the caller's ColumnScope.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Automatic backup to Google Drive", style = MaterialTheme.typography.titleMedium)
        // The description text changes with the sign-in state, so it changes as soon as
        // driveSignedIn flips.
        Text(
            if (driveSignedIn.value)
                "Backs up automatically once a day over Wi-Fi. Only this app's own backup files are touched - nothing else in your Drive."
            else
                "Sign in once, and this app backs itself up to your own Google Drive automatically - no more remembering to tap \"Back up now.\"",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )

        // All three signed-in buttons are disabled while driveBusy is true, so none of them can
        // start while another operation is running.
        if (driveSignedIn.value) {
            Button(
                onClick = backupNowAction(scope, driveBusy, driveMessage, context, app),
                modifier = Modifier.fillMaxWidth(),
                enabled = !driveBusy.value,
            ) { Text("Back up now") }

            OutlinedButton(
                onClick = remember { driveRestoreConfirmAction(driveMessage, showDriveRestoreConfirm) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !driveBusy.value,
            ) { Text("Restore from Google Drive") }

            TextButton(
                onClick = driveSignOutAction(context, driveSignedIn, driveMessage),
                modifier = Modifier.fillMaxWidth(),
                enabled = !driveBusy.value,
            ) { Text("Disconnect Google Account") }
        } else {
            // This button has no enabled flag, so it stays clickable while driveBusy is true.
            Button(
                onClick = driveSignInAction(driveSignInLauncher, context),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Sign in with Google") }
        }

        // The spinner shows in either branch whenever driveBusy is true.
        if (driveBusy.value) CircularProgressIndicator(modifier = Modifier.padding(top = 4.dp))
        // A null message draws nothing. Any non-null text is shown in the error colour, whatever
        // it says.
        driveMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}
