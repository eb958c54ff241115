/*
 * Adds the home screen's list items to a LazyListScope each time it is invoked, choosing which
 * cards appear from the current values of the update, morning-briefing and home UI states. The
 * status cards come first: update banner, morning briefing, offline badge and permissions warning.
 * After them come the home sections, in the order read from Prefs. The class keeps no state of its
 * own. Card callbacks go to the two view models, to the navigation lambdas, or to the shared
 * manualEntryDirection state, which the caller also holds.
 */
package com.sylavo.expensecapture.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.update.UpdateUiState
import com.sylavo.expensecapture.update.UpdateViewModel
import com.sylavo.expensecapture.util.Prefs

/**
 * Content of the home screen's lazy column: update, morning, offline and permission cards first,
 * then the home sections in the order saved in [Prefs].
 */
internal class HomeLazyColumnContent(
    private val context: Context,
    private val updateState: State<UpdateUiState>,
    private val updateViewModel: UpdateViewModel,
    private val morningState: State<MorningBriefingUiState>,
    private val nothingNeedsAttention: String,
    private val goodMorningGreeting: String,
    private val speak: (String) -> Unit,
    private val morningViewModel: MorningBriefingViewModel,
    private val uiState: State<HomeUiState>,
    private val onOpenPermissionsReview: () -> Unit,
    private val onOpenSplitExpenses: () -> Unit,
    private val onOpenSearch: () -> Unit,
    private val onOpenImportStatement: () -> Unit,
    private val onOpenPayCycle: () -> Unit,
    private val onOpenNightSummary: () -> Unit,
    private val onOpenInvestments: () -> Unit,
    private val manualEntryDirection: MutableState<TransactionDirection>,
    private val onOpenLedger: () -> Unit,
    private val onOpenBudgets: () -> Unit,
    private val onOpenSubscriptions: () -> Unit,
    private val onOpenBills: () -> Unit,
    private val onOpenNeedsReview: () -> Unit
    ) : (LazyListScope) -> Unit {
        /**
         * Each condition decides whether an item is added at all, so a hidden card takes up no
         * slot in the list. State values are read at the moment each call and item lambda runs.
         */
        override fun invoke(lazyColumn: LazyListScope) {
            // A null available value means no update is offered, so no banner item is added. Both
            // banner buttons go straight to updateViewModel.
            val update = updateState.value.available
            if (update != null) {
                lazyColumn.item {
                    UpdateBanner(
                        info = update,
                        onUpdate = { updateViewModel.installUpdate() },
                        onLater = { updateViewModel.dismiss() }
                    )
                }
            }
            // Morning briefing card, shown while its state is visible.
            if (morningState.value.visible) {
                lazyColumn.item {
                    // The spoken toggle passes the greeting and the caught-up text to toggleSpoken
                    // and hands the returned string to speak, so the view model decides what is
                    // read aloud.
                    MorningCard(
                        state = morningState.value,
                        greeting = goodMorningGreeting,
                        onDismiss = { morningViewModel.dismiss() },
                        onToggleSpoken = {
                            speak(
                                morningViewModel.toggleSpoken(
                                    greeting = goodMorningGreeting,
                                    caughtUpText = nothingNeedsAttention
                                )
                            )
                        }
                    )
                }
            }
            // The badge is added only when isOnline is false.
            if (!uiState.value.isOnline) {
                lazyColumn.item {
                    OfflineBadge()
                }
            }
            // This card appears only while smsPermissionRevoked is true, and tapping it opens the
            // permissions review.
            if (uiState.value.smsPermissionRevoked) {
                lazyColumn.item {
                    PermissionsWarningCard(
                        onClick = onOpenPermissionsReview
                    )
                }
            }
            // The order is read from Prefs on every invoke and drives the loop directly. A section
            // missing from the list is never shown, and one listed twice is added twice.
            val order = Prefs.getHomeSectionOrder(context)
            for (section in order) {
                when (section) {
                    // The hero card is always added when the order contains it, since it has no
                    // data check.
                    HomeSection.HERO -> {
                        lazyColumn.item {
                            HeroCard(
                                monthSpent = uiState.value.monthSpentThisCycle,
                                monthIncome = uiState.value.monthIncomeThisCycle,
                                monthNet = uiState.value.monthNetThisCycle,
                                cycleDay = uiState.value.cycleDay,
                                cycleTotalDays = uiState.value.cycleTotalDays,
                                cycleProgressFraction = uiState.value.cycleProgressFraction
                            )
                        }
                    }
                    HomeSection.STATS -> {
                        // The stats row needs hasAnyData. The attention card below is checked on
                        // its own, so it can still appear when the stats row is skipped.
                        if (uiState.value.hasAnyData) {
                            lazyColumn.item {
                                StatsRow(
                                    todaySpend = uiState.value.todaySpend,
                                    weekSpend = uiState.value.weekSpend,
                                    monthSpend = uiState.value.monthSpend
                                )
                            }
                        }
                        // Attention card sits right under the stats row — only when something
                        // needs the user's eyes.
                        uiState.value.attentionItem?.let { attention ->
                            lazyColumn.item {
                                AttentionCard(item = attention)
                            }
                        }
                    }
                    // INSIGHT adds no item when spendingInsight is null.
                    HomeSection.INSIGHT -> {
                        uiState.value.spendingInsight?.let { insight ->
                            lazyColumn.item {
                                InsightCard(insight = insight)
                            }
                        }
                    }
                    // Add and Income do not navigate. They only set manualEntryDirection to DEBIT
                    // or CREDIT, and the holder of that MutableState sees the change. The other
                    // actions pass the navigation lambdas through unchanged.
                    HomeSection.QUICK_ACTIONS -> {
                        lazyColumn.item {
                            QuickActionsBlock(
                                onAdd = {
                                    manualEntryDirection.value = TransactionDirection.DEBIT
                                },
                                onIncome = {
                                    manualEntryDirection.value = TransactionDirection.CREDIT
                                },
                                onSearch = onOpenSearch,
                                onImport = onOpenImportStatement,
                                onPayCycle = onOpenPayCycle,
                                onNightSummary = onOpenNightSummary,
                                onInvestments = onOpenInvestments,
                                onSplit = onOpenSplitExpenses
                            )
                        }
                    }
                    // An empty recent list adds no card. Tapping the card opens the ledger.
                    HomeSection.RECENT -> {
                        if (uiState.value.recentTransactions.isNotEmpty()) {
                            lazyColumn.item {
                                RecentTxCard(
                                    transactions = uiState.value.recentTransactions,
                                    currency = uiState.value.currencySymbol,
                                    onOpen = { onOpenLedger() }
                                )
                            }
                        }
                    }
                    // The explore block is always added when listed and reuses onOpenLedger, so
                    // the ledger is reachable from both this block and the recent card.
                    HomeSection.EXPLORE -> {
                        lazyColumn.item {
                            ExploreSection(
                                onLedger = onOpenLedger,
                                onBudgets = onOpenBudgets,
                                onSubscriptions = onOpenSubscriptions,
                                onBills = onOpenBills,
                                onNeedsReview = onOpenNeedsReview
                            )
                        }
                    }
                }
            }
        }
}
