package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.text.style.TextDecoration
import com.sylavo.expensecapture.family.data.SharedTaskRepository
import com.sylavo.expensecapture.family.model.SharedTask
import com.sylavo.expensecapture.family.ui.*
import kotlinx.coroutines.launch

/** The family's shared tasks: tick to complete, add one (optionally assigned to a member). */
@Composable
fun FamilyTasksScreen(familyId: String, onBack: () -> Unit) {
    val repo = remember(familyId) { SharedTaskRepository(familyId = familyId) }
    val tasks = remember(repo) { repo.observe() }.collectAsState(emptyList())
    val members = rememberMembers(familyId)
    val uid = remember { currentUid() }
    val name = members.value.nameOf(uid)
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    FamilyScaffold("Shared tasks", onBack, onAdd = { adding = true }, content = TaskListContent(tasks, members, scope, repo, uid, name))
    if (adding) {
        val assignee = remember { mutableStateOf<String?>(null) }
        FamilyAddDialog("New task", listOf("Title"), { adding = false }, { MemberPicker("Assign to", members.value, assignee) }) { (title) ->
            adding = false
            scope.launch { addTask(repo, familyId, title, assignee.value, uid, name) }
        }
    }
}

@Composable
internal fun TaskRow(task: SharedTask, assigneeName: String?, onToggle: () -> Unit) = ListItem(
    headlineContent = { Text(task.title, textDecoration = if (task.completed) TextDecoration.LineThrough else null) },
    supportingContent = assigneeName?.let { { Text("Assigned to $it") } },
    leadingContent = { Checkbox(task.completed, { onToggle() }) },
)
