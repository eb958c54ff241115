package com.sylavo.expensecapture.ui.weeklyreview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.NoteEntity
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.util.startMillis
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.LocalDate

/** The last seven days: spend, tasks finished, habit check-ins, and the journal notes written. */
data class ReviewUiState(val spend: Double = 0.0, val tasksDone: Int = 0, val habitsKept: Int = 0, val notes: List<String> = emptyList())

class ReviewViewModel(app: App) : ViewModel() {
    private val db = app.database
    private val from = LocalDate.now().minusDays(6).startMillis()
    val uiState = combine(
        db.transactionDao().observeBetween(from, Long.MAX_VALUE), db.taskDao().observeAll(),
        db.habitDao().observeChecks(), db.noteDao().observeKind("JOURNAL"),
    ) { txs, tasks, checks, notes ->
        ReviewUiState(
            txs.filter { it.direction == TransactionDirection.DEBIT }.sumOf { it.amount },
            tasks.count { it.done && (it.completedAt ?: 0) >= from },
            checks.count { it.epochDay >= LocalDate.now().minusDays(6).toEpochDay() },
            notes.filter { it.createdAt >= from }.map { it.text },
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ReviewUiState())

    /** The week's note is kept as a journal entry. */
    fun saveNote(text: String) {
        if (text.isNotBlank()) viewModelScope.launch { db.noteDao().insert(NoteEntity(kind = "JOURNAL", text = text.trim())) }
    }
}

/**
 * A lazy item's content as the plain function object that composableLambdaInstance calls. A class
 * typed `@Composable (LazyItemScope) -> Unit` gets no erased invoke bridge and fails when called so.
 */
internal abstract class ReviewItem : (LazyItemScope, Composer, Int) -> Unit {
    @Composable abstract fun Content()

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        (@Composable { Content() } as (Composer, Int) -> Unit)(composer, 0)
    }
}

/** The note for the week: the ones written, and a field to add one. */
internal class WeekNoteItem(private val state: State<ReviewUiState>, private val viewModel: ReviewViewModel) : ReviewItem() {
    @Composable
    override fun Content() {
        var text by remember { mutableStateOf("") }
        Column {
            Text("Note for the week")
            state.value.notes.forEach { Text("• $it") }
            OutlinedTextField(text, { text = it }, label = { Text("What went well?") })
            TextButton({ viewModel.saveNote(text); text = "" }) { Text("Save note") }
        }
    }
}

internal class WeekSpendItem(private val state: State<ReviewUiState>) : ReviewItem() {
    @Composable
    override fun Content() = Text("Spent this week: ₹%.0f".format(state.value.spend))
}

internal class WeekProgressItem(private val state: State<ReviewUiState>) : ReviewItem() {
    @Composable
    override fun Content() = Text("Tasks done: ${state.value.tasksDone} · Habit check-ins: ${state.value.habitsKept}")
}

/** "review": the weekly review. */
@Composable
fun ReviewScreen(app: App, onNavigateBack: () -> Unit) {
    val vm = viewModel { ReviewViewModel(app) }
    val state = vm.uiState.collectAsState()
    ListScreen("Weekly review", onNavigateBack, null, ReviewScreenLazyContent(state, vm))
}
