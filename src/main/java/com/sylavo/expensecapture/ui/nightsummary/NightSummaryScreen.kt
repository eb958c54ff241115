/*
 * Shows a three-row summary of the current day: spend, tasks done, and habits done against the
 * habit total. The figures are loaded once in a producer coroutine from the day summary and the
 * habit DAO, then drawn as label and value rows under a top bar with a back arrow.
 */
package com.sylavo.expensecapture.ui.nightsummary

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.notifications.CrossPillarNotificationChecks
import com.sylavo.expensecapture.ui.common.rupees

/** Today's spend, tasks done today and habits done today. */
@Composable
fun NightSummaryScreen(app: App, onBack: () -> Unit) {
    val db = app.database
    // Starts as an empty list and is filled once when the screen enters composition. With no keys,
    // it does not reload if the database changes while the screen is open.
    val rows by produceState(emptyList<Pair<String, String>>()) {
        val day = CrossPillarNotificationChecks.daySummary(db)
        // The habit row reads done against every stored habit, so 3 done of 5 habits shows "3 of
        // 5".
        value = listOf(
            "Spent today" to rupees(day.spent),
            "Tasks done" to "${day.tasksDone}",
            "Habits done" to "${day.habitsDone} of ${db.habitDao().getAll().size}",
        )
    }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Your day") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            items(rows) { (label, value) -> ListItem(headlineContent = { Text(label) }, trailingContent = { Text(value) }) }
        }
    }
}
