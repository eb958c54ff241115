/*
 * Lists a family's tasks newest first, adds tasks and flips their completed flag, and follows each
 * write with an event only when it succeeds.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.SharedTask
import kotlinx.coroutines.flow.Flow

/** A family's shared tasks (`tasks` collection); adding and completing are logged to the event stream. */
class SharedTaskRepository(
    firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    familyId: String,
    private val eventStream: EventStreamRepository = EventStreamRepository(firestore),
) {
    private val repo = FamilyCollectionRepository(firestore, familyId, "tasks", SharedTask::class.java) { t, id -> t.copy(id = id) }

    fun observe(): Flow<List<SharedTask>> = repo.observeAll("createdAt", true)

    /**
     * Adding credits the task's creator as actor.
     */
    suspend fun add(task: SharedTask, actorName: String): FamilyResult<String> =
        repo.add(task).alsoLog(eventStream, task.familyId, "task_added", task.createdByUserId, actorName, "title" to task.title)

    /**
     * Only the completed field is updated. Done true logs task_completed and false logs
     * task_reopened, with the acting user as actor rather than the creator.
     */
    suspend fun setCompleted(task: SharedTask, done: Boolean, actorId: String, actorName: String): FamilyResult<Unit> =
        repo.update(task.id, "completed", done)
            .alsoLog(eventStream, task.familyId, if (done) "task_completed" else "task_reopened", actorId, actorName, "title" to task.title)
}
