/*
 * Builds the finance home. It creates the home, morning-briefing and update view models, a
 * TextToSpeech engine and a transaction repository, then lays out a lazy column whose content
 * builder receives their states and the navigation callbacks. Quick-add writes a direction into
 * manualEntryDirection, which also opens the manual entry dialog. The dialog saves through
 * ManualTransactionSaver on the composition's scope. The speak lambda is shared by the top bar's
 * read-aloud button and the list content.
 */
package com.sylavo.expensecapture.ui.home

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.data.repository.TransactionRepository
import com.sylavo.expensecapture.ui.ledger.ManualEntryDialog
import com.sylavo.expensecapture.update.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * The finance home. Callbacks without a control here (credit cards, detected accounts, smart splits, bank
 * accounts, loans, budget pace, goals, settings) are taken but not shown; the dashboard customiser and search open in place.
 */
@Composable
fun HomeScreen(
    app: App,
    onSettings: () -> Unit,
    onHistory: () -> Unit,
    onCreditCards: () -> Unit,
    onPendingQueue: () -> Unit,
    onDetectedAccounts: () -> Unit,
    onSplitExpenses: () -> Unit,
    onSmartSplits: () -> Unit,
    onPayCycle: () -> Unit,
    onNotifications: () -> Unit,
    onBankAccounts: () -> Unit,
    onLoansInsurance: () -> Unit,
    onOtherSubscriptions: () -> Unit,
    onBudgets: () -> Unit,
    onBudgetPaceDetail: () -> Unit,
    onGoals: () -> Unit,
    onUpcoming: () -> Unit,
    onCustomize: () -> Unit = {},
    onSearch: () -> Unit = {},
    onNightSummary: () -> Unit = {},
    onInvestments: () -> Unit = {},
    onPermissionsReview: () -> Unit = {},
) {
    val context = LocalContext.current
    val db = app.database
    // The three view models are made with remember, not a ViewModel provider, so they live only
    // while this call stays in composition.
    val vm = remember { HomeViewModel(app) }
    val morningVm = remember { MorningBriefingViewModel(app) }
    val updateVm = remember { UpdateViewModel(app) }
    // The repository gets the DAOs for transactions, categories, merchant rules and corrections
    // from the same database.
    val repo = remember { TransactionRepository(db.transactionDao(), db.categoryDao(), db.merchantRuleDao(), db.correctionDao()) }
    // The category list for the manual entry dialog, empty until the DAO flow first emits.
    val categories by remember { db.categoryDao().observeAll() }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // Created once per composition. The init listener is empty, so the engine's init status is
    // ignored.
    val tts = remember { TextToSpeech(context) {} }
    // Shuts the engine down when the screen leaves composition, releasing it.
    DisposableEffect(tts) { onDispose { tts.shutdown() } }
    // An empty string stops speech. Any other text replaces whatever is being spoken (QUEUE_FLUSH)
    // under the utterance id "briefing".
    val speak: (String) -> Unit = { if (it.isEmpty()) tts.stop() else tts.speak(it, TextToSpeech.QUEUE_FLUSH, null, "briefing") }
    // Quick add writes a direction here; every write opens the manual entry dialog.
    val entryOpen = remember { mutableStateOf(false) }
    // New entries start as debits until quick-add writes another direction.
    val entryDirection = remember { mutableStateOf(TransactionDirection.DEBIT) }
    val manualEntryDirection = remember {
        // Only value is overridden. component1 and component2 come from entryDirection by
        // delegation, so writing through a destructured setter changes the direction without
        // opening the dialog.
        object : MutableState<TransactionDirection> by entryDirection {
            /**
             * Every write opens the dialog, even one that repeats the current direction.
             */
            override var value: TransactionDirection
                get() = entryDirection.value
                set(v) { entryDirection.value = v; entryOpen.value = true }
        }
    }

    // Both strings are resolved here during composition so they can be handed to the
    // non-composable actions and to the list builder.
    val greeting = stringResource(R.string.home_good_morning_greeting)
    val caughtUp = stringResource(R.string.home_nothing_needs_attention)
    // One collected morning state feeds both the speak action and the list.
    val morning = morningVm.uiState.collectAsState()
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.nav_home)) }, actions = {
            IconButton(SpeakBriefingAction(greeting, caughtUp, speak, morning)) {
                Icon(Icons.AutoMirrored.Filled.VolumeUp, stringResource(R.string.home_read_aloud))
            }
            IconButton(onNotifications) { Icon(Icons.Filled.Notifications, stringResource(R.string.home_notifications)) }
            IconButton(onCustomize) { Icon(Icons.Filled.Tune, stringResource(R.string.home_customize_dashboard)) }
        })
    }) { p ->
        LazyColumn(
            Modifier.padding(p), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
            content = HomeLazyColumnContent(
                context, updateVm.uiState.collectAsState(), updateVm, morning, caughtUp, greeting, speak, morningVm,
                vm.uiState.collectAsState(), onPermissionsReview, onSplitExpenses, onSearch, {}, onPayCycle, onNightSummary, onInvestments, manualEntryDirection,
                onHistory, onBudgets, onOtherSubscriptions, onUpcoming, onPendingQueue,
            ),
        )
    }
    // The dialog gets the current time, read on each recomposition, and starts with the direction
    // last written.
    if (entryOpen.value) ManualEntryDialog(categories, System.currentTimeMillis(), { amount, merchant, direction, categoryId, date ->
        scope.launch { ManualTransactionSaver(repo, amount, direction, merchant, categoryId, date).save() }
        // The dialog closes at once; the save finishes in the background on the composition's
        // scope.
        entryOpen.value = false
    }, { entryOpen.value = false }, entryDirection.value)
}
