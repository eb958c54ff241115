/*
 * Builds the home screen's figures and the morning briefing card. HomeViewModel keeps live state:
 * a change in transactions, unresolved messages, categories or connectivity reruns build, which
 * recomputes each total from the full transaction list. MorningBriefingViewModel reads the
 * database once, when it is created, and after that changes only through dismiss and toggleSpoken.
 * Both phrase the review count through reviewLine.
 */
package com.sylavo.expensecapture.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity
import com.sylavo.expensecapture.util.ConnectivityObserver
import com.sylavo.expensecapture.util.Prefs
import com.sylavo.expensecapture.util.payCycleStart
import com.sylavo.expensecapture.util.startMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * Defaults are what the home screen shows before the first combined emission. build never sets
 * currencySymbol, so it keeps its default.
 */
data class HomeUiState(
    val monthSpentThisCycle: Double = 0.0,
    val monthIncomeThisCycle: Double = 0.0,
    val monthNetThisCycle: Double = 0.0,
    val cycleDay: Int = 1,
    val cycleTotalDays: Int = 30,
    val cycleProgressFraction: Float = 0f,
    val todaySpend: Double = 0.0,
    val weekSpend: Double = 0.0,
    val monthSpend: Double = 0.0,
    val attentionItem: String? = null,
    val spendingInsight: String? = null,
    val recentTransactions: List<TransactionEntity> = emptyList(),
    val currencySymbol: String = "₹",
    val isOnline: Boolean = true,
    val smsPermissionRevoked: Boolean = false,
    val hasAnyData: Boolean = false,
)

/**
 * Returns null for zero, which hides the line; a count of 3 gives "3 bank message(s) need review".
 */
private fun reviewLine(count: Int) = if (count == 0) null else "$count bank message(s) need review"

/** Home figures from the database: the pay cycle runs from Prefs' pay day. */
class HomeViewModel(private val app: App) : ViewModel() {
    private val db = app.database

    /**
     * combine waits until all five sources have emitted once, then emits again on any change. The
     * permission flow emits one value per collection, so it is re-checked only when
     * WhileSubscribed restarts the upstream after the last collector has left.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        db.transactionDao().observeAll(), db.unparsedMessageDao().observeUnresolved(), db.categoryDao().observeAll(),
        ConnectivityObserver.isOnlineFlow(app), flow { emit(smsPermissionRevoked()) }, ::build,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), HomeUiState())

    /** SMS consent was given but READ_SMS is no longer granted. */
    private suspend fun smsPermissionRevoked() = db.consentDao().get("SMS")?.granted == true &&
        ContextCompat.checkSelfPermission(app, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED

    private fun build(
        txs: List<TransactionEntity>, review: List<UnparsedMessageEntity>, cats: List<CategoryEntity>,
        online: Boolean, revoked: Boolean,
    ): HomeUiState {
        val today = LocalDate.now()
        val start = payCycleStart(Prefs.getPayDay(app), today)
        // The cycle length is the real day count to the same date next month. For a start on the
        // 25th of a 31-day month, total is 31; if today is the 3rd of the next month, day is 10
        // and progress is 10/31, about 0.32.
        val total = ChronoUnit.DAYS.between(start, start.plusMonths(1)).toInt()
        val day = ChronoUnit.DAYS.between(start, today).toInt() + 1
        // Keeps transactions of one direction from the start of that day onward, with no upper
        // bound. The direction defaults to DEBIT.
        fun since(from: LocalDate, dir: TransactionDirection = TransactionDirection.DEBIT) =
            txs.filter { it.direction == dir && it.timestampMillis >= from.startMillis() }
        val cycleDebits = since(start)
        val spent = cycleDebits.sumOf { it.amount }
        val income = since(start, TransactionDirection.CREDIT).sumOf { it.amount }
        // Sums this cycle's debits per category and keeps the largest; ties go to the category
        // seen first. With no debits, top is null and no insight is shown.
        val top = cycleDebits.groupBy { it.categoryId }.mapValues { (_, v) -> v.sumOf { it.amount } }.maxByOrNull { it.value }
        // The first nine arguments are positional and follow HomeUiState's order. The week covers
        // today plus the six days before it. Month spend starts on the 1st of the calendar month,
        // not at the pay cycle start. Recent rows are the first five in the order observeAll
        // emits.
        return HomeUiState(
            spent, income, income - spent, day, total, day.toFloat() / total,
            since(today).sumOf { it.amount }, since(today.minusDays(6)).sumOf { it.amount },
            since(today.withDayOfMonth(1)).sumOf { it.amount },
            attentionItem = reviewLine(review.size),
            spendingInsight = top?.let { t ->
                "Most spent this cycle: ${cats.firstOrNull { it.id == t.key }?.name ?: "Uncategorized"}, ₹%.0f".format(t.value)
            },
            recentTransactions = txs.take(5), isOnline = online, smsPermissionRevoked = revoked, hasAnyData = txs.isNotEmpty(),
        )
    }
}

data class MorningBriefingUiState(
    val visible: Boolean = false,
    val leadItem: String? = null,
    val homeLine: String? = null,
    val yesterdaySpendLine: String? = null,
    val spoken: Boolean = false,
)

/** The morning card (before noon, once there is data): what needs review, this month's and yesterday's spend. */
class MorningBriefingViewModel(app: App) : ViewModel() {
    private val state = MutableStateFlow(MorningBriefingUiState())
    val uiState: StateFlow<MorningBriefingUiState> = state.asStateFlow()

    /**
     * Runs once per view model, so the card shows a snapshot that is not refreshed. The month sum
     * runs from the 1st to the start of tomorrow. visible needs an hour before 12 and at least one
     * transaction, and first() takes a single reading of the unresolved list.
     */
    init {
        viewModelScope.launch {
            val dao = app.database.transactionDao()
            val today = LocalDate.now()
            val month = dao.sumBetween(TransactionDirection.DEBIT, today.withDayOfMonth(1).startMillis(), today.plusDays(1).startMillis())
            val yesterday = dao.sumBetween(TransactionDirection.DEBIT, today.minusDays(1).startMillis(), today.startMillis())
            state.value = MorningBriefingUiState(
                visible = LocalTime.now().hour < 12 && dao.count() > 0,
                leadItem = reviewLine(app.database.unparsedMessageDao().observeUnresolved().first().size),
                homeLine = "Spent this month: ₹%.0f".format(month),
                yesterdaySpendLine = "Yesterday: ₹%.0f".format(yesterday),
            )
        }
    }

    fun dismiss() = state.update { it.copy(visible = false) }

    /** Starts or stops reading aloud: returns the text to speak, or "" to stop. */
    fun toggleSpoken(greeting: String, caughtUpText: String): String {
        // Decides from the state before the flip. If it was speaking, it returns "" and turns
        // speaking off. Otherwise it joins the greeting, the review line or caughtUpText, and the
        // spend lines with ". ". If the init snapshot has not landed yet, the spend lines are null
        // and are left out.
        val s = state.value
        state.value = s.copy(spoken = !s.spoken)
        return if (s.spoken) "" else listOfNotNull(greeting, s.leadItem ?: caughtUpText, s.homeLine, s.yesterdaySpendLine).joinToString(". ")
    }
}
