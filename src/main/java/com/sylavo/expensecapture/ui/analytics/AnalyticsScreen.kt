/*
 * Computes one calendar month's money figures from the local database and provides the pieces the
 * analytics list is built from. The view model combines the chosen month offset with live flows of
 * all transactions and categories. A change to either table, or a tap on a month chip, therefore
 * recomputes the whole AnalyticsUiState. Composables read that state through a State object, and
 * the chips write back through selectMonth. The donut chart, legend row, headers and stat cards
 * are reusable pieces that AnalyticsLazyColumnContent lays out.
 */
package com.sylavo.expensecapture.ui.analytics

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.util.startMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import java.time.LocalDate

/**
 * One category's total of debit amounts for the selected month.
 */
data class CategorySpend(val categoryName: String, val amount: Double)

/** Figures of one calendar month ([monthsBack] 0 = this month). */
data class AnalyticsUiState(
    val monthsBack: Int = 0,
    val spent: Double = 0.0,
    val income: Double = 0.0,
    val count: Int = 0,
    val dailyAverage: Double = 0.0,
    val largest: TransactionEntity? = null,
    val categoryBreakdown: List<CategorySpend> = emptyList(),
    val topMerchants: List<Pair<String, Double>> = emptyList(),
)

/**
 * Holds the analytics state for one month; the screen supplies the database and observes uiState.
 */
class AnalyticsViewModel(db: AppDatabase) : ViewModel() {
    /**
     * 0 = this month, 1 = last month; the chips in MonthSpendItem write only these two values.
     */
    private val monthsBack = MutableStateFlow(0)
    /**
     * All transactions are loaded and filtered in memory; any emission from the three sources
     * reruns the whole block.
     */
    val uiState = combine(monthsBack, db.transactionDao().observeAll(), db.categoryDao().observeAll()) { back, all, cats ->
        val start = LocalDate.now().withDayOfMonth(1).minusMonths(back.toLong())
        val from = start.startMillis()
        val to = start.plusMonths(1).startMillis()
        // Half-open range: a transaction stamped exactly at the next month's start counts in the
        // next month, not this one.
        val txs = all.filter { it.timestampMillis in from until to }
        val debits = txs.filter { it.direction == TransactionDirection.DEBIT }
        val spent = debits.sumOf { it.amount }
        // The current month divides by the days elapsed including today (on the 10th, 10 days), a
        // past month by its full length. dayOfMonth is at least 1, so the divisor is never zero.
        val days = if (back == 0) LocalDate.now().dayOfMonth else start.lengthOfMonth()
        // Groups debits by the given key, sums each group and sorts largest first; credits never
        // enter these totals.
        fun totals(key: (TransactionEntity) -> String) =
            debits.groupBy(key).map { (k, v) -> k to v.sumOf { it.amount } }.sortedByDescending { it.second }
        // Arguments are positional and must follow AnalyticsUiState's field order. Income sums
        // credits, while count includes every transaction of the month in both directions.
        AnalyticsUiState(
            back, spent, txs.filter { it.direction == TransactionDirection.CREDIT }.sumOf { it.amount }, txs.size,
            spent / days, debits.maxByOrNull { it.amount },
            totals { t -> cats.firstOrNull { it.id == t.categoryId }?.name ?: "Uncategorized" }.map { CategorySpend(it.first, it.second) },
            totals { it.merchantRaw }.take(5),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), AnalyticsUiState())

    fun selectMonth(back: Int) { monthsBack.value = back }
}

data class DonutSlice(val label: String, val value: Double, val color: Color)

internal fun chartColors() = listOf(
    Color(0xFF00695C), Color(0xFFFB8C00), Color(0xFF3949AB), Color(0xFFE53935), Color(0xFF8E24AA), Color(0xFF43A047),
)

@Composable
internal fun DonutChart(slices: List<DonutSlice>, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val total = slices.sumOf { it.value }.toFloat()
            val w = 20.dp.toPx()
            // -90 degrees is 12 o'clock; drawArc angles grow clockwise, so slices follow one
            // another clockwise from the top.
            var start = -90f
            slices.forEach { s ->
                val sweep = if (total > 0f) 360f * s.value.toFloat() / total else 0f
                // The arc box is inset by half the stroke on each side, so the 20 dp stroke, which
                // is centred on the path, stays inside the canvas; useCenter = false draws a ring.
                drawArc(s.color, start, sweep, false, Offset(w / 2, w / 2), Size(size.width - w, size.height - w), style = Stroke(w))
                start += sweep
            }
        }
        /**
         * Drawn after the canvas and centred, so the content sits in the middle of the ring.
         */
        content()
    }

@Composable
internal fun ChartLegendRow(color: Color, label: String, value: String) = Row(verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(10.dp).background(color, CircleShape))
    Spacer(Modifier.width(8.dp))
    Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
    Text(value, style = MaterialTheme.typography.bodySmall)
}

/**
 * Returns item content rather than drawing, so each header below is one reusable lambda handed to
 * a list item.
 */
private fun header(text: String): @Composable LazyItemScope.() -> Unit = {
    Text(text, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
}
internal val categoryHeader = header("By category")
internal val cashFlowHeader = header("Cash flow")
internal val biggestExpenseHeader = header("Biggest expense")
internal val topMerchantsHeader = header("Top merchants")

@Composable
private fun StatCard(vararg lines: Pair<String, String>) = Card(
    Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The label takes the leftover width, which pushes each value to the right edge.
        lines.forEach { (k, v) -> Row { Text(k, Modifier.weight(1f)); Text(v) } }
    }
}

/** Month picker and the month's spend. */
@Composable
internal fun MonthSpendItem(uiState: State<AnalyticsUiState>, viewModel: AnalyticsViewModel) = Column {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chip index is the month offset itself, so index 0 selects this month and 1 selects
        // last month.
        listOf("This month", "Last month").forEachIndexed { i, label ->
            FilterChip(uiState.value.monthsBack == i, { viewModel.selectMonth(i) }, { Text(label) })
        }
    }
    StatCard("Spent" to rupees(uiState.value.spent))
}

/**
 * Gets item content from AnalyticsCardItem and invokes it with this item scope.
 */
@Composable
internal fun LazyItemScope.CategoryBreakdownItem(uiState: State<AnalyticsUiState>) = AnalyticsCardItem(uiState)(this)

@Composable
internal fun CashFlowItem(uiState: State<AnalyticsUiState>) = uiState.value.let {
    // Net is income minus spend and is negative when the month's debits exceed its credits.
    StatCard("Income" to rupees(it.income), "Expenses" to rupees(it.spent), "Net" to rupees(it.income - it.spent))
}

/**
 * Both figures come straight from the view model: count covers debits and credits, and the average
 * is spend per day.
 */
@Composable
internal fun TransactionStatsItem(uiState: State<AnalyticsUiState>) =
    StatCard("Transactions" to "${uiState.value.count}", "Daily average" to rupees(uiState.value.dailyAverage))

@Composable
internal fun BiggestExpenseItem(uiState: State<AnalyticsUiState>) = uiState.value.largest.let {
    // largest is null when the month has no debits, which shows a placeholder line with an empty
    // value.
    StatCard(if (it == null) "No expenses yet" to "" else it.merchantRaw to rupees(it.amount))
}

@Composable
fun AnalyticsScreen(app: App) {
    // remember keeps one view model instance across recompositions of this screen.
    val vm = remember { AnalyticsViewModel(app.database) }
    val state = vm.uiState.collectAsState()
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.nav_analytics)) }) }) { p ->
        LazyColumn(
            Modifier.padding(p), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
            content = AnalyticsLazyColumnContent(state, vm),
        )
    }
}
