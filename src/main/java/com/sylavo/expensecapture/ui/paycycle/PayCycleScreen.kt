/*
 * Shows the pay day preference, the cycle it produces, and the debit total inside that cycle, with
 * a dialog to change the pay day. The cycle start comes from payCycleStart for the stored day and
 * today, and the end is one month later. The spend is summed over that range in a producer keyed
 * on the start.
 */
package com.sylavo.expensecapture.ui.paycycle

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.util.Prefs
import com.sylavo.expensecapture.util.payCycleStart
import com.sylavo.expensecapture.util.startMillis
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The pay day setting and the cycle it gives: from the latest pay day up to the next, and its spend. */
@Composable
fun PayCycleScreen(app: App, onBack: () -> Unit) {
    var payDay by remember { mutableIntStateOf(Prefs.getPayDay(app)) }
    var editing by remember { mutableStateOf(false) }
    val today = LocalDate.now()
    val start = payCycleStart(payDay, today)
    val end = start.plusMonths(1)
    // Sums debits between the start's and the end's millis, and reruns only when start changes,
    // such as after a saved pay day moves the cycle.
    val spent by produceState(0.0, start) {
        value = app.database.transactionDao().sumBetween(TransactionDirection.DEBIT,
            start.startMillis(), end.startMillis())
    }
    val fmt = DateTimeFormatter.ofPattern("d MMM yyyy")
    Scaffold(topBar = {
        TopAppBar(title = { Text("Pay cycle") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item { ListItem(headlineContent = { Text("Pay day: $payDay") }, trailingContent = { TextButton({ editing = true }) { Text("Change") } }) }
            item {
                // The end shown is the day before the next cycle start. Day numbering is 1-based:
                // a start on the 25th with today the 27th gives Day 3. The total is the number of
                // days from start to end.
                ListItem(headlineContent = { Text("From ${start.format(fmt)} to ${end.minusDays(1).format(fmt)}") },
                    supportingContent = { Text("Day ${ChronoUnit.DAYS.between(start, today) + 1} of ${ChronoUnit.DAYS.between(start, end)}") })
            }
            item { ListItem(headlineContent = { Text("Spent this cycle") }, trailingContent = { Text(rupees(spent)) }) }
        }
    }
    if (editing) {
        // Remembered inside the if, so the field restarts from the current pay day each time the
        // dialog opens.
        var day by remember { mutableStateOf(payDay.toString()) }
        // Only 1 to 28 is accepted. 29 or non-numeric input gives null, which disables Save.
        val dayValue = day.toIntOrNull()?.takeIf { it in 1..28 }
        AlertDialog(onDismissRequest = { editing = false }, title = { Text("Pay day") },
            text = { OutlinedTextField(day, { day = it }, label = { Text("Day of month (1-28)") }) },
            confirmButton = {
                TextButton({
                    Prefs.setPayDay(app, dayValue!!)
                    // Reads the day back from the preferences, so the screen shows what was
                    // actually stored.
                    payDay = Prefs.getPayDay(app)
                    editing = false
                }, enabled = dayValue != null) { Text("Save") }
            },
            dismissButton = { TextButton({ editing = false }) { Text("Cancel") } })
    }
}
