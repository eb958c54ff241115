/*
 * Lists the categories from the category DAO and offers to delete each one behind a confirmation
 * dialog. A row's delete button stores its category in pendingDelete. While that state holds a
 * category, the dialog is shown for it, and its buttons get actions built from the view model,
 * that category and the same state. The list follows the DAO's flow through the view model's
 * StateFlow.
 */
package com.sylavo.expensecapture.ui.categories

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.dao.CategoryDao
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.ui.ledger.ScreenScaffold
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes the category list as a StateFlow and runs deletes on viewModelScope.
 */
class CategoriesViewModel(private val dao: CategoryDao) : ViewModel() {
    /**
     * WhileSubscribed keeps the DAO flow collected only while something collects categories.
     * emptyList is the value before the first emission, so the list first renders empty.
     */
    val categories = dao.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    /**
     * The delete runs in a coroutine, so the call returns at once; the list changes only when
     * observeAll emits again.
     */
    fun deleteCategory(category: CategoryEntity) { viewModelScope.launch { dao.delete(category) } }
}

/** One category row; its delete button asks for confirmation through [pendingDelete]. */
internal fun CategoryItemContent(
    cats: List<CategoryEntity>,
    pendingDelete: MutableState<CategoryEntity?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val c = cats[index]
    ListItem(headlineContent = { Text(c.name) }, trailingContent = {
        IconButton({ pendingDelete.value = c }) { Icon(Icons.Filled.Delete, "Delete ${c.name}") }
    })
}

/**
 * Owns the pending-delete state and places the confirmation dialog after the scaffold, so the
 * dialog draws over the list.
 */
@Composable
fun CategoriesScreen(app: App, onBack: () -> Unit) {
    // Built with remember rather than a ViewModel provider, so it lives only as long as this call
    // stays in composition.
    val vm = remember { CategoriesViewModel(app.database.categoryDao()) }
    val categories = vm.categories.collectAsState()
    // null means no dialog is open; a category means its confirmation is showing.
    val pendingDelete = remember { mutableStateOf<CategoryEntity?>(null) }
    // The list builder receives the State objects themselves rather than their current values.
    ScreenScaffold("Categories", onBack) { p -> LazyColumn(Modifier.padding(p), content = CategoryListContent(categories, pendingDelete)) }
    // Whichever category was stored last is the one the dialog names.
    pendingDelete.value?.let { c ->
        AlertDialog(
            onDismissRequest = CancelDeleteAction(pendingDelete),
            title = { Text("Delete ${c.name}?") },
            confirmButton = { TextButton(CategoryDeleteAction(vm, c, pendingDelete)) { Text("Delete") } },
            dismissButton = { TextButton(CancelDeleteAction(pendingDelete)) { Text("Cancel") } },
        )
    }
}
