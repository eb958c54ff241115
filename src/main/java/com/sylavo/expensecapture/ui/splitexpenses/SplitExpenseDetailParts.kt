/*
 * Small pieces of the split-expense detail screen: the title, the back and delete buttons, the
 * delete dialog's texts, and a list builder that forwards to SplitExpenseDetailItems. Delete and
 * dismiss forward to DeleteExpenseAction and HideDeleteConfirm. The classes at the end are
 * function objects: a header row, a participant key and content type, adapters from a list index
 * to those values, and a participant row whose checkbox calls the view model's toggleSettled.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sylavo.expensecapture.data.db.entity.SplitParticipantEntity
import com.sylavo.expensecapture.ui.common.rupees
import com.sylavo.expensecapture.ui.theme.amountBody


/**
 * The fallback title is shown whenever no row is given.
 */
@Composable internal fun splitExpenseTitle(row: SplitExpenseRow?) = Text(row?.expense?.description ?: "Split expense")

@Composable internal fun splitExpenseNavigation(onBack: () -> Unit) =
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

/**
 * Only raises the dialog flag; deletion waits for the dialog's confirm button.
 */
@Composable internal fun splitExpenseActions(showDeleteConfirm: MutableState<Boolean>) =
    IconButton(onClick = { showDeleteConfirm.value = true }) { Icon(Icons.Filled.Delete, "Delete") }

internal fun LazyListScope.splitExpenseItems(row: SplitExpenseRow, viewModel: SplitExpensesViewModel) =
    SplitExpenseDetailItems(row, viewModel)(this)

internal fun deleteSplitExpense(viewModel: SplitExpensesViewModel, row: SplitExpenseRow, onBack: () -> Unit, showDeleteConfirm: MutableState<Boolean>) =
    DeleteExpenseAction(viewModel, row, onBack, showDeleteConfirm)()

internal fun dismissDeleteConfirm(showDeleteConfirm: MutableState<Boolean>) = HideDeleteConfirm(showDeleteConfirm)()

@Composable internal fun confirmLabel() = Text("Delete")
@Composable internal fun dismissLabel() = Text("Cancel")
@Composable internal fun deleteDialogTitle() = Text("Delete this expense?")
@Composable internal fun deleteDialogText() = Text("The expense and its participants are removed.")

/**
 * Implements a composable function type as a class, so it can be passed where item content is
 * expected. It shows the description above the amount, which is formatted with rupees.
 */
internal class RowHeaderContent(private val row: SplitExpenseRow) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = Column {
        Text(row.expense.description, style = MaterialTheme.typography.titleLarge)
        Text(rupees(row.expense.amount), style = amountBody)
    }
}

/**
 * Keying by participant id keeps each row's item state tied to the same participant when the list
 * changes.
 */
internal object ParticipantKey : (SplitParticipantEntity) -> Any {
    override fun invoke(participant: SplitParticipantEntity): Any = participant.id
}

/**
 * Every participant row shares one content type, so the lazy list can reuse compositions among
 * them.
 */
internal object ParticipantContentType : (SplitParticipantEntity) -> Any? {
    override fun invoke(participant: SplitParticipantEntity): Any? = "participant"
}

/**
 * Turns the per-participant key function into the index-based form. An index outside items throws
 * from items[index].
 */
internal class ParticipantKeyFn(private val key: (SplitParticipantEntity) -> Any, private val items: List<SplitParticipantEntity>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

/**
 * Same index adapter as ParticipantKeyFn, applied to the content type.
 */
internal class ParticipantContentTypeFn(private val type: (SplitParticipantEntity) -> Any?, private val items: List<SplitParticipantEntity>) : (Int) -> Any? {
    override fun invoke(index: Int) = type(items[index])
}

/** A participant's share, with a box that marks it settled. */
internal class ParticipantItemContent(
    private val participants: List<SplitParticipantEntity>,
    private val viewModel: SplitExpensesViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The list is the one captured at construction, so rows reflect the data as of when this
        // object was built.
        val p = participants[index]
        ListItem(
            headlineContent = { Text(p.name) },
            supportingContent = { Text(if (p.settled) "Settled" else "Owes") },
            trailingContent = {
                Column {
                    Text(rupees(p.share), style = amountBody)
                    // The box shows the stored flag and does not flip locally. The click writes
                    // the opposite value through the view model, and the box changes only when
                    // updated data reaches this list.
                    Checkbox(checked = p.settled, onCheckedChange = { viewModel.toggleSettled(p) })
                }
            },
        )
    }
}
