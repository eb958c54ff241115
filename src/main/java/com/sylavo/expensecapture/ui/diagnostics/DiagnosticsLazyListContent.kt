/*
 * Fills a lazy list for the diagnostics screen. The SMS scan header always comes first. After it
 * comes either an empty-log message or one row per crash log entry followed by a footer for
 * clearing. The footer shares the confirmation flag with the two action classes that later lower
 * it.
 */
package com.sylavo.expensecapture.ui.diagnostics

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sylavo.expensecapture.data.db.entity.CrashLogEntity
import java.text.SimpleDateFormat

internal class DiagnosticsLazyListContent(
    private val viewModel: DiagnosticsViewModel,
    private val smsScanState: State<SmsScanState>,
    private val entries: State<List<CrashLogEntity>>,
    private val dateFormat: SimpleDateFormat,
    private val showClearConfirm: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope
    ) {
        lazyColumn.item {
            SmsScanHeader(viewModel, smsScanState)
        }
        // With no entries the footer is left out as well, so clearing can't be requested on an
        // empty log.
        if (entries.value.isEmpty()) {
            lazyColumn.item {
                EmptyCrashLogMessage()
            }
        } else {
            // Reads the list once so the rows and their keys come from the same list.
            val items = entries.value
            lazyColumn.items(
                items = items,
                key = { it.id },
                itemContent = { entry -> CrashLogEntryRow(entry, dateFormat) }
            )
            lazyColumn.item {
                ClearEntriesFooter(showClearConfirm)
            }
        }
    }
}
