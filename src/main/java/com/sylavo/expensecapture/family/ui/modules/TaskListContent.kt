/*
 * Fills a lazy list with one row per shared task. Each row shows the matching member's name and
 * gets a callback that toggles the task's completion through the repository. Task and member state
 * are read each time the builder runs.
 */
package com.sylavo.expensecapture.family.ui.modules

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.sylavo.expensecapture.family.data.SharedTaskRepository
import com.sylavo.expensecapture.family.model.FamilyMember
import com.sylavo.expensecapture.family.model.SharedTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TaskListContent(
    private val tasks: State<List<SharedTask>>,
    private val members: State<List<FamilyMember>>,
    private val scope: CoroutineScope,
    private val repository: SharedTaskRepository,
    private val currentUserId: String,
    private val currentUserName: String,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        val current = tasks.value
        // Rows are keyed by task id, so ids must be unique within the list.
        listScope.items(
            current,
            key = { it.id },
        ) { task ->
            val member = members.value.find { it.userId == task.assignedToUserId }
            TaskRow(
                task,
                member?.displayName,
                {
                    scope.launch {
                        // Inverts the completion flag of the task this row was built from. The
                        // call runs in the given scope rather than inside the callback.
                        repository.setCompleted(task, !task.completed, currentUserId, currentUserName)
                    }
                },
            )
        }
    }
}
