/*
 * Shows the crash log and the SMS history scan summary in one list, with Rescan and Clear.
 * DiagnosticsViewModel reads the crash log as a flow from its DAO and keeps the scan counters,
 * read from Prefs, in a MutableStateFlow. rescan resets the stored scan data, runs the scanner and
 * then re-reads the counters. Clearing the log first goes through a confirmation dialog driven by
 * showClearConfirm.
 */
package com.sylavo.expensecapture.ui.diagnostics

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.CrashLogEntity
import com.sylavo.expensecapture.sms.SmsHistoryScanner
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date

/** The SMS history scan's last run: when (0: never), messages read and transactions captured. */
data class SmsScanState(val scannedAt: Long, val read: Int, val captured: Int)

/**
 * Takes App both for its database and as the context that Prefs reads from.
 */
class DiagnosticsViewModel(private val app: App) : ViewModel() {
    /**
     * The DAO flow is passed through as is; the screen supplies emptyList as its starting value.
     */
    val entries = app.database.crashLogDao().observeAll()
    /**
     * Read once at construction and refreshed only by rescan, so a scan run from elsewhere shows
     * up only after a rescan or a new view model.
     */
    val smsScanState = MutableStateFlow(scanState())

    /**
     * Reads the three stored values: the time of the last scan, the messages read and the
     * transactions captured.
     */
    private fun scanState() = SmsScanState(Prefs.getSmsScanAt(app), Prefs.getSmsScanRead(app), Prefs.getSmsScanCaptured(app))

    fun clearAll() {
        viewModelScope.launch { app.database.crashLogDao().clearAll() }
    }

    fun rescan() {
        // The steps run in order in one coroutine, so the counters are re-read only after the
        // scanner call has returned and the header shows this run's numbers.
        viewModelScope.launch {
            Prefs.resetSmsScan(app)
            SmsHistoryScanner.scanIfNeeded(app)
            smsScanState.value = scanState()
        }
    }
}

/** The crash log (warnings and errors) and the SMS scan state, with clear and rescan. */
@Composable
fun DiagnosticsScreen(app: App, onBack: () -> Unit) {
    // viewModel keeps the instance in the surrounding ViewModelStoreOwner; the lambda runs only
    // when none exists yet.
    val viewModel = viewModel { DiagnosticsViewModel(app) }
    val smsScanState = viewModel.smsScanState.collectAsState()
    // Shows an empty list, and so the empty message, until the DAO flow first emits.
    val entries = viewModel.entries.collectAsState(emptyList())
    val showClearConfirm = remember { mutableStateOf(false) }
    // Uses the default locale. It is remembered so the formatter is not rebuilt on every
    // recomposition.
    val dateFormat = remember { SimpleDateFormat("d MMM yyyy HH:mm:ss") }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Diagnostics") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding), content = DiagnosticsLazyListContent(viewModel, smsScanState, entries, dateFormat, showClearConfirm))
    }
    // Placed after the Scaffold so the dialog draws over the list.
    if (showClearConfirm.value) {
        AlertDialog(onDismissRequest = DismissClearConfirmAction(showClearConfirm), title = { Text("Clear the crash log?") },
            confirmButton = { TextButton(ClearAllAction(viewModel, showClearConfirm)) { Text("Clear") } },
            dismissButton = { TextButton(DismissClearConfirmAction(showClearConfirm)) { Text("Cancel") } })
    }
}

@Composable
internal fun SmsScanHeader(viewModel: DiagnosticsViewModel, smsScanState: State<SmsScanState>) {
    // 0 is the never-scanned marker, shown as "never" instead of an epoch date.
    val scan = smsScanState.value
    ListItem(
        headlineContent = { Text("SMS scan: " + if (scan.scannedAt == 0L) "never" else Date(scan.scannedAt).toString()) },
        supportingContent = { Text("${scan.read} messages read, ${scan.captured} captured") },
        trailingContent = { TextButton(viewModel::rescan) { Text("Rescan") } })
}

@Composable
internal fun EmptyCrashLogMessage() {
    ListItem(headlineContent = { Text("No crash log entries") })
}

@Composable
internal fun CrashLogEntryRow(entry: CrashLogEntity, dateFormat: SimpleDateFormat) {
    ListItem(
        overlineContent = { Text("${entry.level} · ${entry.tag} · ${dateFormat.format(Date(entry.timestampMillis))}") },
        headlineContent = { Text(entry.message) },
        supportingContent = entry.stackTrace?.let { { Text(it, maxLines = 6, style = MaterialTheme.typography.bodySmall) } })
}

@Composable
internal fun ClearEntriesFooter(showClearConfirm: MutableState<Boolean>) {
    // Only opens the confirmation; entries are cleared from the dialog's Clear button.
    TextButton({ showClearConfirm.value = true }) { Text("Clear log") }
}
