/*
 * Lists projects from the database and shows one project's tasks, with rows and dialogs built from
 * shared productivity widgets. The list screen writes straight to ProjectDao from a
 * composition-scoped coroutine. The detail screen goes through ProjectDetailViewModel, which
 * exposes the project and its tasks as flows and launches every write in viewModelScope. Both
 * screens redraw from their flows after a write, rather than changing lists by hand.
 */
package com.sylavo.expensecapture.ui.projects

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.ProjectEntity
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.ui.productivity.CheckRow
import com.sylavo.expensecapture.ui.productivity.InputDialog
import com.sylavo.expensecapture.ui.productivity.ListScreen
import com.sylavo.expensecapture.ui.tasks.toggled
import kotlinx.coroutines.launch

/** Projects: add, delete, tap for the project's tasks. */
@Composable
fun ProjectsScreen(app: App, onNavigateBack: () -> Unit, onNavigateToDetail: (Long) -> Unit) {
    val dao = app.database.projectDao()
    // The flow is remembered so recomposition does not start a new query. The empty list shows
    // until the first emission.
    val projects by remember { dao.observeAll() }.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    ListScreen("Projects", onNavigateBack, { adding = true }) {
        items(projects, key = { it.id }) { p ->
            CheckRow(p.title, p.description.ifBlank { null }, null, {}, { scope.launch { dao.delete(p) } }, onClick = { onNavigateToDetail(p.id) })
        }
    }
    // The dialog returns values in the order of its labels, so the title and description are
    // destructured by position. A blank title closes the dialog without inserting anything.
    if (adding) InputDialog("New project", listOf("Title", "Description"), { adding = false }, { (title, description) ->
        if (title.isNotBlank()) scope.launch { dao.insert(ProjectEntity(title = title.trim(), description = description.trim())) }
        adding = false
    })
}

/**
 * Tied to one project id. Every task it inserts carries that id, which is what observeForProject
 * filters on.
 */
class ProjectDetailViewModel(app: App, private val projectId: Long) : ViewModel() {
    private val tasks = app.database.taskDao()
    val project = app.database.projectDao().observe(projectId)
    val projectTasks = tasks.observeForProject(projectId)

    fun addTask(title: String) {
        // A blank title is ignored, and a non-blank title is trimmed before it is stored.
        if (title.isNotBlank()) viewModelScope.launch { tasks.insert(TaskEntity(title = title.trim(), projectId = projectId)) }
    }

    /**
     * Writes the toggled copy back with update, and the project's task flow then emits the changed
     * row.
     */
    fun toggle(task: TaskEntity) = viewModelScope.launch { tasks.update(task.toggled()) }
    fun delete(task: TaskEntity) = viewModelScope.launch { tasks.delete(task) }
}

/** "project_detail/{id}": the project's tasks; add, toggle, delete. */
@Composable
fun ProjectDetailScreen(app: App, projectId: Long, onNavigateBack: () -> Unit) {
    // Keying the view model by id, for example "project7" for id 7, gives each project its own
    // view model rather than reusing the one made for the first project opened.
    val vm = viewModel(key = "project$projectId") { ProjectDetailViewModel(app, projectId) }
    val project by vm.project.collectAsState(null)
    val tasks by vm.projectTasks.collectAsState(emptyList())
    val title = remember { mutableStateOf("") }
    val showAdd = remember { mutableStateOf(false) }
    // The title is cleared before the dialog opens, so an earlier entry never carries over.
    ListScreen(project?.title ?: "Project", onNavigateBack, { title.value = ""; showAdd.value = true }) {
        // The description gets its own list item only when the project exists and its description
        // is not blank.
        project?.description?.takeIf { it.isNotBlank() }?.let { item { Text(it) } }
        items(tasks, key = { it.id }) { t -> CheckRow(t.title, null, t.done, { vm.toggle(t) }, { vm.delete(t) }) }
    }
    if (showAdd.value) AlertDialog(
        onDismissRequest = CloseAddDialogAction(showAdd),
        title = { Text("New task") },
        text = { OutlinedTextField(title.value, UpdateTitleAction(title), label = { Text("Title") }) },
        confirmButton = { TextButton(AddTaskAction(vm, title, showAdd)) { Text("Add") } },
        dismissButton = { TextButton(CloseAddDialogAction(showAdd)) { Text("Cancel") } },
    )
}
