package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.family.data.EventStreamRepository
import com.sylavo.expensecapture.family.model.FamilyEvent
import com.sylavo.expensecapture.family.ui.FamilyScaffold
import java.text.DateFormat
import java.util.Date

/** The activity feed ("family_notifications/{id}"): the family's events, newest first. */
@Composable
fun FamilyActivityScreen(familyId: String, onBack: () -> Unit) {
    val events = rememberEvents(familyId)
    FamilyScaffold("Family activity", onBack) {
        items(events.value, key = { it.id }) { EventRow(it, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)) }
    }
}

/** The family's dated items (the event feed) grouped by day. */
@Composable
fun FamilyCalendarScreen(familyId: String, onBack: () -> Unit) {
    val events = rememberEvents(familyId)
    FamilyScaffold("Family calendar", onBack) {
        events.value.groupBy { DateFormat.getDateInstance(DateFormat.FULL).format(Date(it.timestamp)) }.forEach { (day, list) ->
            item { Text(day, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(16.dp)) }
            items(list, key = { it.id }) { EventRow(it, DateFormat.getTimeInstance(DateFormat.SHORT)) }
        }
    }
}

@Composable
private fun rememberEvents(familyId: String): State<List<FamilyEvent>> =
    remember(familyId) { EventStreamRepository().observe(familyId) }.collectAsState(emptyList())

@Composable
private fun EventRow(e: FamilyEvent, time: DateFormat) = ListItem(
    headlineContent = { Text("${e.actorName}: ${e.type.replace('_', ' ')}") },
    supportingContent = { Text((e.data.values + time.format(Date(e.timestamp))).joinToString(" · ")) },
)
