/*
 * Wraps the caller's input in a new family task, stamped with the current time in epoch
 * milliseconds, and saves it through the repository along with the creator's name.
 */
package com.sylavo.expensecapture.family.ui.modules

import com.sylavo.expensecapture.family.data.SharedTaskRepository
import com.sylavo.expensecapture.family.model.SharedTask

internal suspend fun addTask(
    repository: SharedTaskRepository,
    familyId: String,
    title: String,
    assignedTo: String?,
    currentUserId: String,
    currentUserName: String,
) {
    val task = SharedTask(
        familyId = familyId,
        title = title,
        assignedToUserId = assignedTo,
        createdByUserId = currentUserId,
        createdAt = System.currentTimeMillis(),
    )
    repository.add(task, currentUserName)
}
