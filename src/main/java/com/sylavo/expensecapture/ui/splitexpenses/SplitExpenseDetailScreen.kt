/*
 * Shows one split expense picked by id and offers to delete it behind a confirmation dialog. A
 * view model built from the app database's two DAOs exposes a row list. Each time that list emits,
 * the screen recomposes and looks the expense up again. A missing row replaces the item list with
 * a deleted message and keeps the dialog hidden. The dialog flag is handed to the top bar actions
 * and to the dialog's button handlers.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App

@Composable
fun SplitExpenseDetailScreen(
    app: App,
    expenseId: Long,
    onBack: () -> Unit,
) {
    // remember has no keys, so the view model is built once while this screen stays in the
    // composition and is not rebuilt if app changes.
    val viewModel = remember {
        SplitExpensesViewModel(
            splitExpenseDao = app.database.splitExpenseDao(),
            participantDao = app.database.splitParticipantDao(),
        )
    }
    val rows by viewModel.rows.collectAsState()
    // This is null when no row has this id, for example once the expense is removed from the
    // collected list.
    val row = rows.firstOrNull { it.expense.id == expenseId }
    // Kept in remember so recomposition keeps the flag, but it is not saved across activity
    // recreation.
    val showDeleteConfirm = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { splitExpenseTitle(row) },
                navigationIcon = { splitExpenseNavigation(onBack) },
                actions = { splitExpenseActions(showDeleteConfirm) },
            )
        },
        content = { padding ->
            if (row == null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("This expense was deleted.")
                }
                // Leaves only the content lambda, so splitExpenseItems is never reached with a
                // null row.
                return@Scaffold
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                splitExpenseItems(row, viewModel)
            }
        },
    )

    // The row check hides an open dialog as soon as its expense vanishes from rows.
    if (showDeleteConfirm.value && row != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = { deleteSplitExpense(viewModel, row, onBack, showDeleteConfirm) },
                ) {
                    confirmLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { dismissDeleteConfirm(showDeleteConfirm) }) {
                    dismissLabel()
                }
            },
            title = { deleteDialogTitle() },
            text = { deleteDialogText() },
        )
    }
}
