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
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import java.time.LocalDate
import java.time.ZoneId

/** Today's spend, tasks done today and habits done today. */
@Composable
fun NightSummaryScreen(app: App, onBack: () -> Unit) {
    val db = app.database
    val rows by produceState(emptyList<Pair<String, String>>()) {
        val today = LocalDate.now()
        val from = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val to = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val tasks = db.taskDao().getAll().count { it.done && (it.completedAt ?: 0L) in from until to }
        val habits = db.habitDao().getChecks().count { it.epochDay == today.toEpochDay() }
        value = listOf(
            "Spent today" to "₹%.2f".format(db.transactionDao().sumBetween(TransactionDirection.DEBIT, from, to)),
            "Tasks done" to "$tasks",
            "Habits done" to "$habits of ${db.habitDao().getAll().size}",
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
