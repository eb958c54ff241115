/*
 * Converts the dates picked in two date pickers into a local-time export window, then launches the
 * export in a coroutine. The end picker closes on every confirm, even if a date is missing.
 */
package com.sylavo.expensecapture.ui.profile

import android.content.Context
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.App
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm export for date range. */
internal class ExportRangeConfirmClick(
    private val endPickerState: DatePickerState,
    private val coroutineScope: CoroutineScope,
    private val exportRangeStartMillis: MutableState<Long?>,
    private val showExportEndPicker: MutableState<Boolean>,
    private val app: App,
    private val context: Context
) : () -> Unit {

    override operator fun invoke() {
        val startMillis = exportRangeStartMillis.value
        val endMillis = endPickerState.selectedDateMillis
        showExportEndPicker.value = false
        // With either date unset, nothing is exported.
        if (startMillis == null || endMillis == null) return
        val zone = ZoneId.systemDefault()
        // Picker millis are UTC midnight; map the picked days onto local-day boundaries.
        val startDate = Instant.ofEpochMilli(startMillis).atZone(ZoneOffset.UTC).toLocalDate()
        val endDate = Instant.ofEpochMilli(endMillis).atZone(ZoneOffset.UTC).toLocalDate()
        val rangeStart = startDate.atStartOfDay(zone).toInstant().toEpochMilli()
        // One day is added so the window ends at the next local midnight and covers the whole end
        // day; the same start and end date gives one local day.
        val rangeEndExclusive = endDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        coroutineScope.launch { exportExpensesInRange(app, rangeStart, rangeEndExclusive, context) }
    }
}
