/*
 * Shows one screen with two ways to protect local data: a file backup or restore the user drives
 * through the system file picker, and a Google Drive section for signing in, backing up and
 * restoring. Compose state holders hold busy flags, messages and dialog switches for each section.
 * Some are handed, as holders, to helper calls declared elsewhere so those calls can change them.
 * Both restore paths go through a confirmation dialog and finish with restartApp, which relaunches
 * the app and ends the current process.
 */
package com.sylavo.expensecapture.ui.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.export.DriveBackupRepository
import com.sylavo.expensecapture.export.DriveBackupWorker
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import kotlinx.coroutines.launch

/**
 * Manual backup/restore screen: back up the local data to a file, or restore from a file the user picks.
 * A Google Drive section lets the user sign in, which schedules a periodic Drive backup, and restore from Drive.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupRestoreScreen(app: App, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The flag is kept both as a State holder and as a delegated var, so this function and helpers
    // given the holder read and write the same value. Several state values below follow the same
    // pattern.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    // No code in this function sets this URI or sets confirmRestore to true. Both holders are
    // passed to RestoreLauncherJob, and the confirmation dialog at the bottom reads them.
    val pendingRestoreUriState = remember { mutableStateOf<Uri?>(null) }
    val pendingRestoreUri by pendingRestoreUriState
    val confirmRestoreState = remember { mutableStateOf(false) }
    var confirmRestore by confirmRestoreState

    // remember evaluates isSignedIn only on the first composition. After that, only the sign-in
    // callback and "Turn off sync" change this flag.
    var driveSignedIn by remember { mutableStateOf(DriveBackupRepository.isSignedIn(context)) }
    val driveBusyState = remember { mutableStateOf(false) }
    var driveBusy by driveBusyState
    val driveMessageState = remember { mutableStateOf<String?>(null) }
    var driveMessage by driveMessageState
    val confirmDriveRestoreState = remember { mutableStateOf(false) }
    var confirmDriveRestore by confirmDriveRestoreState

    // The callback runs when the sign-in activity returns. The periodic Drive backup is scheduled
    // only when an account comes back from the result. Otherwise the flag stays false and the
    // reason is shown in the Drive section.
    val driveSignInLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val account = DriveBackupRepository.accountFromSignInResult(result.data)
        if (account != null) {
            driveSignedIn = true
            driveMessage = null
            DriveBackupWorker.schedulePeriodic(context)
        } else {
            driveMessage = "Couldn't sign in to Google Drive"
        }
    }

    // OpenDocument gives null when the user closes the picker without choosing a file. In that
    // case nothing changes and busy is never set.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy = true
        scope.launch {
            try {
                // Opening and at once closing the stream checks that the picked file can be read
                // before anything else happens. If openInputStream returns null, the elvis throws,
                // and the catch turns that into "Error: Couldn't open that file".
                context.contentResolver.openInputStream(uri)?.close()
                    ?: throw IllegalStateException("Couldn't open that file")
                // The job is invoked with this coroutine's scope. It is given the holders for
                // busy, pending URI, confirmation and message, so it can stage the restore for the
                // dialog below. The finally still clears busy when it returns or throws.
                RestoreLauncherJob(uri, context, busyState, pendingRestoreUriState, confirmRestoreState, messageState)(this)
            } catch (e: Exception) {
                message = "Error: ${e.message}"
            } finally {
                busy = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Backup & restore") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Everything on this device - every transaction, budget, task, and habit - lives only on this phone. Back up " +
                    "regularly so a lost or broken phone doesn't mean losing your history. Nothing here ever goes to a server - you " +
                    "choose where the backup file is saved or shared.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Both file buttons share the busy flag, so a backup and a restore cannot start over
            // each other from this screen. The flag is cleared in finally on success, error result
            // or exception.
            Button(
                onClick = {
                    scope.launch {
                        busy = true
                        message = null
                        try {
                            val result = BackupRestoreRepository.createAndSaveBackup(context)
                            // The save result decides the message. When saving to a folder is not
                            // possible, the file stays in app storage and a share chooser is
                            // opened, so the user can still pick a place for it.
                            when (result.kind) {
                                BackupSaveResult.Kind.SAVED_TO_FOLDER -> message = "Backup saved: ${result.fileName}"
                                BackupSaveResult.Kind.FALLBACK_SHARE_SHEET -> {
                                    message = "Saved to app storage (Downloads unavailable here)"
                                    context.startActivity(Intent.createChooser(BackupRestoreRepository.shareChooserIntent(result), "Save backup file"))
                                }
                                BackupSaveResult.Kind.ERROR -> message = result.errorMessage
                            }
                        } catch (e: Exception) {
                            message = "Backup failed: ${e.message}"
                        } finally {
                            busy = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Back up now") }
            OutlinedButton(
                onClick = {
                    message = null
                    restoreLauncher.launch(arrayOf("application/json", "*/*"))
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Restore from a backup file") }
            // The spinner and the disabled buttons follow the same busy flag, so they appear and
            // clear together.
            if (busy) CircularProgressIndicator(modifier = Modifier.padding(top = 8.dp))
            message?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("Sync backups to Google Drive", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Automatically keeps your last backups in your own Google Drive - not Google's or anyone else's servers. Backups are " +
                            "encrypted on this phone first, and this app is excluded from Android's automatic system backup so the two never " +
                            "leak your data around the lock screen. You can turn sync off and delete everything sent so far at any time.",
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    // The section changes between a sign-in button and the signed-in controls
                    // purely from driveSignedIn. Flipping that flag makes the next recomposition
                    // draw the other branch.
                    if (!driveSignedIn) {
                        Button(
                            onClick = driveSignInAction(driveSignInLauncher, context),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Sign in to Google") }
                    } else {
                        val account = GoogleSignIn.getLastSignedInAccount(context)
                        Text(
                            "Signed in${account?.email?.let { " as $it" } ?: ""}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Button(
                            onClick = backupNowAction(scope, driveBusyState, driveMessageState, context, app),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !driveBusy,
                        ) { Text("Back up to Google Drive now") }
                        OutlinedButton(
                            onClick = driveRestoreConfirmAction(driveMessageState, confirmDriveRestoreState),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !driveBusy,
                        ) { Text("Restore from Google Drive") }
                        // driveSignedIn goes back to false only if signOutAndForget returns
                        // normally. On an exception the user stays shown as signed in, and the
                        // error appears under the section.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    driveBusy = true
                                    driveMessage = null
                                    try {
                                        DriveBackupWorker.signOutAndForget(context)
                                        driveSignedIn = false
                                    } catch (e: Exception) {
                                        driveMessage = "Couldn't sign out: ${e.message}"
                                    } finally {
                                        driveBusy = false
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !driveBusy,
                        ) {
                            Text(
                                "Turn off sync",
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                    driveMessage?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }

    // While driveBusy is true, tapping outside the dialog does nothing and both buttons are
    // disabled, so the dialog stays up until the restore call finishes.
    if (confirmDriveRestore) {
        AlertDialog(
            onDismissRequest = { if (!driveBusy) confirmDriveRestore = false },
            title = { Text("Replace everything on this device?") },
            text = {
                Text(
                    "Downloading your newest backup from Google Drive and restoring it will permanently overwrite " +
                        "EVERYTHING currently on this device - every transaction, budget, task, and habit - with that backup. This " +
                        "cannot be undone. Back up first if you might want to come back to what's here now.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            driveBusy = true
                            driveMessage = null
                            try {
                                val result = DriveBackupWorker.runRestoreNow(context)
                                // The dialog is closed only after runRestoreNow returns. If the
                                // call throws instead, confirmDriveRestore stays true and the
                                // dialog remains open while the error is set in driveMessage.
                                confirmDriveRestore = false
                                if (result.success) {
                                    // A successful Drive restore relaunches the app. A failed
                                    // result leaves the app running and shows result.error in the
                                    // Drive section.
                                    restartApp(context)
                                } else {
                                    driveMessage = result.error
                                }
                            } catch (e: Exception) {
                                driveMessage = "Restore from Google Drive failed: ${e.message}"
                            } finally {
                                driveBusy = false
                            }
                        }
                    },
                    enabled = !driveBusy,
                ) { Text("Restore", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDriveRestore = false }, enabled = !driveBusy) { Text("Cancel") }
            },
        )
    }

    // Restoring replaces all local data, so the picked file is only restored after confirmation.
    if (confirmRestore) {
        // Unlike the Drive dialog, this one closes as soon as Restore is tapped. Progress and
        // errors then show in the main section through busy and message.
        AlertDialog(
            onDismissRequest = { confirmRestore = false },
            title = { Text("Replace everything on this device?") },
            text = {
                Text(
                    "Restoring this backup will permanently overwrite EVERYTHING currently on this device - every transaction, budget, " +
                        "task, and habit - with what's in the backup file. This cannot be undone. Back up first if you might want to " +
                        "come back to current data.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val uri = pendingRestoreUri ?: return@TextButton
                        confirmRestore = false
                        scope.launch {
                            busy = true
                            message = null
                            try {
                                // The file is opened again here because the earlier check closed
                                // its stream. The new stream goes to restoreFromFile, and the app
                                // restarts only if that call returns without throwing.
                                val source = context.contentResolver.openInputStream(uri)
                                    ?: throw IllegalStateException("Couldn't open that file")
                                BackupRestoreRepository.restoreFromFile(context, source)
                                restartApp(context)
                            } catch (e: Exception) {
                                message = "Restore failed: ${e.message}"
                            } finally {
                                busy = false
                            }
                        }
                    },
                ) { Text("Restore", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRestore = false }) { Text("Cancel") }
            },
        )
    }
}

/**
 * Relaunches the app's launcher activity in a fresh task and ends the current process.
 */
internal fun restartApp(context: Context) {
    val pm = context.packageManager
    // getLaunchIntentForPackage gives the intent that opens this package's launcher activity. Only
    // its component is used to build the restart intent.
    val intent = pm.getLaunchIntentForPackage(context.packageName)
    // makeRestartActivityTask builds an intent for that component's main activity that starts a
    // new task and clears the existing one.
    val restartIntent = Intent.makeRestartActivityTask(intent?.component)
    context.startActivity(restartIntent)
    // Ending the process right after starting the activity means the relaunched app starts in a
    // new process, so nothing held in memory from before the restore carries over.
    Runtime.getRuntime().exit(0)
}
