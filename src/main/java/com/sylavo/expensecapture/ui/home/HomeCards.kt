/*
 * Stateless building blocks of the home dashboard. Each card takes values that are already
 * computed, plus callbacks, and keeps no state of its own. HomeCard gives the shared
 * surface-coloured card with 16dp padding and 8dp gaps, and Title draws a string resource in
 * titleSmall. The banner-like items (update, offline, permissions, attention, insight) reuse
 * AccentInfoCard with different icons and accent colours.
 */
package com.sylavo.expensecapture.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.ui.common.AccentInfoCard
import com.sylavo.expensecapture.ui.common.ActionTile
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.ui.ledger.TransactionRow
import com.sylavo.expensecapture.update.UpdateInfo

/**
 * Every home card uses the full width, with its content stacked in a padded column.
 */
@Composable
private fun HomeCard(content: @Composable () -> Unit) = Card(
    Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() } }

@Composable
private fun Title(id: Int) = Text(stringResource(id), style = MaterialTheme.typography.titleSmall)

/**
 * The version name follows the localized heading after a space. Blank release notes become null,
 * so the card shows no supporting line.
 */
@Composable
internal fun UpdateBanner(info: UpdateInfo, onUpdate: () -> Unit, onLater: () -> Unit) = AccentInfoCard(
    Icons.Filled.Download, MaterialTheme.colorScheme.primary, stringResource(R.string.home_update_available) + " " + info.versionName,
    info.notes.ifBlank { null },
) {
    // The trailing lambda runs in the card's text column, so these buttons sit under the message.
    Row {
        TextButton(onUpdate) { Text(stringResource(R.string.home_download_install)) }
        TextButton(onLater) { Text(stringResource(R.string.home_later)) }
    }
}

@Composable
internal fun MorningCard(state: MorningBriefingUiState, greeting: String, onDismiss: () -> Unit, onToggleSpoken: () -> Unit) = HomeCard {
    Title(R.string.home_good_morning_title)
    Text(greeting)
    // listOfNotNull drops missing lines and keeps the order lead item, home line, yesterday's
    // spend.
    listOfNotNull(state.leadItem, state.homeLine, state.yesterdaySpendLine).forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
    Row {
        // The label follows state.spoken, so the same button starts and stops reading.
        TextButton(onToggleSpoken) { Text(if (state.spoken) "Stop" else stringResource(R.string.home_read_aloud)) }
        TextButton(onDismiss) { Text(stringResource(R.string.home_got_it)) }
    }
}

@Composable
internal fun OfflineBadge() = AccentInfoCard(Icons.Filled.CloudOff, MaterialTheme.colorScheme.error, stringResource(R.string.home_offline_banner))

@Composable
internal fun PermissionsWarningCard(onClick: () -> Unit) = AccentInfoCard(
    Icons.Filled.Sms, MaterialTheme.colorScheme.error, stringResource(R.string.home_sms_off_title),
    stringResource(R.string.home_sms_off_body), Modifier.clickable(onClick = onClick),
) { TextButton(onClick) { Text(stringResource(R.string.home_review_permissions)) } }

@Composable
internal fun HeroCard(
    monthSpent: Double, monthIncome: Double, monthNet: Double, cycleDay: Int, cycleTotalDays: Int, cycleProgressFraction: Float,
) = HomeCard {
    Title(R.string.home_spent_this_month)
    Text(rupees(monthSpent), style = MaterialTheme.typography.headlineMedium)
    // monthNet appears under the savings label, on one line with income.
    Text(stringResource(R.string.home_stat_income) + " " + rupees(monthIncome) + " · " + stringResource(R.string.home_stat_savings) + " " + rupees(monthNet))
    // The progress is passed as a lambda, so it is read when the bar draws.
    LinearProgressIndicator({ cycleProgressFraction }, Modifier.fillMaxWidth())
    // For example, cycleDay 12 and cycleTotalDays 30 read "Day 12 of 30".
    Text("Day $cycleDay of $cycleTotalDays", style = MaterialTheme.typography.labelSmall)
}

@Composable
internal fun StatsRow(todaySpend: Double, weekSpend: Double, monthSpend: Double) =
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Three cards of equal width (weight 1f each) for today, the last 7 days and this month.
        listOf(stringResource(R.string.home_today_label) to todaySpend, stringResource(R.string.home_last_7_days) to weekSpend,
            "This month" to monthSpend).forEach { (label, v) ->
            Card(Modifier.weight(1f), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor())) {
                Column(Modifier.padding(12.dp)) { Text(label, style = MaterialTheme.typography.labelSmall); Text(rupees(v)) }
            }
        }
    }

@Composable
internal fun AttentionCard(item: String) =
    AccentInfoCard(Icons.Filled.Warning, MaterialTheme.colorScheme.tertiary, stringResource(R.string.home_needs_attention), item)

@Composable
internal fun InsightCard(insight: String) = AccentInfoCard(Icons.Filled.Lightbulb, MaterialTheme.colorScheme.primary, insight)

@Composable
internal fun QuickActionsBlock(
    onAdd: () -> Unit, onIncome: () -> Unit, onSearch: () -> Unit, onImport: () -> Unit,
    onPayCycle: () -> Unit, onNightSummary: () -> Unit, onInvestments: () -> Unit, onSplit: () -> Unit,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Title(R.string.home_quick_actions)
    // Eight actions in a fixed order, split by chunked(4) into two rows of four tiles.
    listOf(
        Triple(Icons.Filled.Remove, R.string.home_qa_add_expense, onAdd), Triple(Icons.Filled.Add, R.string.home_qa_add_income, onIncome),
        Triple(Icons.Filled.Search, R.string.home_qa_search, onSearch), Triple(Icons.Filled.UploadFile, R.string.home_qa_import_statement, onImport),
        Triple(Icons.Filled.DateRange, R.string.home_qa_pay_cycle, onPayCycle), Triple(Icons.Filled.NightsStay, R.string.home_qa_your_day, onNightSummary),
        Triple(Icons.Filled.TrendingUp, R.string.home_stat_investments, onInvestments), Triple(Icons.Filled.CallSplit, R.string.home_qa_split_expenses, onSplit),
    ).chunked(4).forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each tile takes weight 1f, so every tile in a row gets an equal share of its width.
            row.forEach { (icon, label, action) -> ActionTile(icon, stringResource(label), action, Modifier.weight(1f)) }
        }
    }
}

@Composable
internal fun RecentTxCard(transactions: List<TransactionEntity>, currency: String, onOpen: () -> Unit) = HomeCard {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.home_recent_transactions), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        TextButton(onOpen) { Text(stringResource(R.string.home_view_all)) }
    }
    transactions.forEach { TransactionRow(it, currency) }
}

@Composable
internal fun ExploreSection(
    onLedger: () -> Unit, onBudgets: () -> Unit, onSubscriptions: () -> Unit, onBills: () -> Unit, onNeedsReview: () -> Unit,
) = HomeCard {
    Title(R.string.home_explore)
    // Five entries. The whole list item is clickable and shows a title and body from string
    // resources.
    listOf(
        Triple(R.string.home_entry_ledger_title, R.string.home_entry_ledger_body, onLedger),
        Triple(R.string.home_entry_budgets_title, R.string.home_entry_budgets_body, onBudgets),
        Triple(R.string.home_entry_subscriptions_title, R.string.home_entry_subscriptions_body, onSubscriptions),
        Triple(R.string.home_entry_bills_title, R.string.home_entry_bills_body, onBills),
        Triple(R.string.home_entry_needs_review_title, R.string.home_entry_needs_review_body, onNeedsReview),
    ).forEach { (title, body, action) ->
        ListItem({ Text(stringResource(title)) }, Modifier.clickable(onClick = action), supportingContent = { Text(stringResource(body)) })
    }
}
